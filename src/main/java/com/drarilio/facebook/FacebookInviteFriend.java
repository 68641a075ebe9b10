/*
 * Opens the game-request dialog for a set of friend ids with a message, and passes its success,
 * cancel or error result to a FacebookOncompleteListener. If the dialog cannot be shown, the
 * listener gets onFail and the user sees a toast.
 */
package com.drarilio.facebook;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.lorbemex.login.CONST;

import java.util.List;

public class FacebookInviteFriend {
	
	public static void inviteFriends(Activity activity, List<String> inviteFriendIDList, 
			String inviteMessage, CallbackManager callbackManager, final FacebookOncompleteListener facebookOncompleteListener){
		if(CONST.DEBUG){
			Log.d("SendRequestToFriend.inviteFriends", 
					"inviteFriendIDList : " + inviteFriendIDList);
		}
		
		// Joins the ids with a trailing comma; for example ["1","2"] becomes "1,2,", and a null
		// list becomes an empty recipient string.
		String strInviteFriendList = "";
		if(inviteFriendIDList != null){
			for(int i = 0; i < inviteFriendIDList.size(); i++){
				strInviteFriendList = strInviteFriendList + inviteFriendIDList.get(i) + ",";
			}
		}
		
		// A null message is replaced with a default text.
		if(inviteMessage == null){
			inviteMessage = "join the game and play with me";
		}
		// When the dialog cannot be shown, no request is built, and only onFail runs.
		if (GameRequestDialog.canShow()) {
			GameRequestContent content = new GameRequestContent.Builder()
	        .setMessage(inviteMessage)
	    	.setTo(strInviteFriendList)
	        .build();

			GameRequestDialog requestDialog = new GameRequestDialog(activity);

			// Results come back through callbackManager, so they only arrive if the activity hands
			// its activity results to that same manager.
			requestDialog.registerCallback(callbackManager,
			new FacebookCallback<GameRequestDialog.Result>() {
			public void onSuccess(GameRequestDialog.Result result) {
				// The dialog's result is not passed on; the listener gets a null bundle.
				facebookOncompleteListener.onSuccess(null);
			}
			
			public void onCancel() {
				facebookOncompleteListener.onCancel();
			}
			
			public void onError(FacebookException error) {
				facebookOncompleteListener.onException(error);
			}
			});
			
			requestDialog.show(content);
		}else{
			facebookOncompleteListener.onFail();
			Toast.makeText(activity, "Please install Facebook App!", Toast.LENGTH_LONG).show();
		}
	}
}
