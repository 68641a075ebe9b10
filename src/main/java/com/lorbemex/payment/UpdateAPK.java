/*
 * Downloads a file from an HTTPS URL into the app's cache directory and opens it with a viewer
 * chosen by its MIME type, the Android package-archive type for .apk. Work starts in the
 * constructor: a background thread calls getFile, which runs getDataSource, and that copies the
 * stream to a temp file, records its path for doDelFile and calls openFile. Progress and errors
 * are signalled only by an empty message 0 sent to myHandler.
 */
package com.lorbemex.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class UpdateAPK {

	private static final String TAG = "UpdateAPK";
	private String filePath = "";
	private String tempFilePath = "";
	private String strURL = "";
	private String fileExtension = "";
	private String fileName = "";
	/**
	 * new Handler() binds to the Looper of the constructing thread, so UpdateAPK must be created
	 * on a thread that has one, such as the main thread; handleMessage only logs.
	 */
	private final Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (Consts.DEBUG)
				Log.i("myHandler", "myHandler => ");
		}
	};
	Activity activity;

	public UpdateAPK(String downloadURL, Activity activity) {
		if (Consts.DEBUG)
			Log.i(TAG, "UpdateAPK => downloadURL = " + downloadURL);
		this.strURL = downloadURL;
		this.activity = activity;
		// For ".../game.APK" fileExtension is "apk" and fileName is "game"; both come from the
		// last '.' and last '/' in the URL.
		fileExtension = strURL.substring(strURL.lastIndexOf(".") + 1,
				strURL.length()).toLowerCase();
		fileName = strURL.substring(strURL.lastIndexOf("/") + 1,
				strURL.lastIndexOf("."));
		if (Consts.DEBUG)
			Log.i(TAG, "UpdateAPK => fileExtension = " + fileExtension
					+ " : fileName = " + fileName);
		// The download begins immediately and the constructor does not wait for it.
		Thread thread = new Thread(new myThread());
		thread.start();
	}

	/**
	 * Deletes the last downloaded temp file; before any download tempFilePath is "" and nothing is
	 * deleted.
	 */
	public void doDelFile() {
		if (Consts.DEBUG)
			Log.i(TAG, "doDelFile => ");
		delFile(tempFilePath);
	}

	/**
	 * 取得檔案
	 */
	private void getFile(final String strPath) {
		if (Consts.DEBUG)
			Log.i(TAG, "getFile => strPath = " + strPath);
		try {

			// When strPath equals the previous path it is fetched once inline on the calling
			// thread, and in every case a new thread fetches it again; the constructor's call
			// takes only the thread path because filePath starts empty.
			if (strPath.equals(filePath)) {
				getDataSource(strPath);
			}
			filePath = strPath;
			Runnable r = new Runnable() {
				public void run() {
					try {
						getDataSource(strPath);
					} catch (Exception e) {
						if (Consts.DEBUG)
							Log.e(TAG, e.getMessage(), e);
						myHandler.sendEmptyMessage(0);
					}
				}
			};
			new Thread(r).start();
		} catch (Exception e) {
			e.printStackTrace();
			myHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * 下載檔案
	 */
	private void getDataSource(String strPath) throws Exception {
		if (Consts.DEBUG)
			Log.i(TAG, "getDataSource => ");
		// Only https URLs are downloaded; anything else is logged and the method returns with no
		// message and no file.
		if (!URLUtil.isHttpsUrl(strPath)) {
			if (Consts.DEBUG)
				Log.i(TAG, "Error Url:" + strPath);
		} else {
			URL myURL = new URL(strPath);
			if (Consts.DEBUG)
				Log.i(TAG, "getDataSource => myURL = " + myURL);
			URLConnection conn = myURL.openConnection();
			conn.connect();

			InputStream is = conn.getInputStream();

			if (is == null) {
				throw new RuntimeException("stream is null");
			} else {
				// createTempFile adds a generated part to fileName, so repeat downloads do not
				// overwrite each other; the prefix must be at least three characters or it throws
				// IllegalArgumentException.
				File myTempFile = File.createTempFile(fileName, "."
						+ fileExtension, activity.getCacheDir());
				this.tempFilePath = myTempFile.getAbsolutePath();
				FileOutputStream fos = new FileOutputStream(myTempFile);
				byte buf[] = new byte[128];
				do {
					// read returns -1 at end of stream, which ends the loop; the file is closed
					// before it is handed to the viewer.
					int numread = is.read(buf);
					if (numread <= 0) {
						break;
					}
					fos.write(buf, 0, numread);
				} while (true);
				fos.close();
				// Sent only after the file is fully written, just before the viewer is opened.
				myHandler.sendEmptyMessage(0);
				this.openFile(myTempFile);
				try {
					is.close();
				} catch (Exception ex) {
					if (Consts.DEBUG)
						Log.e(TAG, "error: " + ex.getMessage(), ex);
				}
			}
		}
	}

	/**
	 * 開啟檔案
	 */
	private void openFile(File f) {
		if (Consts.DEBUG)
			Log.i(TAG, "openFile => ");
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The viewer reads the file through this app's provider, for this URI only.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setAction(Intent.ACTION_VIEW);
		String type = getMIMEType(f);
		intent.setDataAndType(UpdateFileProvider.uriFor(activity, f), type);
		activity.startActivity(intent);
	}

	/**
	 * 取得MIME檔案類型
	 */
	private String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();

		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			type = "image";
		} else if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*";
		}

		if (!end.equals("apk")) {
			type += "/*";
		}
		return type;
	}

	/**
	 * 刪除檔案
	 */
	private void delFile(String strFileName) {
		if (Consts.DEBUG)
			Log.i(TAG, "delFile => ");
		File myFile = new File(strFileName);
		if (myFile.exists()) {
			myFile.delete();
		}
	}

	/**
	 * Runs on the constructor's thread; getFile catches its own errors, so this catch only sends
	 * message 0 for failures escaping it.
	 */
	class myThread implements Runnable {
		public void run() {
			try {
				getFile(strURL);
			} catch (Exception e) {
				myHandler.sendEmptyMessage(0);
				e.printStackTrace();
			}
		}
	}
}
