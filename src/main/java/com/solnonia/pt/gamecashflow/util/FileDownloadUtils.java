/*
 * Finds the local file that Android's DownloadManager stored for a download id and opens the
 * system package installer on it. installFile checks the DownloadFile record's state before
 * calling getDownloadFile to locate the file.
 */
package com.solnonia.pt.gamecashflow.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.solnonia.pt.gamecashflow.model.DownloadFile;

import java.io.File;

public class FileDownloadUtils {


    /**
     * 根據當前的下載任務id,查詢本地下載apk文件
     */
    public static File getDownloadFile(Activity activity, long fileId) {
        File file = null;
        DownloadManager downloadManager =
                (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(fileId);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            String uriString =
                    cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            if (uriString != null) {
                // Uri.getPath takes the path part of the stored local URI to build the File.
                file = new File(Uri.parse(uriString).getPath());
            }
        }
        cursor.close();

        return file;
    }

    public static void installFile(
            Activity activity, DownloadFile downloadFile) {
        // Does nothing for a null record, a file id of -1, a record not marked downloaded, one
        // already marked installed, or an id with no local file.
        if (downloadFile != null
                && downloadFile.getFileId() != -1L) {
            if (downloadFile.getDownloaded()) {
                if (!downloadFile.getHasInstalled()) {
                    File apkFile =
                            getDownloadFile(activity, downloadFile.getFileId());
                    if (apkFile != null) {
                        Intent intent =
                                new Intent(Intent.ACTION_VIEW);
                        // ACTION_VIEW with the APK MIME type hands the file to the package
                        // installer; FLAG_ACTIVITY_NEW_TASK starts it in its own task.
                        intent.setDataAndType(
                                Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                }
            }
        }
    }

}
