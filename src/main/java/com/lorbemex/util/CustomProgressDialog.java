package com.lorbemex.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog drawn with the SDK's "CommProgressDialog" style.
 */
public class CustomProgressDialog extends ProgressDialog {

	/**
	 * theme is the style resource; nothing else differs from ProgressDialog.
	 */
	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}
}
