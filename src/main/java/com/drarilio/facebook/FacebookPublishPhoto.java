/*
 * Shares one bitmap through the Facebook share dialog and passes the result to a
 * FacebookOncompleteListener. If photo sharing cannot be shown, the listener gets onFail and the
 * user sees a toast instead.
 */
package com.drarilio.facebook;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

public class FacebookPublishPhoto {
	private Activity activity;
	
	public FacebookPublishPhoto(Activity activity){
		this.activity = activity;
	}
	
	public void postPhoto(Bitmap bitmap, CallbackManager callbackManager, 
			final FacebookOncompleteListener facebookOncompleteListener){
		// Checks support for photo content in particular. When it is not supported, no content is
		// built.
		if(ShareDialog.canShow(SharePhotoContent.class)){
			SharePhoto photo = new SharePhoto.Builder()
				.setBitmap(bitmap)
				.build();
			SharePhotoContent content = new SharePhotoContent.Builder()
				.addPhoto(photo)
				.build();
			ShareDialog shareDialog = new ShareDialog(activity);
			// Results arrive through callbackManager, so the activity must forward its activity
			// results to the same manager.
			shareDialog.registerCallback(callbackManager, 
					new FacebookCallback<Sharer.Result>() {
						@Override
						public void onSuccess(Sharer.Result result) {
							// The share result is not passed on; the listener gets a null bundle.
							facebookOncompleteListener.onSuccess(null);
						}

						@Override
						public void onError(FacebookException error) {
							facebookOncompleteListener.onException(error);
								}

						@Override
						public void onCancel() {
							facebookOncompleteListener.onCancel();
						}
			});
			shareDialog.show(content);
		}else{
			facebookOncompleteListener.onFail();
			Toast.makeText(activity, "Please install Facebook App!", Toast.LENGTH_LONG).show();
		}
	}
}
