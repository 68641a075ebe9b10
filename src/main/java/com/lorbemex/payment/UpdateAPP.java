package com.lorbemex.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 供外界呼叫更新的主類別
 */
public class UpdateAPP {

	private static final String TAG = "UpdateAPP";
	
	/** 新版 APK 的下載網址，由檢查版本的結果取得 */
	private static String dLApkUrl;
	/** APP 的 Activity */
	static Activity myAPP;
	/** 檢查更新時顯示的進度框 */
	protected ProgressDialog progress_dg;
	/** 下載更新的處理物件 */
	protected static UpdateAPK updateapk;
	
	
	/**
	 * 開始檢查是否有新版; the check is a network call, so it runs on a worker thread, and the
	 * dialog and toast it shows are posted to the UI thread.
	 * @param appActivity 主程式的 Activity
	 * @param package_name 應用程式 ID
	 * @param versionCode 目前的版本號
	 * @return 是否有新版本
	 */
	public boolean doCheckVersion(Activity appActivity, String package_name, int versionCode){
		// The HTTP request runs on whichever thread calls this method. Only the progress dialog,
		// the update dialog and the toast are posted to the UI thread.
		boolean hasNewVersion = false;
		
		// myAPP is static and is replaced on every call. doUpdateApp and every dialog use the
		// activity from the most recent check.
		myAPP = appActivity;
		
		myAPP.runOnUiThread(new Runnable() {
			public void run() {
				progress_dg = new ProgressDialog(myAPP);
				progress_dg.setMessage("檢查更新中");				
				progress_dg.setCancelable(false);
				progress_dg.show();
			}
		});
		
		TelephonyManager telephonyManager = (TelephonyManager)appActivity.getSystemService(Context.TELEPHONY_SERVICE);
		Map<String, String> extraHeader = new HashMap<String, String>();
		extraHeader.put("USER-AGENT", WebSettings.getDefaultUserAgent(appActivity));
		extraHeader.put("UJET-IMSI", telephonyManager.getNetworkOperator());
		try {
			String urlStr = "https://pay.service.example/application/version/" + package_name + "/" + versionCode;
		
			String checkResult = Tools.HttpRequest(urlStr, "GET", extraHeader);
			if (Consts.DEBUG)
				Log.i(TAG, "checkResult: "+checkResult);
			
			JSONObject result = new JSONObject(checkResult);
			
			JSONObject error = result.getJSONObject("Error");
			// An error code of 0 means a newer version exists, and any other code shows the "up to
			// date" toast. A missing "Error" or "apkUrl" field, or a parse failure, lands in the
			// catch and returns false with no toast.
			if (error.getInt("code") == 0){		//有新版本
				// The URL is stored before the dialog is posted, so doUpdateApp sees it when the
				// user confirms.
				dLApkUrl = result.getString("apkUrl");
				
				hasNewVersion = true;
				
				final String message = result.getString("message");
				myAPP.runOnUiThread(new Runnable() {
					public void run() {
						new AlertDialog.Builder(myAPP)
						.setTitle(message).setCancelable(false)
			            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
			              public void onClick(DialogInterface dialoginterface, int i) {	doUpdateApp();						
						}
			            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) { closeProgress(); }
						}).show();
					}
				});
				
			}else{
				showMsg("已是最新版本");
				hasNewVersion = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This runs on every path, including after an exception, so the "checking" dialog always
		// closes. The update dialog stays open until the user answers it.
		closeProgress();
		
		// The result only says a newer version was found, not whether the user chose to update.
		return hasNewVersion;
    }

	/**
	 * 開始下載更新
	 */
	public static void doUpdateApp(){
			// Only an https link is taken, so the package can't be swapped on its way here.
			if (dLApkUrl == null || !URLUtil.isHttpsUrl(dLApkUrl)) {
				Toast.makeText(myAPP, "無效的連結路徑", Toast.LENGTH_LONG).show();
			} else{
				updateapk = new UpdateAPK(dLApkUrl, myAPP);
			}
	}
	
	/**
	 * 關閉進度框
	 */
	private void closeProgress(){
		myAPP.runOnUiThread(new Runnable() {
			public void run() {
				if (progress_dg != null) 
				    progress_dg.dismiss();
			}
		});
	}
	
	/**
	 * 顯示泡泡
	 */
	private void showMsg(final String msg){
		myAPP.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(myAPP, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
	
}
