/*
 * Stand-in for the Facebook SDK's share dialog (share service): showing content shares it at once
 * and reports success to the registered callback on the main thread, or an error when the
 * dialog's activity is gone; the content shown last is kept.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.UUID;

public class ShareDialog {
	/** The content shown last. */
	public static volatile ShareContent lastShown;

	private final Activity activity;
	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public static boolean canShow(Class<? extends ShareContent> contentType) {
		return true;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		this.callback = callback;
	}

	/**
	 * Unlike the SDK, where the user can close the dialog, onCancel is never called here.
	 */
	public void show(ShareContent content) {
		lastShown = content;
		final FacebookCallback<Sharer.Result> target = callback;
		final boolean gone = activity.isFinishing() || activity.isDestroyed();
		if (target != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (gone) {
						target.onError(new FacebookException("The dialog's activity is gone."));
					} else {
						target.onSuccess(new Sharer.Result(UUID.randomUUID().toString()));
					}
				}
			});
		}
	}
}
