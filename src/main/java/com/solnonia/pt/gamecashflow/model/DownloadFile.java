/*
 * Holds the state of one downloaded file (its id and whether it was downloaded and installed) and
 * moves that state to and from an Android Bundle for caching. toCacheBundle writes the three
 * values under fixed keys, and createFromCache reads them back with the same keys, so the two
 * methods must stay in step.
 */
package com.solnonia.pt.gamecashflow.model;

import android.os.Bundle;

/**
 * A file the game-cash flow downloads (an APK to install); file id -1 means none.
 */
public class DownloadFile {
	private static final String FILE_ID_KEY = "fileId";
	private static final String DOWNLOADED_KEY = "downloaded";
	private static final String HAS_INSTALLED_KEY = "hasInstalled";

	private final long fileId;
	private final boolean downloaded;
	private final boolean hasInstalled;

	public DownloadFile(long fileId, boolean downloaded, boolean hasInstalled) {
		this.fileId = fileId;
		this.downloaded = downloaded;
		this.hasInstalled = hasInstalled;
	}

	public static DownloadFile createEmptyDownloadFile() {
		return new DownloadFile(-1L, false, false);
	}

	/**
	 * A bundle without the id key yields -1, the same id that createEmptyDownloadFile uses, and
	 * missing flags read as false.
	 */
	public static DownloadFile createFromCache(Bundle bundle) {
		return new DownloadFile(bundle.getLong(FILE_ID_KEY, -1L), bundle.getBoolean(DOWNLOADED_KEY),
				bundle.getBoolean(HAS_INSTALLED_KEY));
	}

	public Bundle toCacheBundle() {
		Bundle bundle = new Bundle();
		bundle.putLong(FILE_ID_KEY, fileId);
		bundle.putBoolean(DOWNLOADED_KEY, downloaded);
		bundle.putBoolean(HAS_INSTALLED_KEY, hasInstalled);
		return bundle;
	}

	public long getFileId() {
		return fileId;
	}

	public boolean getDownloaded() {
		return downloaded;
	}

	public boolean getHasInstalled() {
		return hasInstalled;
	}

	@Override
	public String toString() {
		return "DownloadFile[fileId=" + fileId + ", downloaded=" + downloaded + ", hasInstalled=" + hasInstalled + "]";
	}
}
