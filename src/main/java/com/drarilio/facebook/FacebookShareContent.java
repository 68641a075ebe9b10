/*
 * Shares a link to Facebook through the SDK's share dialog and reports the outcome to a
 * FacebookOncompleteListener. shareContent first checks whether the dialog can show link content.
 * If it can, it builds the content, registers a callback on the caller's CallbackManager that
 * passes success, error and cancel on to the listener, and shows the dialog. If it cannot, it
 * reports onFail and shows a toast instead.
 */
package com.drarilio.facebook;

import android.app.Activity;
import android.net.Uri;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;

public class FacebookShareContent {
    private Activity activity;

    public FacebookShareContent(Activity activity) {
        this.activity = activity;
    }

    /**
     * The activity result must reach callbackManager for the registered callback to fire. Success
     * passes null to the listener, so no share result reaches it.
     */
    public void shareContent(String title, String subTitle, String content, String linkURL, String picturePath, ArrayList<String> idList, CallbackManager callbackManager, final FacebookOncompleteListener facebookOncompleteListener) {
        if(ShareDialog.canShow(ShareLinkContent.class)) {
            // Share Dialog
            ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentTitle(title).setContentDescription(content).setContentUrl(Uri.parse(linkURL)).setImageUrl(Uri.parse(picturePath)).setPeopleIds(idList).build();
            ShareDialog shareDialog = new ShareDialog(activity);
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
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
            shareDialog.show(linkContent);
        }
        else {
            // When the dialog cannot show, the listener hears onFail before the toast appears, and
            // no callback is registered.
            facebookOncompleteListener.onFail();
            Toast.makeText(activity, "Please install or update Facebook App!", Toast.LENGTH_LONG).show();
        }
    }
}
