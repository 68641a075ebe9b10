/*
 * Holds process-wide device and session attributes in static fields. Several of them are captured
 * once, at class initialization, from the default Locale, the default TimeZone and Build values,
 * so later changes to those settings are not seen. The three public maps are shared mutable
 * containers, and nothing here synchronizes access to them.
 */
package it.dorlatro.sdk.compress;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class DeviceInfo {
    static int sessionCount;
    static Context appContext;

    static String language = Locale.getDefault().getLanguage();
    static String country = Locale.getDefault().getCountry();
    static String model = Build.MODEL;
    static String brand = Build.BRAND;
    static String manufacturer = Build.MANUFACTURER;
    static String releaseVersion = Build.VERSION.RELEASE;
    static float density;
    /**
     * getOffset gives milliseconds, including daylight saving at the current instant; dividing by
     * 1000 yields seconds, so UTC+2 becomes 7200.
     */
    static int timeZoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    static String timeZoneId = TimeZone.getDefault().getID();
    static String userId = null;
    static boolean enabled = true;
    public static boolean debugMode = false;
    static boolean testMode = false;
    
    public static Map paramMap = new HashMap();
    public static Map headerMap = new HashMap();
    public static Map extraMap = new HashMap();

    static String cachedId = null;
    static Integer cachedCode = null;
    static Boolean cachedFlag = null;
}
