/*
 * Shows a received push message as a dialog built in code inside a shared layout. The header holds
 * the app icon, the app label and a settings gear, the body holds the message text, and the footer
 * holds start and close buttons. Start reports the message id to the push server, opens msg_url or
 * else the app's own launch intent, and then finishes. The gear opens GCMSetting, and close just
 * finishes.
 */
package com.lorbemex.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilio.network.DateConnect;
import com.drarilio.network.IConnectRequest;

import org.json.JSONObject;

/**
 * 以dialog樣式顯示推播訊息的畫面
 * 而extras主要傳：
 * ---------
 * "msg",這個訊息
 * "msg_url",按下開始時開啟的網址
 * "msg_id",推播訊息編號
 *
 */
public class ShowDialog extends Activity{
	float WRate,HRate;
	DisplayMetrics myDisplayMetrics;
	/**
	 * The target this dialog's start button opens; each dialog keeps its own.
	 */
	private Intent intent;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(getLayoutID("pwd_dialog_layout"));
		RelativeLayout mainlayout = (RelativeLayout)findViewById(getItemID("mainLayout"));
		 
		// Precondition: the launching Intent must carry extras, or getExtras returns null here.
		// Keys that are absent simply come back as null strings.
		String msg = this.getIntent().getExtras().getString("msg");
		final String msg_url = this.getIntent().getExtras().getString("msg_url");
		final String msg_id = this.getIntent().getExtras().getString("msg_id");
		// Created once per dialog and reused by the start handler, which is why it is final.
		final DateConnect connect = new DateConnect(ShowDialog.this); 
		
		myDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(myDisplayMetrics);
        // Same design scaling; a square screen takes the portrait rates.
        if(myDisplayMetrics.widthPixels > myDisplayMetrics.heightPixels){
            WRate = (float)myDisplayMetrics.widthPixels/1920;        	
            HRate = (float)myDisplayMetrics.heightPixels/1080;
        }else{
        	WRate = (float)myDisplayMetrics.widthPixels/1080;        	
            HRate = (float)myDisplayMetrics.heightPixels/1920;
        }
        //top part layout
        mainlayout.getLayoutParams().width = (int) (852*WRate);
        RelativeLayout gcm_top_bg = new RelativeLayout(ShowDialog.this);
        // Ids 0x101 to 0x103 and 0x201 serve BELOW and RIGHT_OF rules. The panel stacks 150 + 320
        // + 180 design units, e.g. 100, 213 and 120 px at HRate 0.667.
        gcm_top_bg.setId(0x00000101);
        gcm_top_bg.setBackgroundResource(getDrawableID("ujet_gcm_bg_top"));
        RelativeLayout.LayoutParams gcm_top_bgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(150*HRate));
        mainlayout.addView(gcm_top_bg,gcm_top_bgParams);
        //bottom part layout
        TextView contentStr = new TextView(ShowDialog.this);
        contentStr.setText(msg);
        contentStr.setTextColor(Color.BLACK);
        contentStr.setId(0x00000102);
        contentStr.setBackgroundColor(Color.WHITE);
        contentStr.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams contentStrParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(320*HRate));
        contentStrParams.addRule(RelativeLayout.BELOW, gcm_top_bg.getId());
        contentStr.setPadding((int)(40*WRate), (int)(10*HRate), (int)(40*WRate), (int)(10*HRate));
        mainlayout.addView(contentStr,contentStrParams);
        RelativeLayout gcm_bottom = new RelativeLayout(ShowDialog.this);
        gcm_bottom.setId(0x00000103);
        gcm_bottom.setBackgroundResource(getDrawableID("ujet_gcm_bg_bottom"));
        RelativeLayout.LayoutParams gcm_bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(180*HRate));
        gcm_bottomParams.addRule(RelativeLayout.BELOW, contentStr.getId());
        mainlayout.addView(gcm_bottom,gcm_bottomParams);
        
        ImageView icon_pic = new ImageView(ShowDialog.this);
        icon_pic.setId(0x00000201);
        // Shows the app's own launcher icon rather than a drawable looked up by name.
        icon_pic.setBackgroundResource(getApplicationInfo().icon);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams((int)(100*WRate),(int)(100*HRate));
        iconParams.setMargins((int)(32*WRate), (int)(25*HRate), 0, 0);
        gcm_top_bg.addView(icon_pic,iconParams);
        CustomTextView title_str = new CustomTextView(ShowDialog.this,myDisplayMetrics.density);
        title_str.setGravity(Gravity.CENTER_VERTICAL);
        // loadLabel also reads a label given as a plain string, whose labelRes is 0.
        CharSequence label = getApplicationInfo().loadLabel(getPackageManager());
        title_str.setText(label);
        title_str.setTextColor(Color.WHITE);
        title_str.setViewSizeForHeight(label.toString(), (int)(100*HRate));
        RelativeLayout.LayoutParams title_strParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,(int)(100*HRate));
        title_strParams.setMargins(0, (int)(25*HRate), 0, 0);
        title_strParams.addRule(RelativeLayout.RIGHT_OF, icon_pic.getId());
        gcm_top_bg.addView(title_str,title_strParams);
        
        ImageView icon_setting = new ImageView(ShowDialog.this);
        // Platform preferences icon; tapping it opens GCMSetting on top while this dialog stays
        // open.
        icon_setting.setBackgroundResource(android.R.drawable.ic_menu_preferences);
        RelativeLayout.LayoutParams icon_settingParams = new RelativeLayout.LayoutParams((int)(100*WRate),(int)(100*HRate));
        icon_settingParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        icon_settingParams.setMargins(0, (int)(25*HRate), (int)(32*WRate), 0);
        gcm_top_bg.addView(icon_setting,icon_settingParams);
        
        Button startButton = new Button(ShowDialog.this);
        startButton.setBackgroundResource(getDrawableID("ujet_gcm_start"));
        RelativeLayout.LayoutParams startButtonParams = new RelativeLayout.LayoutParams((int)(244*WRate),(int)(116*HRate));
        startButtonParams.setMargins((int)(32*WRate), (int)(32*HRate), 0, 0);
        gcm_bottom.addView(startButton,startButtonParams);
        
        Button closeButton = new Button(ShowDialog.this);
        closeButton.setBackgroundResource(getDrawableID("ujet_gcm_close"));
        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams((int)(244*WRate),(int)(116*HRate));
        // Start sits at x 32 and close at 576, so 576 + 244 = 820 leaves the same 32-unit margin
        // inside the 852-wide panel.
        closeButtonParams.setMargins((int)(576*WRate), (int)(32*HRate), 0, 0);
        gcm_bottom.addView(closeButton,closeButtonParams);
		
        
        
		// A null or empty msg_url reopens the app through its launcher intent; any other value is
		// opened as a VIEW of that URI.
		if(msg_url == null || msg_url.equals("")){
			intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		}else{
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(msg_url));
		}
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports the tap with msg_id URI-encoded and os set to android. Both callbacks
				// are empty, so the result is ignored and the launch goes ahead at once.
				connect.setAll(new IConnectRequest(){
					@Override
					public void httpResult(JSONObject jBHttpResult, String key) {
					}
					@Override
					public void httpError(String key, String msg) {
					}
				}, "update", "http://push.example/loginApi/login.php?type=10"+"&gcm_id="+Uri.encode(msg_id)+"&os="+"android");
				connect.startRun();
				// NEW_TASK together with MULTIPLE_TASK starts the target in a task of its own,
				// even if one for it is already running.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent);
				// Finishing right after the launch keeps the dialog out of the back stack.
				finish();
			}
        });
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing sends no report to the server; only start does.
				finish();
			}
        });
		icon_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getBaseContext(),GCMSetting.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
        });
	}
    /**
     * Resolves a resource id by name in this app's package and yields 0 when the name is unknown.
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
