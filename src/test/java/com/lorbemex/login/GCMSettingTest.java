/*
 * Opens GCMSetting and checks its background. It then checks that clicking the vibrate box and the
 * notification type image writes each change straight into the "ujet_login_sdk" shared
 * preferences.
 */
package com.lorbemex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class GCMSettingTest {

	@Test
	public void vibrateAndTypeAreStoredAsTheyChange() {
		GCMSetting setting = Robolectric.buildActivity(GCMSetting.class).setup().get();
		RelativeLayout main = setting.findViewById(Utilities.getItemID(setting, "mainLayout"));
		assertNotNull(main);
		assertEquals(Utilities.getDrawableID(setting, "ujet_gcm_setting_bg"),
				Shadows.shadowOf(main.getBackground()).getCreatedFromResId());
		List<CheckBox> boxes = new ArrayList<>();
		ImageView typeImage = null;
		// Views are found by type rather than by id. The check boxes are collected in layout
		// order, and the type image is the only ImageView without an id.
		for (int i = 0; i < main.getChildCount(); i++) {
			View child = main.getChildAt(i);
			if (child instanceof CheckBox) {
				boxes.add((CheckBox) child);
			} else if (child instanceof ImageView && child.getId() == View.NO_ID) {
				typeImage = (ImageView) child;
			}
		}
		assertEquals(3, boxes.size());
		// The second of the three boxes is vibrate, and it starts checked.
		CheckBox vibrate = boxes.get(1);
		assertTrue(vibrate.isChecked());

		vibrate.performClick();

		SharedPreferences prefs = setting.getSharedPreferences("ujet_login_sdk", 0);
		// The default passed to getBoolean is true, so reading false proves a false value was
		// stored.
		assertFalse(prefs.getBoolean(CONST.PREFS_GCM_SHOCK, true));

		// Each click flips the stored type between 0 and 1 and swaps the picture. Each read passes
		// the opposite value as its default, so the assert proves the value was written.
		typeImage.performClick();
		assertEquals(1, prefs.getInt(CONST.PREFS_GCM_TYPE, 0));
		assertEquals(Utilities.getDrawableID(setting, "ujet_gcm_easy"),
				Shadows.shadowOf(typeImage.getBackground()).getCreatedFromResId());
		typeImage.performClick();
		assertEquals(0, prefs.getInt(CONST.PREFS_GCM_TYPE, 1));
	}
}
