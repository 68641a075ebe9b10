/*
 * Starts InvitationPage from the given activity, passing the invite message, game account and
 * app_id as intent extras.
 */
package com.drarilio.invite;

import android.app.Activity;
import android.content.Intent;

public class ShowInvitationPage{


	 /**
	  * Static, so it outlives the object that set it, and each new ShowInvitationPage overwrites
	  * it.
	  */
	 static InvitationOnCompeleteListener   getRewardOnCompleteListener;

	 public ShowInvitationPage(Activity activity, String inviteMessage,String gameAccount,String app_id,InvitationOnCompeleteListener getRewardOnCompleteListener) {
		 ShowInvitationPage.getRewardOnCompleteListener = getRewardOnCompleteListener;
		 Intent intent = new Intent();   
		 intent.setClass(activity, InvitationPage.class);		 
		 intent.putExtra("inviteMessage",inviteMessage);  
		 intent.putExtra("gameAccount",gameAccount);  
		 intent.putExtra("app_id",app_id);  
		 activity.startActivity(intent);  
		}

}
