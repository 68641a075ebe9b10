/*
 * Builds a one-button message dialog from a layout resource and sizes it for the current screen.
 * Callers set the message and optionally a click listener, then call build, which creates the
 * Dialog and wraps it in a MessageDialog whose show and dismiss control it. The wrapper is an
 * inner class, so it reads the builder's isBuild flag and clears the builder's listener on
 * dismiss.
 */
package com.lorbemex.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbemex.login.Utilities;

public class MessageDialogBuilder {

	private Activity activity;
	private String message;
	private View.OnClickListener onClickListener = null;
	private boolean isBuild = false;
	
	
	public MessageDialogBuilder(Activity activity){
		this.activity = activity;
	}
	
	public MessageDialogBuilder setMessage(String message){
		this.message = message;
		return this;
	}
	
	public MessageDialogBuilder setOnclickListener(View.OnClickListener onClickListener){
		this.onClickListener = onClickListener;
		return this;
	}
	
	public MessageDialog build(){

		DisplayMetrics myDisplayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(myDisplayMetrics);
		float WRate, HRate;
		// Sizes are designed for a 1920x1080 screen in whichever orientation it is held. On a
		// 1280x720 landscape screen both rates are 0.667, so the panel below becomes 533x373
		// pixels.
		if (myDisplayMetrics.widthPixels > myDisplayMetrics.heightPixels) {
			WRate = (float)myDisplayMetrics.widthPixels/1920;
			HRate = (float)myDisplayMetrics.heightPixels/1080;
		} else {
			WRate = (float)myDisplayMetrics.widthPixels/1080;
			HRate = (float)myDisplayMetrics.heightPixels/1920;
		}
		
		final Dialog dialog = new Dialog(activity, Utilities.getStyleID(activity,"MyDialog"));
		dialog.setContentView(Utilities.getLayoutID(activity,"pwd_dialog_layout"));
		RelativeLayout dialog_c = (RelativeLayout)dialog.findViewById(Utilities.getItemID(activity,"mainLayout"));
		dialog_c.setBackgroundResource(Utilities.getDrawableID(activity,"ujet_dialog_bg"));
		dialog_c.getLayoutParams().width  = (int) (800*WRate);
		dialog_c.getLayoutParams().height = (int) (560*HRate);
		dialog_c.setBackgroundResource(Utilities.getDrawableID(activity,"drarilio_result_bg"));
		dialog.setCanceledOnTouchOutside(false);
		
		TextView errorMsg = new TextView(activity);
		errorMsg.setText(this.message);
		// The button below is placed under this text through RelativeLayout.BELOW, which needs the
		// text view to carry an id.
		errorMsg.setId(513);
		errorMsg.setSingleLine(false);
		errorMsg.setTextColor(Color.BLACK);
		errorMsg.setShadowLayer(2f, 2f, 2f, 0x9F9D9D9D);
		errorMsg.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams errorMsgParams = 
				new RelativeLayout.LayoutParams((int) (720*WRate), (int) (389*HRate));
		errorMsgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		errorMsgParams.setMargins(0, (int)(20*HRate), 0, 0);
		dialog_c.addView(errorMsg, errorMsgParams);
		
		RelativeLayout enterLayout =  new RelativeLayout(activity);
		enterLayout.setId(514);
		enterLayout.setBackgroundResource(Utilities.getDrawableID(activity,"drarilio_alert_dialog_button"));
		RelativeLayout.LayoutParams enterLayoutParams = 
				new RelativeLayout.LayoutParams((int) (656*WRate), (int) (106*HRate));
		enterLayoutParams.addRule(RelativeLayout.BELOW,errorMsg.getId());
		enterLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		enterLayoutParams.setMargins(0, (int)(10*HRate), 0, 0);
		dialog_c.addView(enterLayout, enterLayoutParams);
		
		// Without a caller listener the button only dismisses the dialog. A supplied listener
		// replaces that behaviour, so closing the dialog is then up to the caller through
		// MessageDialog.dismiss.
		if(this.onClickListener != null){
			enterLayout.setOnClickListener(onClickListener);
		}else{
			enterLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		MessageDialog messageDialog = new MessageDialog();
		messageDialog.setDialog(dialog);
		this.isBuild = true;
		return messageDialog; 
	}
	
	
	public class MessageDialog{
		private Dialog dialog;
		private void setDialog(Dialog dialog){
			this.dialog = dialog;
		}
		
		public MessageDialog show(){
			// A wrapper returned from build always finds isBuild true, because build sets it and
			// nothing resets it; show does nothing while the dialog is already visible.
			if(isBuild){
				if(dialog != null && !dialog.isShowing()){
					dialog.show();
				}
			}else{
				Log.e("MessageDialog","You should build dialog before showing dialog"); 
			}
			return this;
		}
		
		public void dismiss(){
			if(dialog != null){
				if(dialog.isShowing()){
					dialog.dismiss();
				}
			}
			// The listener was already attached to the button in build, so clearing it here only
			// affects a later build on the same builder.
			onClickListener = null;
		}
	}
}
