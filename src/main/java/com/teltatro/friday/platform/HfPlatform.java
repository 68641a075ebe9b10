/*
 * Starts the payment app from a calling activity and checks incoming payment requests. getInstance
 * keeps one shared object whose static flags pick the target package (sample or real) and the
 * intent action (sim or normal), and every getInstance call overwrites them. buy and prepaid look
 * up the target's launch intent and read the client id from the XML resource given to setResource,
 * then goActivity sends the extras via startActivityForResult. A missing package or an
 * ActivityNotFoundException opens a download page in the browser instead. checkPlatformInfo reads
 * those extras back into an HfPayInfo.
 */
package com.teltatro.friday.platform;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.teltatro.friday.platform.utils.HfStringUtils;
import com.teltatro.friday.platform.utils.HfXmlParserUtils;

public class HfPlatform {

	private static HfPlatform platform = null;
	private static boolean mIsSample = false;
	private static boolean mIsSim = false;

	private String mClientId;
	/**
	 * Null until setResource is called; while it is null, getClient returns null and no client_id
	 * extra is sent.
	 */
	private Integer mResourceId;

	public static HfPlatform getInstance() {
		return getInstance(false);
	}

	public synchronized static HfPlatform getInstance(boolean isSample) {
		// mIsSim is not reset here, so a previous getInstance(isSample, isSim) choice stays in
		// effect.
		mIsSample = isSample;
		if (platform == null) {
			platform = new HfPlatform();
		}

		return platform;
	}

	public synchronized static HfPlatform getInstance(boolean isSample,
			boolean isSim) {
		mIsSample = isSample;
		mIsSim = isSim;
		if (platform == null) {
			platform = new HfPlatform();
		}

		return platform;
	}

	/**
	 * setter for the friday_platform.xml resource
	 * 
	 * @param resId
	 */
	public void setResource(int resId) {
		this.mResourceId = resId;
	}

	/**
	 * is or not have a resource
	 * 
	 * @return
	 */
	public boolean haveResource() {
		return this.mResourceId != null;
	}

	public boolean checkPlatformInfo(Intent intent, HfPayInfo payInfo) {
		// Each failed check clears this flag but the method does not return early, so every
		// problem in the intent gets logged; when payInfo was null, a fresh local object is filled
		// and the caller gets only the boolean.
		boolean isValid = true;

		// platform info
		if (payInfo == null)
			payInfo = new HfPayInfo();

		if (intent == null) {
			Log.w("check platform info", "Intent is nullable");
			return false;
		}

		// check project info
		String packageName = intent
				.getStringExtra("package_name");
		String appVersion = intent
				.getStringExtra("app_version");
		// isEmpty also treats whitespace-only text as empty, so a package name of "  " fails.
		if (HfStringUtils.isEmpty(packageName)
				|| HfStringUtils.isEmpty(appVersion)) {
			Log.w("check platform info", "Product project have some error!");
			isValid = false;
		}

		// setup product info
		// product name
		String productName = intent
				.getStringExtra(HfOptionCode.HF_PLATFORM_COMMODITY_NAME);
		if (HfStringUtils.isEmpty(productName)) {
			Log.w("check platform info", "Product name is empty");
			isValid = false;
		} else {
			payInfo.setProductName(productName);
		}

		// product price
		double productPrice = intent.getDoubleExtra(
				HfOptionCode.HF_PLATFORM_COMMODITY_PRICE, -1);
		// A missing price extra reads as -1, so absent, zero and negative prices all fail this
		// check; for example, 0.5 passes and is stored.
		if (productPrice <= 0) {
			Log.w("check platform info",
					"Product price must greater than 0");
			isValid = false;
		} else {
			payInfo.setProductPrice(productPrice);
		}

		// product id
		String productId = intent
				.getStringExtra(HfOptionCode.HF_PLATFORM_COMMODITY_ID);
		if (HfStringUtils.isEmpty(productId)) {
			Log.w("check platform info", "Product id is empty");
			isValid = false;
		} else {
			payInfo.setProductId(productId);
			payInfo.setSerial(productId);
		}

		// product description
		String productDesc = intent
				.getStringExtra(HfOptionCode.HF_PLATFORM_COMMODITY_INFO);
		// Unlike the name, an empty description passes; only null or more than 15 characters fail,
		// so a 16-character text is rejected and not stored.
		if (productDesc == null) {
			Log.w("check platform info", "Product description is nullable");
			isValid = false;
		} else if (productDesc.length() > 15) {
			Log.w("check platform info",
					"String length of product description can't more than 15");
			isValid = false;
		} else {
			payInfo.setProductDesc(productDesc);
		}

		// product icon
		String productIcon = intent
				.getStringExtra(HfOptionCode.HF_PLATFORM_COMMODITY_ICON);
		// Icon and custom id are optional: null leaves the empty defaults and never affects the
		// result.
		if (productIcon != null) {
			payInfo.setProductImage(productIcon);
		}

		// customize id
		String customId = intent
				.getStringExtra(HfOptionCode.HF_PLATFORM_CUST_ID);
		if (customId != null) {
			payInfo.setCustId(customId);
		}

		return isValid;
	}

