/*
 * Receives the outcome of each Facebook flow; the success data and the exception may be null.
 */
package com.drarilio.facebook;

import android.os.Bundle;

import com.facebook.FacebookException;

public interface FacebookOncompleteListener {
	public void onSuccess(Bundle data);
	public void onFail();
	public void onException(FacebookException e);
	public void onCancel();
}
