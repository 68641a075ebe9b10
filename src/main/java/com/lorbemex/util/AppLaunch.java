/*
 * Sends app-launch, purchase, custom and level events to both the Facebook app-events logger and
 * AppsFlyer. A single instance is shared through getInstance, and its constructor registers the
 * AppsFlyer developer key read from app resources. activateApp is static and registers the key
 * itself, so it can run before any instance exists. Each tracking method first initializes the
 * Facebook SDK if needed, then builds a fresh logger for the given context and stores it in
 * appEventsLogger, so that field holds only the logger from the latest call.
 */
package com.lorbemex.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.lorbemex.login.CONST;
import com.lorbemex.login.Utilities;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class AppLaunch {
	
	public final static String LOGIN_EVENT = "af_login";
	public final static String INVITE_EVENT = "af_invite";
	public final static String SHARE_EVENT = "af_share";
	public final static String NOVICE_TEACHING = "501";//新手教學
	private AppEventsLogger appEventsLogger;
	private static AppLaunch instance = null;
	
	/**
	 * Created lazily on the first call; later calls return the same object and ignore their
	 * context argument.
	 */
	public static AppLaunch getInstance(Context context)
	{
		if(instance==null)
		{
			instance = new AppLaunch(context);
		}
		return instance;		
	}
	
	public AppLaunch(Context context)
	{
		AppsFlyerLib.setAppsFlyerKey(Utilities.getString(context,"AppsFlyerDevKey"));
	}
	
	public static void activateApp(Context context) {
		Log.i("AppLaunch","call activateApp");
		if(!FacebookSdk.isInitialized()){
			FacebookSdk.sdkInitialize(context);
		}
		AppEventsLogger.activateApp(context,context.getString(Utilities.getStringID(context, "app_id")));
		AppsFlyerLib.setAppsFlyerKey(Utilities.getString(context, "AppsFlyerDevKey"));
		AppsFlyerLib.sendTracking(context);
	}
	
	public void trackPurchase(Context context, String productID , String price, String currencyCode) {
		Log.i("AppLaunch","call trackPurchase");
		// Only "$" is stripped, so "$4.99" becomes "4.99", while a text such as "4,99" or
		// "US$4.99" still fails BigDecimal parsing below.
		String priceText = price.replace("$", "");
		if(CONST.DEBUG){Log.d("AppLaunch","price : " + priceText);}
		if(!FacebookSdk.isInitialized()){
			FacebookSdk.sdkInitialize(context);
		}
		appEventsLogger = AppEventsLogger.newLogger(context);
		
		// A NumberFormatException skips the Facebook purchase log and the AppsFlyer sendTracking
		// and currency calls, yet the af_purchase event below is still sent with the unparsed
		// text. An unknown currency code makes Currency.getInstance throw
		// IllegalArgumentException, which is not caught here.
		try{
            BigDecimal bigDecimal = new BigDecimal(priceText);
            appEventsLogger.logPurchase(bigDecimal,Currency.getInstance(currencyCode),new Bundle());			
			AppsFlyerLib.sendTracking(context);
			AppsFlyerLib.setCurrencyCode(currencyCode);

		}catch(NumberFormatException e){
			Log.e("AppLaunch",e.toString());
		}
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_price",priceText);
		eventValue.put("af_revenue",priceText);
		eventValue.put("af_currency",currencyCode);
		eventValue.put("af_content_type","CONTENT");
		eventValue.put("af_content_id",productID);
		eventValue.put("af_quantity",1);
		AppsFlyerLib.trackEvent(context, "af_purchase", eventValue);
	}
	
	public void trackCustomEvent(Context context, String eventName){
		Log.i("AppLaunch","call trackEvent : " + eventName);
		if(!FacebookSdk.isInitialized()){
			FacebookSdk.sdkInitialize(context);
		}
		appEventsLogger = AppEventsLogger.newLogger(context);
		appEventsLogger.logEvent(eventName);
		
		Map<String, Object> eventValue = new HashMap<String, Object>();
		AppsFlyerLib.trackEvent(context, eventName, eventValue);
	}
	
	public void trackLevelEvent(Context context, int level , int score){
		Log.i("AppLaunch","call trackLevelEvent ");
		if(!FacebookSdk.isInitialized()){
			FacebookSdk.sdkInitialize(context);
		}
		appEventsLogger = AppEventsLogger.newLogger(context);
		appEventsLogger.logEvent("LEVEL_ACHIEVED");
		Map<String, Object> eventValue = new HashMap<String, Object>();
		
		eventValue.put("af_level", level);
		eventValue.put("af_score", score);
		AppsFlyerLib.trackEvent(context, "af_level_achieved", eventValue);
	}
	
}
