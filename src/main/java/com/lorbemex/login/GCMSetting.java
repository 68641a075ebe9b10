/*
 * Shows a push-notification settings dialog and writes every change straight to shared
 * preferences. onCreate scales a 1920x1080 design to the screen and stacks four label images under
 * a title. Beside them it places three checkboxes (notifications on, vibration, sound) and a
 * tappable image that toggles between two message-display types. Each control takes its stored
 * value before its listener is attached, so loading writes nothing back. The type field carries
 * the current display type between onCreate and the toggle's click handler, and the close button
 * only finishes the activity.
 */
package com.lorbemex.login;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class GCMSetting extends Activity {
    /**
     * Current display type: 0 shows the complete drawable and 1 the easy one. It is read from
     * PREFS_GCM_TYPE, defaulting to 0, and flipped by the toggle.
     */
    int type = 0;
    DisplayMetrics myDisplayMetrics;
    /**
     * Screen-to-design scale factors, set once in onCreate; every size and margin below is
     * multiplied by one of them.
     */
    float WRate,HRate;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);	
		// Precondition: pwd_dialog_layout must hold a RelativeLayout with id mainLayout. The
		// resources are resolved by name at runtime, and getIdentifier yields 0 for an unknown
		// name.
		setContentView(getLayoutID("pwd_dialog_layout"));
		RelativeLayout mainlayout = (RelativeLayout)findViewById(getItemID("mainLayout"));
		mainlayout.setBackgroundResource(getDrawableID("ujet_gcm_setting_bg"));
		
		myDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(myDisplayMetrics);
        // Rates scale a 1920x1080 design to the real screen, e.g. 1280x720 landscape gives WRate =
        // HRate = 0.667. A square screen takes the portrait rates.
        if(myDisplayMetrics.widthPixels > myDisplayMetrics.heightPixels){
            WRate = (float)myDisplayMetrics.widthPixels/1920;        	
            HRate = (float)myDisplayMetrics.heightPixels/1080;
        }else{
        	WRate = (float)myDisplayMetrics.widthPixels/1080;        	
            HRate = (float)myDisplayMetrics.heightPixels/1920;
        }
        // All four settings live in this one preferences file; the listeners below capture it,
        // which is why it is final.
        final SharedPreferences prefs = this.getSharedPreferences(CONST.PREFS_NAME, CONST.PREFS_MODE);
        //設定 最外層 width(774)
        mainlayout.getLayoutParams().width = (int) (774*WRate);
        //設定 最外層 height(826)
        mainlayout.getLayoutParams().height = (int) (826*HRate);
        //strhead
        CustomTextView contentStr = new CustomTextView(this,myDisplayMetrics.density);
    	contentStr.setText("推播通知設定");
    	contentStr.setTextColor(Color.WHITE);
    	// Ids 257 to 261 exist so that BELOW and RIGHT_OF rules can reference the label rows;
    	// controls that no rule points at get no id.
    	contentStr.setId(257);
    	contentStr.setGravity(Gravity.CENTER);
    	contentStr.setViewSizeForHeight("推播通知設定", (int) (100*HRate));
    	RelativeLayout.LayoutParams contentStrParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int) (100*HRate));
    	contentStrParams.setMargins(0, (int) (20*HRate), 0, 0);
    	mainlayout.addView(contentStr,contentStrParams);
    	//開啟推播功能
    	ImageView openSetting = new ImageView(this);
    	openSetting.setId(258);
    	openSetting.setBackgroundResource(getDrawableID("ujet_gcm_open"));
    	RelativeLayout.LayoutParams openSettingParams = new RelativeLayout.LayoutParams((int) (266*WRate),(int) (48*HRate));
    	openSettingParams.addRule(RelativeLayout.BELOW, contentStr.getId());
    	openSettingParams.setMargins((int)(30*WRate), (int) (63*HRate), 0, 0);
    	mainlayout.addView(openSetting,openSettingParams);
    	//on off
    	CheckBox openCheck = new CheckBox(this);
    	// A missing key counts as enabled. The state is set before any listener exists, so
    	// restoring it triggers no write.
    	openCheck.setChecked(prefs.getBoolean(CONST.PREFS_GCM_OPEN, true));
    	RelativeLayout.LayoutParams openCheckParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
    	openCheckParams.addRule(RelativeLayout.RIGHT_OF, openSetting.getId());
    	openCheckParams.addRule(RelativeLayout.BELOW, contentStr.getId());
    	// The checkbox sits right of the 266-wide label with a further 300 design-unit gap, e.g.
    	// 200 px at WRate 0.667.
    	openCheckParams.setMargins((int) (300*WRate), (int) (10*HRate), 0, 0);
    	mainlayout.addView(openCheck,openCheckParams);
    	//訊息顯示內容
    	ImageView typeSetting = new ImageView(this);
    	typeSetting.setId(259);
    	typeSetting.setBackgroundResource(getDrawableID("ujet_gcm_type"));
    	RelativeLayout.LayoutParams typeSettingParams = new RelativeLayout.LayoutParams((int) (266*WRate),(int) (48*HRate));
    	typeSettingParams.addRule(RelativeLayout.BELOW, openSetting.getId());
    	typeSettingParams.setMargins((int) (30*WRate), (int) (79*HRate), 0, 0);
    	mainlayout.addView(typeSetting,typeSettingParams);
    	//先取出type的值
    	type = prefs.getInt(CONST.PREFS_GCM_TYPE, 0);
    	//訊息顯示內容複選功能
    	final ImageView completeCheck = new ImageView(this);
    	// Only 0 and 1 pick a drawable. Any other stored value leaves the image blank, and since
    	// the click handler also matches only 0 and 1, clicks then change nothing.
    	if(type == 0)	completeCheck.setBackgroundResource(getDrawableID("ujet_gcm_complete"));
    	else if(type == 1)	completeCheck.setBackgroundResource(getDrawableID("ujet_gcm_easy"));
    	RelativeLayout.LayoutParams completeCheckParams = new RelativeLayout.LayoutParams((int) (246*WRate),(int) (54*HRate));
    	completeCheckParams.addRule(RelativeLayout.RIGHT_OF, typeSetting.getId());
    	completeCheckParams.addRule(RelativeLayout.BELOW, openSetting.getId());
    	completeCheckParams.setMargins((int)(154*WRate), (int) (80*HRate), 0, 0);
    	mainlayout.addView(completeCheck,completeCheckParams);
    	//震動
    	ImageView shockSetting = new ImageView(this);
    	shockSetting.setId(260);
    	shockSetting.setBackgroundResource(getDrawableID("ujet_gcm_shock"));
    	RelativeLayout.LayoutParams shockSettingParams = new RelativeLayout.LayoutParams((int) (266*WRate),(int) (48*HRate));
    	shockSettingParams.addRule(RelativeLayout.BELOW, typeSetting.getId());
    	shockSettingParams.setMargins((int) (30*WRate), (int) (79*HRate), 0, 0);
    	mainlayout.addView(shockSetting,shockSettingParams);
    	//震動 on off
    	CheckBox shockCheck =new CheckBox(this);
    	// Vibration, like sound below, defaults to on when unset.
    	shockCheck.setChecked(prefs.getBoolean(CONST.PREFS_GCM_SHOCK, true));
    	RelativeLayout.LayoutParams shockCheckParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
    	shockCheckParams.addRule(RelativeLayout.RIGHT_OF, shockSetting.getId());
    	shockCheckParams.addRule(RelativeLayout.BELOW, typeSetting.getId());
    	shockCheckParams.setMargins((int) (300*WRate), (int) (30*HRate), 0, 0);
    	mainlayout.addView(shockCheck,shockCheckParams);
    	//通知音
    	ImageView soundSetting = new ImageView(this);
    	soundSetting.setId(261);
    	soundSetting.setBackgroundResource(getDrawableID("ujet_gcm_sound"));
    	RelativeLayout.LayoutParams soundSettingParams = new RelativeLayout.LayoutParams((int) (266*WRate),(int) (48*HRate));
    	soundSettingParams.addRule(RelativeLayout.BELOW, shockSetting.getId());
    	soundSettingParams.setMargins((int) (30*WRate), (int) (79*HRate), 0, 0);
    	mainlayout.addView(soundSetting,soundSettingParams);
    	//通知音 on off
    	CheckBox soundCheck =new CheckBox(this);
    	soundCheck.setChecked(prefs.getBoolean(CONST.PREFS_GCM_SOUND, true));
    	RelativeLayout.LayoutParams soundCheckParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
    	soundCheckParams.addRule(RelativeLayout.RIGHT_OF, soundSetting.getId());
    	soundCheckParams.addRule(RelativeLayout.BELOW, shockSetting.getId());
    	soundCheckParams.setMargins((int) (300*WRate), (int) (30*HRate), 0, 0);
    	mainlayout.addView(soundCheck,soundCheckParams);
    	//關閉按鈕
    	Button closeButton = new Button(this);
    	closeButton.setBackgroundResource(getDrawableID("ujet_gcm_close"));
    	RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams((int) (244*WRate),(int) (116*HRate));
    	closeButtonParams.setMargins(0, (int) (70*HRate), 0, 0);
    	closeButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	closeButtonParams.addRule(RelativeLayout.BELOW, soundSetting.getId());
        mainlayout.addView(closeButton,closeButtonParams);
        
        // Each checkbox listener commits its new state immediately, so the value is stored even if
        // the dialog is never closed through its button.
        openCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putBoolean(CONST.PREFS_GCM_OPEN, isChecked);
                prefsEditor.commit();
            }
        });
        shockCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
            	SharedPreferences.Editor prefsEditor = prefs.edit();
            	prefsEditor.putBoolean(CONST.PREFS_GCM_SHOCK, isChecked);
            	prefsEditor.commit();
            }
        });
        soundCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
            	SharedPreferences.Editor prefsEditor = prefs.edit();
            	prefsEditor.putBoolean(CONST.PREFS_GCM_SOUND, isChecked);
            	prefsEditor.commit();
            }
        });
        // Flips type between 0 and 1, swaps the drawable to match and persists the new value. The
        // field rather than a local is updated, because the anonymous class must change it across
        // clicks.
        completeCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SharedPreferences.Editor prefsEditor = prefs.edit();
				if(type == 0){
					prefsEditor.putInt(CONST.PREFS_GCM_TYPE, 1);
					completeCheck.setBackgroundResource(getDrawableID("ujet_gcm_easy"));
					type = 1;
				}else if(type == 1){
					prefsEditor.putInt(CONST.PREFS_GCM_TYPE, 0);
					Log.d("trace","asdfsdagfadg");
					completeCheck.setBackgroundResource(getDrawableID("ujet_gcm_complete"));
					type = 0;
				}
				prefsEditor.commit();
			}
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing only finishes; the listeners have already saved every setting.
				finish();
			}
        });
	}
	
	/**
	 * Looks up a resource id by name in this app's package and returns 0 for an unknown name; the
	 * three helpers differ only in resource type.
	 */
	private int getLayoutID(String id_name) {
        return getResources().getIdentifier(id_name, "layout", getApplicationContext().getPackageName());
    }
 
    private int getDrawableID(String id_name) {
        return getResources().getIdentifier(id_name, "drawable", getApplicationContext().getPackageName());
    }
 
    private int getItemID(String id_name) {
        return getResources().getIdentifier(id_name, "id", getApplicationContext().getPackageName());
    }
}
