/*
 * Puts a full-screen translucent loading overlay into an activity's window and later takes it
 * down. The overlay holds a centered banner, a message and a spinner. getInstance hands out one
 * shared object created on its first call. addView builds a fresh overlay and stores it and the
 * window manager in fields. dismiss removes whichever overlay the latest addView stored.
 */
package com.lorbemex.login;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LoadingView {
	RelativeLayout loadingLayout;
    /**
     * Reused across calls and refilled from the given activity's display on each addView.
     */
    DisplayMetrics displayMetrics = new DisplayMetrics();
	private static LoadingView instance;
    private float WRate, HRate;
    
    public static LoadingView getInstance() {
		if (instance == null) {
			instance = new LoadingView();
		}
		return instance;
	}
    
	public View addView(Activity activity, String msg){
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // A square screen takes the portrait rates; e.g. 1080x1920 portrait gives WRate = HRate =
        // 1.
        if(displayMetrics.widthPixels > displayMetrics.heightPixels){
            WRate = (float)displayMetrics.widthPixels/1920;        	
            HRate = (float)displayMetrics.heightPixels/1080;
        }else{
        	WRate = (float)displayMetrics.widthPixels/1080;        	
            HRate = (float)displayMetrics.heightPixels/1920;
        }

		loadingLayout = new RelativeLayout(activity);
		// An alpha byte of 0xE6 is 230 of 255, about 90% opaque white; the window alpha of 0.95
		// below lowers it further.
		loadingLayout.setBackgroundColor(0xE6FFFFFF);
		// Kept for dismiss, which must remove the overlay through the same window manager that
		// added it.
		windowManager = activity.getWindowManager();
		WindowManager.LayoutParams loadingLayoutParams = new WindowManager.LayoutParams();
		loadingLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		loadingLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		loadingLayoutParams.alpha = 0.95f;
		// Adding through the window manager layers the overlay above the activity's whole content
		// instead of inside its view tree.
		windowManager.addView(loadingLayout, loadingLayoutParams);
		
		ImageView loading_bg = new ImageView(activity);
		loading_bg.setBackgroundResource(Utilities.getDrawableID(activity, "drarilio_load_bg"));
		RelativeLayout.LayoutParams loading_bgParams = new RelativeLayout.LayoutParams((int) (1080*WRate),(int) (132*HRate));
		loading_bgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingLayout.addView(loading_bg, loading_bgParams);
		
		
		TextView loadingStr = new TextView(activity);
		// The id lets the spinner be placed LEFT_OF this text.
		loadingStr.setId(0x00000501);
		loadingStr.setText(msg);
		loadingStr.setTextColor(0xFFFFFFFF);
		loadingStr.setTextSize(12);
		loadingStr.setGravity(Gravity.CENTER);
		loadingStr.setTypeface(null, Typeface.BOLD);
		RelativeLayout.LayoutParams loadingStrParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		loadingStrParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingLayout.addView(loadingStr, loadingStrParams);
		
		ProgressBar spinner = new ProgressBar(activity);
		// Both sides use HRate, so the spinner stays square even when the two rates differ.
		RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams((int)(45*HRate), (int)(45*HRate));
		spinnerParams.addRule(RelativeLayout.LEFT_OF, loadingStr.getId());
		spinnerParams.addRule(RelativeLayout.CENTER_VERTICAL);
		spinnerParams.setMargins(0, 0, (int)(10*WRate), 0);
		spinner.setIndeterminate(true);
		loadingLayout.addView(spinner, spinnerParams);
		
		loadingLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// 攔截點擊，避免穿透到下層畫面
			}
		});
		
		// The returned view is already showing; the caller still has to call dismiss to take it
		// off the window.
		return loadingLayout ;
		
	}
	
	/**
	 * This is a reference to the WindowManager that allows
	 * us to remove the screen overlay once  the asynchronous
	 * task is completed.
	 * 
	 */
	private WindowManager windowManager;
	
	/**
	 * This method should be called after the secondary task has been executed and
	 * the screen overlay no longer need to be displayed.
	 */
	public void dismiss() {
		// windowManager stays null until the first addView, so calling dismiss before that does
		// nothing.
		if (windowManager != null) {
			windowManager.removeView(loadingLayout);
		}
	}
}
