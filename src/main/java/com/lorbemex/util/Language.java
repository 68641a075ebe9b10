/*
 * Switches the app's locale at runtime: the language code picks a Locale and is recorded in
 * CONST.applicationLanguage, then the activity's resources are updated with the changed
 * configuration.
 */
package com.lorbemex.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.lorbemex.login.CONST;

import java.util.Locale;

public class Language {
	/**
	 * 设置语言， 参数为 zh_TW 繁体中文， zh_CN 简体中文 , en 作为英语
	 * @param activity
	 * @param language
	 */
	 public static void setLaguage(Activity activity, String language){
		if (language == null) {
			return;
		}
		Resources resources = activity.getResources();
		Configuration conf = resources.getConfiguration();
		
		// Matching ignores case, so "ZH_tw" selects Traditional Chinese and is stored as given;
		// any other non-null code is stored as "en".
		if(language.equalsIgnoreCase("zh_TW")){
			CONST.applicationLanguage = language;
			conf.locale = Locale.TRADITIONAL_CHINESE;
		}else if(language.equalsIgnoreCase("zh_CN")){
			CONST.applicationLanguage = language;
			conf.locale = Locale.SIMPLIFIED_CHINESE;
		}else{
			//默认为英文
			CONST.applicationLanguage = "en";
			conf.locale = Locale.ENGLISH;
		}
		DisplayMetrics dm = resources.getDisplayMetrics();
		resources.updateConfiguration(conf, dm);
	}
}
