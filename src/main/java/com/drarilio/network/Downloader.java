/*
 * Downloads images from URLs, decodes each into a Bitmap and saves it as PNG under a folder. The
 * folder is in app files storage for mode 0 or external storage for mode 1. The public
 * DownloadImages overloads check their input and prepare the folder on the caller's thread, and
 * they report those failures straight to the listener. The download itself runs on a new thread
 * through downloadImagesThread and getImage. Outcomes from that thread go to myHandler as a
 * message code, and the handler passes them to the listener. The listener is used without a null
 * check, so addDLListener must come before any download.
 */
package com.drarilio.network;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorbemex.login.Utilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class Downloader {
	/**
	 * These codes serve both as onError arguments and as myHandler message values.
	 * DOWNLOAD_COMPLETE is never passed to onError; it triggers onDownloadCompleted.
	 */
	final static public int NO_CONNECTION = 0;
	final static public int THREAD_EXCEPTION = 1;

	final static public int IO_EXCEPTION = 2;
	final static public int INPUT_EXCEPTION = 3;
	final static public int DOWNLOAD_COMPLETE = 4;
	Context context;
	/**
	 * Gates most debug logs, but the FAILED log for an image that could not be decoded is written
	 * regardless.
	 */
	Boolean TRACE = true;
	DownloadLinstener myDLListener;

	public Downloader(Context context)
	{
		this.context = context;
	}

	public void addDLListener(DownloadLinstener value) {

		myDLListener = value;
	}

	public void DownloadImages(ArrayList<String> fileURL,
			ArrayList<String> fileName, int mode, String fileFolder) {
		String filePath = "";
		if (TRACE)
			Log.d("DownloadFiles", "~~~~~~~~~~~DownloadFiles");
		// The two lists pair by index, so their sizes must match. For example, 3 URLs with 2 names
		// stops here with INPUT_EXCEPTION and nothing is downloaded.
		if (fileURL.size() != fileName.size()) {
			if (TRACE)
				Log.d("DownloadFiles", "~~~~~~~~~~~Length different");
			myDLListener.onError(INPUT_EXCEPTION);
			return;
		} else {
			// Mode 1 needs an SD card present. Without one the listener gets IO_EXCEPTION and no
			// thread starts.
			if (mode == 1 && !(Utilities.isSdPresent())) {
				if (TRACE)
					Log.d("DownloadFiles", "~~~~~~~~~~~No sd card");
				myDLListener.onError(IO_EXCEPTION);
			} else {
				// Any mode other than 0 or 1 skips folder setup and hands an empty filePath to the
				// thread.
				if (mode == 0) {
					// fileFolder is appended to the directory text as is, so it needs a leading
					// separator. A files directory of /x/files plus "/img" gives /x/files/img,
					// while "img" gives /x/filesimg.
					File mFolder = new File(context.getFilesDir() + fileFolder);
					// Only a missing folder is created. If mkdirs fails, IO_EXCEPTION is reported
					// before any thread starts.
					if (!mFolder.exists()) {
						if (!mFolder.isDirectory()) {
							if (!mFolder.mkdirs()) {
								if (TRACE)
									Log.d("DownloadFiles",
											"~~~~~~~~~~~create directory failed");
								myDLListener.onError(IO_EXCEPTION);
								return;
							}
						}
					}
					filePath = context.getFilesDir() + fileFolder;
				} else if (mode == 1) {
					File mFolder = new File(
							Environment.getExternalStorageDirectory()
									+ fileFolder);
					if (!mFolder.exists()) {
						if (!mFolder.isDirectory()) {
							if (!mFolder.mkdirs()) {
								if (TRACE)
									Log.d("DownloadFiles",
											"~~~~~~~~~~~create directory failed");
								myDLListener.onError(IO_EXCEPTION);
								return;
							}
						}
					}
					filePath = Environment.getExternalStorageDirectory()
							+ fileFolder;
				}
				// The download runs off the caller's thread, and from here on results arrive only
				// through myHandler.
				Thread thread = new Thread(new downloadImagesThread(fileURL,
						fileName, filePath));
				thread.start();
			}
		}

	}

	/**
	 * Single-file form of the list overload, with the same storage and folder checks but no size
	 * check.
	 */
	public void DownloadImages(String fileURL, String fileName, int mode,
			String fileFolder) {

		String filePath = "";
		if (TRACE)
			Log.d("DownloadFiles", "~~~~~~~~~~~DownloadFiles");

		if (mode == 1 && !(Utilities.isSdPresent())) {
			if (TRACE)
				Log.d("DownloadFiles", "~~~~~~~~~~~No sd card");
			myDLListener.onError(IO_EXCEPTION);
		} else {
			if (mode == 0) {
				File mFolder = new File(context.getFilesDir() + fileFolder);
				if (!mFolder.exists()) {
					if (!mFolder.isDirectory()) {
						if (!mFolder.mkdirs()) {
							if (TRACE)
								Log.d("DownloadFiles",
										"~~~~~~~~~~~create directory failed");
							myDLListener.onError(IO_EXCEPTION);
							return;
						}
					}
				}
				filePath = context.getFilesDir() + fileFolder;
			} else if (mode == 1) {
				File mFolder = new File(
						Environment.getExternalStorageDirectory() + fileFolder);
				if (!mFolder.exists()) {
					if (!mFolder.isDirectory()) {
						if (!mFolder.mkdirs()) {
							if (TRACE)
								Log.d("DownloadFiles",
										"~~~~~~~~~~~create directory failed");
							myDLListener.onError(IO_EXCEPTION);
							return;
						}
					}
				}
				filePath = Environment.getExternalStorageDirectory()
						+ fileFolder;
			}
			Thread thread = new Thread(new downloadImagesThread(fileURL,
					fileName, filePath));
			thread.start();
		}
	}

	/** False when an error was sent to the listener instead. */
	private boolean getImage(ArrayList<String> fileURL,
			ArrayList<String> fileName, String filePath) {
		// context is cast to Activity here, outside the try, so a non-Activity Context throws up
		// to downloadImagesThread.run, which reports THREAD_EXCEPTION.
		if (Utilities.isOnline((Activity) context)) {
			WifiManager wManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			// A full Wi-Fi lock is held for the whole batch, and the finally releases it on every
			// exit from the try.
			WifiManager.WifiLock wifiLock = wManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
			wifiLock.acquire();
			try {
				for (int i = 0; i < fileURL.size(); i++) {
					if (TRACE)
						Log.d("myHandler-downloadImagesThread",
								"~~~~~~~~~~~fileURL:" + fileURL.get(i) + "-"
										+ fileName.get(i));
					Bitmap bm = null;
					boolean failed = true;
					int j = 0;
					try {
						// Up to 3 attempts per file, retrying only when decoding returns null. A
						// bad URL or an IOException jumps to the catch below and ends the attempts
						// for this file.
						while (failed && j < 3) {
							URL imageURL = new URL(fileURL.get(i));
							InputStream is = imageURL.openStream();
							bm = BitmapFactory.decodeStream(is);
							if (bm != null) {
								failed = false;
							}
							is.close();
							j++;
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// A file that still has no bitmap is only logged. The batch goes on and still
					// ends with DOWNLOAD_COMPLETE.
					if (bm != null) {
						Bitmap bmp = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight());
						File file = new File(filePath, fileName.get(i));
						try {
							// Writes the PNG under filePath with the paired name, replacing any
							// existing file. A write failure is printed and skipped like a decode
							// failure.
							OutputStream fOut = new FileOutputStream(file);
							bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
							fOut.flush();
							fOut.close();
							bmp = null;
							bm = null;
							System.gc();
							if (TRACE)
								Log.d("myHandler-downloadImagesThread",
										"~~~~~~~~~~~SaveFile:"
												+ fileName.get(i));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						Log.d("myHandler-downloadImagesThread",
								"~~~~~~~~~~~FAILED:" + fileURL.get(i) + "-"
										+ fileName.get(i));
					}
				}
			} catch (Exception e) {
				if (TRACE)
					e.printStackTrace();
				// Any other exception stops the remaining files and reports IO_EXCEPTION. It
				// returns false so that no DOWNLOAD_COMPLETE follows.
				myHandler.sendEmptyMessage(IO_EXCEPTION);
				return false;
			} finally {
				wifiLock.release();
			}
		} else {
			// When offline nothing is fetched and the listener gets NO_CONNECTION.
			myHandler.sendEmptyMessage(NO_CONNECTION);
			return false;
		}
		return true;
	}

	/**
	 * One-file form of the list download above, with the same retries, saving and error codes.
	 */
	private boolean getImage(String fileURL, String fileName, String filePath) {
		if (Utilities.isOnline((Activity) context)) {
			WifiManager wManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiManager.WifiLock wifiLock = wManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
			wifiLock.acquire();
			try {
				if (TRACE)
					Log.d("myHandler-downloadImagesThread", "~~~~~~~~~~~fileURL:"
							+ fileURL + "-" + fileName);
				Bitmap bm = null;
				boolean failed = true;
				int j = 0;
				try {
					while (failed && j < 3) {
						URL imageURL = new URL(fileURL);
						InputStream is = imageURL.openStream();
						bm = BitmapFactory.decodeStream(is);
						if (bm != null) {
							failed = false;
						}
						is.close();
						j++;
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (bm != null) {
					Bitmap bmp = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight());
					File file = new File(filePath, fileName);
					try {
						OutputStream fOut = new FileOutputStream(file);
						bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
						fOut.flush();
						fOut.close();
						bmp = null;
						bm = null;
						System.gc();
						if (TRACE)
							Log.d("myHandler-downloadImagesThread",
									"~~~~~~~~~~~SaveFile:" + fileName);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					Log.d("myHandler-downloadImagesThread",
							"~~~~~~~~~~~FAILED:" + fileURL + "-" + fileName);
				}

			} catch (Exception e) {
				if (TRACE)
					e.printStackTrace();
				myHandler.sendEmptyMessage(IO_EXCEPTION);
				return false;
			} finally {
				wifiLock.release();
			}
		} else {
			myHandler.sendEmptyMessage(NO_CONNECTION);
			return false;
		}
		return true;
	}

	/**
	 * The Handler is created with no arguments while the Downloader is being constructed, so it
	 * binds to that thread's Looper. The Downloader must be built on a thread that has one, and
	 * listener calls from the download thread run there.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (TRACE)
				Log.d("myHandler", "~~~~~~~~~~~msg:" + msg.what);
			// Each code maps to the listener call of the same name. Any other value, such as
			// INPUT_EXCEPTION, is ignored.
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				myDLListener.onDownloadCompleted();
				break;
			case NO_CONNECTION:
				myDLListener.onError(NO_CONNECTION);
				break;
			case THREAD_EXCEPTION:
				myDLListener.onError(THREAD_EXCEPTION);
				break;
			case IO_EXCEPTION:
				myDLListener.onError(IO_EXCEPTION);
				break;
			}
		}
	};

	/**
	 * Holds either one URL and name or two parallel lists, and isSingle picks which getImage
	 * overload runs.
	 */
	class downloadImagesThread implements Runnable {

		ArrayList<String> fileURL;
		ArrayList<String> fileName;
		String singleFileURL;
		String singleFileName;
		boolean isSingle = false;
		String filePath;

		public downloadImagesThread(String filesURL, String filesName,
				String filesPath) {
			singleFileURL = filesURL;
			singleFileName = filesName;
			filePath = filesPath;
			isSingle = true;
		}

		public downloadImagesThread(ArrayList<String> filesURL,
				ArrayList<String> filesName, String filesPath) {
			fileURL = filesURL;
			fileName = filesName;
			filePath = filesPath;
			isSingle = false;
		}

		public void run() {
			try {
				boolean done;
				if (isSingle)
					done = getImage(singleFileURL, singleFileName, filePath);
				else
					done = getImage(fileURL, fileName, filePath);
				// Completion is posted only when getImage returns true. A false return means it
				// has already posted its own error code.
				if (done)
					myHandler.sendEmptyMessage(DOWNLOAD_COMPLETE);
			} catch (Exception e) {
				if (TRACE)
					e.printStackTrace();
				// Exceptions escaping getImage are reported as THREAD_EXCEPTION.
				myHandler.sendEmptyMessage(THREAD_EXCEPTION);
			}
		}
	}

}