	public boolean ispPrepaid(Intent intent) {
		String isPrepaid = intent
				.getStringExtra(HfOptionCode.HF_PLATFORM_PREPAID_ACTION);
		// Only the key's presence counts; goActivity sets it to "true" for prepaid requests, but
		// any value passes.
		return isPrepaid != null;
	}

	/**
	 * 去交易平台購買 
	 * @param payInfo
	 * @param activity
	 */
	public void buy(HfPayInfo payInfo, Activity activity) {

		Intent intent;

		// The launch intent serves only as a test that the target package is installed; the
		// request itself is built in goActivity.
		if (mIsSample) {
			intent = activity.getPackageManager().getLaunchIntentForPackage(
					"com.teltatro.sdk.sample");
		} else {
			intent = activity.getPackageManager().getLaunchIntentForPackage(
					"com.dragon.android.teltatro");
		}

		if (intent != null) {
			// Read again on every purchase, so a resource changed through setResource takes effect
			// on the next call.
			this.mClientId = getClient(activity);
			try {
				goActivity(payInfo, activity);
			} catch (ActivityNotFoundException err) {
				openBrowser(activity);
			} catch (Exception err) {
				noApp(activity, "Exception: " + err.toString());
			}
		} else {
			openBrowser(activity);
		}
	}

	/**
	 * 去交易平台預付 
	 * @param activity
	 */
	public void prepaid(Activity activity) {
		Intent intent;

		if (mIsSample) {
			intent = activity.getPackageManager().getLaunchIntentForPackage(
					"com.teltatro.sdk.sample");
		} else {
			intent = activity.getPackageManager().getLaunchIntentForPackage(
					"com.dragon.android.teltatro");
		}

		if (intent != null) {
			this.mClientId = getClient(activity);
			try {
				goActivity(null, activity);
			} catch (ActivityNotFoundException err) {
				openBrowser(activity);
			} catch (Exception err) {
				noApp(activity, "Exception: " + err.toString());
			}
		} else {
			openBrowser(activity);
		}
	}

	private void goActivity(HfPayInfo payInfo, Activity activity)
			throws ActivityNotFoundException, PackageManager.NameNotFoundException {
		String packageName = activity.getPackageName();
		PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(
				packageName, 0);
		// The caller's own package name and version code go along, so checkPlatformInfo on the
		// other side can require both.
		String versionCode = String.valueOf(packageInfo.versionCode);

		Intent intent;
		if (mIsSim) {
			intent = new Intent("com.teltatro.sdk.open.sim");
		} else {
			intent = new Intent("com.teltatro.sdk.open");
		}
		// Brings an existing instance of the target activity to the front instead of starting
		// another one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		intent.putExtra("package_name", packageName);
		intent.putExtra("app_version", versionCode);

		// Purchase extras use the keys checkPlatformInfo reads, and the price is put as a double
		// to match its getDoubleExtra.
		if (payInfo != null) {
			// client id
			if (mClientId != null) {
				intent.putExtra("client_id",
						mClientId);
			}

			intent.putExtra(HfOptionCode.HF_PLATFORM_COMMODITY_NAME,
					payInfo.getName());
			intent.putExtra(HfOptionCode.HF_PLATFORM_COMMODITY_PRICE,
					payInfo.getPrice());
			intent.putExtra(HfOptionCode.HF_PLATFORM_COMMODITY_ID,
					payInfo.getProductId());
			intent.putExtra(HfOptionCode.HF_PLATFORM_COMMODITY_INFO,
					payInfo.getProductDesc());

			if (payInfo.getProductImage() != null) {
				intent.putExtra(HfOptionCode.HF_PLATFORM_COMMODITY_ICON,
						payInfo.getProductImage());
			}

			intent.putExtra(HfOptionCode.HF_PLATFORM_CUST_ID,
					payInfo.getCustId());
		} else {
			// client id
			if (mClientId != null) {
				intent.putExtra("client_id",
						mClientId);
			}

			intent.putExtra(HfOptionCode.HF_PLATFORM_PREPAID_ACTION, "true");
		}

		// The result comes back to this activity's onActivityResult under request code 10001.
		activity.startActivityForResult(intent,
				HfOptionCode.HF_PLATFORM_REQUEST_CODE);
	}

	private void openBrowser(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://apps.friday.tw/dl/"));
		activity.startActivity(intent);
	}

	private void noApp(Context ctx, String str) {
		Toast.makeText(ctx, str, Toast.LENGTH_LONG).show();
	}

	public String getClient(Context ctx) {
		return HfXmlParserUtils.getClient(ctx, mResourceId);
	}
}
