/*
 * Stand-in for the Facebook SDK's game request dialog (share service): showing a request sends it
 * to its recipients at once and reports success to the registered callback on the main thread;
 * the request shown last is kept.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.UUID;

public class GameRequestDialog {
	/** The request shown last. */
	public static volatile GameRequestContent lastShown;

	public static class Result {
		private final String requestId;
		private final String to;

		Result(String requestId, String to) {
			this.requestId = requestId;
			this.to = to;
		}

		public String getRequestId() {
			return requestId;
		}

		public String getTo() {
			return to;
		}
	}

	private FacebookCallback<Result> callback;

	public GameRequestDialog(Activity activity) {
	}

	public static boolean canShow() {
		return true;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		this.callback = callback;
	}

	/**
	 * Unlike the SDK, no user choice comes in, so onCancel is never called here.
	 */
	public void show(final GameRequestContent content) {
		lastShown = content;
		final FacebookCallback<Result> target = callback;
		if (target != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					target.onSuccess(new Result(UUID.randomUUID().toString(), content.getTo()));
				}
			});
		}
	}
}
