package com.lorbemex.payment;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the installer read an update that UpdateAPK saved in this app's cache folder, which other
 * apps can't open: content://(package).update/(file name), read only, for the URIs granted.
 */
public class UpdateFileProvider extends ContentProvider {

	/** The URI of a file in the cache folder. */
	static Uri uriFor(Context context, File file) {
		// The file must lie directly in the cache folder, since only its name goes into the URI.
		// The authority must match the one this provider is declared under.
		return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".update")
				.appendPath(file.getName()).build();
	}

	@Override
	public boolean onCreate() {
		// Nothing to set up; each file is opened on its own call.
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Only the name is taken, so the file stays inside the cache folder.
		File file = new File(getContext().getCacheDir(), new File(uri.getLastPathSegment()).getName());
		// The mode asked for is ignored, so access is always read only. A missing file throws
		// FileNotFoundException.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
