/*
 * Logs a user in through the Facebook SDK, then loads their profile and two friend lists with
 * Graph requests, and reports one result to a listener. The data goes into shared singletons: the
 * user into FacebookProfile and BundleFBUser, and the friends into FacebookFriendsList. The
 * inviteMode field holds the Graph path of the current friend request and also decides which list
 * each parsed entry joins, so it is set before each request. Results travel as FacebookResult
 * codes through loginHandler, which calls the listener.
 */
package com.drarilio.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lorbemex.login.BundleFBUser;
import com.lorbemex.login.CONST;
import com.lorbemex.login.Utilities;
import com.lorbemex.util.CustomProgressDialog;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the login flow as a chain: login, then the user's profile, then invitable friends, then
 * friends. Each stage starts the next one from its callback, and every path ends in exactly one
 * loginCompletely call.
 */
public class FacebookLoginProcess {
	private Activity activity;
	private CallbackManager callbackManager;
	private CustomProgressDialog dialog;
	private FacebookOncompleteListener loginOncompleteListener; 
	private String token;
	/**
	 * Holds the entry being parsed; a new profile is made for each friend entry, so entries
	 * already added are not overwritten.
	 */
	private FacebookProfile friendProfile;
	private FacebookProfile userProfile = null;
	private FacebookFriendsList facebookFriendList;
	/**
	 * Holds either "/me/invitable_friends" or "/me/friends". It is the path of the next friend
	 * request and picks the list that the parsed entries are added to.
	 */
	private String inviteMode;
	/**
	 * The no-argument Handler is bound to the looper of the thread that builds this object, so
	 * listener calls run on that thread. Codes that are not listed are ignored, and the listener
	 * is checked for null on every branch.
	 */
	private Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FacebookResult.LOGIN_SUCCESS:
				Bundle bundle = new Bundle();
				// Success hands the listener the shared BundleFBUser, filled by executeProfile,
				// under the key "fbuser".
				bundle.putSerializable("fbuser", BundleFBUser.getInstance());
				
				if(loginOncompleteListener != null){
					loginOncompleteListener.onSuccess(bundle);
				}
				break;
			case FacebookResult.LOGIN_FAILED:
				if(loginOncompleteListener != null){
					loginOncompleteListener.onFail();
				}
				break;
			case FacebookResult.LOGIN_EXCEPTION:
				if(loginOncompleteListener != null){
					// No exception object reaches the listener; it receives null.
					loginOncompleteListener.onException(null);
				}
				break;
			case FacebookResult.LOGIN_CANCEL:
				if(loginOncompleteListener != null){
					loginOncompleteListener.onCancel();
				}
				break;
			}
		}
	};
	
	public FacebookLoginProcess(Activity activity, CallbackManager callbackManager, FacebookOncompleteListener loginOncompleteListener){
		this.activity = activity;
		this.callbackManager = callbackManager;
		this.loginOncompleteListener = loginOncompleteListener;
	}

	/**
	 * Starts the SDK, registers FBCallback on callbackManager, then asks for three read
	 * permissions. The login result only reaches FBCallback if the activity forwards its activity
	 * results to callbackManager.
	 */
	public void executeLogin(){
		FacebookSdk.sdkInitialize(activity.getApplicationContext());
        
		LoginManager loginManager = LoginManager.getInstance();
		loginManager.registerCallback(callbackManager, new FBCallback());
		loginManager.logInWithReadPermissions(activity, 
				Arrays.asList("public_profile", "user_friends", "email"));
	}
	
	/**
	 * The dialog is reused across logins and cannot be cancelled; only loginCompletely dismisses
	 * it.
	 */
	private void processLoginResult(AccessToken accessToken){
		if(dialog == null){
			dialog = new CustomProgressDialog(activity,
					Utilities.getStyleID(activity,
							"CommProgressDialog"));
			dialog.setCancelable(false);
		}
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
		// The dialog stays up through all three Graph stages until loginCompletely.
		executeProfile(accessToken);
	}
	
    private void executeProfile(final AccessToken accessToken){
    	 GraphRequest request = GraphRequest.newMeRequest(
                 accessToken, new GraphRequest.GraphJSONObjectCallback() {
             @Override
             public void onCompleted(
            		 JSONObject object, GraphResponse response) {
                 if(CONST.DEBUG){
                	 Log.d(toString(), "Friend's list response : " + response);
                 }
                 
                 FacebookRequestError error = response.getError();

                 if (error == null) {
			 		 try {
			 			// optString gives "" for a missing id or name instead of throwing.
			 			String id 	= object.optString("id");
			 			String facebookName = object.optString("name");
			 			
			 			// Writes into the shared profile, so FacebookProcess.getUserProfile
			 			// returns this user after login.
			 			userProfile = FacebookProfile.getInstance();
			 			userProfile.setUserIdentifier(object.optString("id"));
			 			userProfile.setUserName(object.optString("name"));
						// getJSONObject throws when "picture" or "data" is missing, which ends the
						// flow with LOGIN_EXCEPTION.
						String pictureUrl = object
								.getJSONObject("picture")
								.getJSONObject("data")
								.optString("url");
						userProfile.setPictureUrl(pictureUrl);
			 			
						/*
						 * Keep user profile
						 */
						BundleFBUser.getInstance().setUserName(facebookName);
						BundleFBUser.getInstance().setUserID(id);
						BundleFBUser.getInstance().setUserExtra(object);
						
						
						 // The mode is set before the request so that its entries go to the
						 // invitable list. The SDK's current token is used here, not the
						 // parameter.
						 inviteMode = "/me/invitable_friends";
			    		 executeInvitableFriendList(AccessToken.getCurrentAccessToken());
                	} catch (JSONException e) {
                		Log.e(toString(), "JSONException From user's profile: " + e.toString());
                		e.printStackTrace();
                		loginCompletely(FacebookResult.LOGIN_EXCEPTION);
					}
                 }else{
                	 loginCompletely(FacebookResult.LOGIN_EXCEPTION);
                 }
             }
         });
         Bundle parameters = new Bundle();
         // Email and birthday are requested too; they reach the caller only inside the JSON stored
         // as the user extra.
         parameters.putString("fields", "id , name , picture , email , birthday");
         request.setParameters(parameters);
         request.executeAsync();
    }
	
    private void executeInvitableFriendList(final AccessToken accessToken){
        GraphRequest request = GraphRequest.newGraphPathRequest(accessToken, 
	                inviteMode,
	                new GraphRequest.Callback() {
	    @Override
	    public void onCompleted(GraphResponse response) {
	        if(CONST.DEBUG){
	       	 Log.d(toString(), "Friend's list response : " + response);
	        }
	        
	        FacebookRequestError error = response.getError();
	        if (error == null) {
	        	// Both lists are cleared once here and not in the next stage. The next stage
	        	// appends to the same instance, so a repeated login does not duplicate entries.
	        	facebookFriendList = FacebookFriendsList.getInstance();
	        	facebookFriendList.clear();
	        	try{
	        		JSONArray friendList = response
	                        .getJSONObject()
	                        .getJSONArray("data");
	        		// One entry without picture.data throws and stops the whole stage, and the
	        		// entries added before it stay in the list.
	        		for (int i = 0; i < friendList.length(); i++) {
	    				JSONObject obj = friendList.getJSONObject(i);
	    			
	    				friendProfile = new FacebookProfile();
	    				friendProfile.setUserIdentifier(obj.optString("id"));
	    				friendProfile.setUserName(obj.optString("name"));
	    				String pictureUrl = obj
						.getJSONObject("picture")
						.getJSONObject("data")
						.optString("url");
	    				friendProfile.setPictureUrl(pictureUrl);
	    				if(inviteMode.equalsIgnoreCase("/me/invitable_friends")){
	    					facebookFriendList.addInvitableFriendToList(friendProfile);
	    				}else if(inviteMode.equalsIgnoreCase("/me/friends")){
	    					facebookFriendList.addInvitedFriendToList(friendProfile);
	    				}
	    				
	    			}
	        		
	        		// The mode switches before the next request, so that stage's entries go to the
	        		// invited list.
	        		inviteMode = "/me/friends";
		    		executeInvitedFriendList(AccessToken.getCurrentAccessToken());
	        	}catch(JSONException e){
	        		Log.e(toString(), "JSONException From friend's list : " + e.toString());
	        		e.printStackTrace();
	        		loginCompletely(FacebookResult.LOGIN_EXCEPTION);
	        	}
	        }else{
	        	loginCompletely(FacebookResult.LOGIN_EXCEPTION);
	        }
	    }
	            });
	            Bundle parameters = new Bundle();
	            parameters.putString("fields", "id , name , picture");
	            // Only this first page of up to 1000 entries is read; later pages are not
	            // requested.
	            parameters.putString("limit", "1000");
	            request.setParameters(parameters);
	            request.executeAsync();
    }

    /**
     * Final stage. It depends on facebookFriendList having been set and cleared by the invitable
     * stage, and it appends /me/friends entries.
     */
    private void executeInvitedFriendList(final AccessToken accessToken){
        GraphRequest request = GraphRequest.newGraphPathRequest(
        		accessToken,
	            inviteMode,
	            new GraphRequest.Callback() {
			    	@Override
			        public void onCompleted(GraphResponse response) {
				    	if(CONST.DEBUG){
				    		Log.d(toString(), "Friend's list response : " + response);
				    	}
			        	FacebookRequestError error = response.getError();
				    	// The try covers both the error check and the parsing, so either one leads
				    	// to exactly one loginCompletely call.
				    	try{
				            if (error == null) {
					   		    JSONArray friendList = response
				               .getJSONObject()
				               .getJSONArray("data");
					       	      		
				        		for (int i = 0; i < friendList.length(); i++) {
				    				JSONObject obj = friendList.getJSONObject(i);
				    			
				    				friendProfile = new FacebookProfile();
				    				friendProfile.setUserIdentifier(obj.optString("id"));
				    				friendProfile.setUserName(obj.optString("name"));
				    				String pictureUrl = obj
										.getJSONObject("picture")
										.getJSONObject("data")
										.optString("url");
				    				friendProfile.setPictureUrl(pictureUrl);
				    				if(inviteMode.equalsIgnoreCase("/me/invitable_friends")){
				    					facebookFriendList.addInvitableFriendToList(friendProfile);
				    				}else if(inviteMode.equalsIgnoreCase("/me/friends")){
				    					facebookFriendList.addInvitedFriendToList(friendProfile);
				    				}
				    			}
			        		
			        		// LOGIN_SUCCESS is sent only here, after the profile and both friend
			        		// requests have succeeded.
			        		loginCompletely(FacebookResult.LOGIN_SUCCESS);
				           }else{
				        	   loginCompletely(FacebookResult.LOGIN_EXCEPTION);
				           }
				    	}catch(JSONException e){
			        		Log.e(toString(), "JSONException From friend's list : " + e.toString());
			        		e.printStackTrace();
			        		loginCompletely(FacebookResult.LOGIN_EXCEPTION);
			        	}
			        }
			    });
	    	
	    	Bundle parameters = new Bundle();
	        parameters.putString("fields", "id , name , picture");
	            parameters.putString("limit", "1000");
	            request.setParameters(parameters);
	            request.executeAsync();
    }
	
	private class FBCallback implements FacebookCallback<LoginResult>{

		@Override
		public void onSuccess(LoginResult result) {
			Log.i(toString(), "Login Success:" + result);
			processLoginResult(result.getAccessToken());
		}

		@Override
		public void onCancel() {
			Log.i(toString(), "Login Cancel");
			loginCompletely(FacebookResult.LOGIN_CANCEL);
		}

		@Override
		public void onError(FacebookException error) {
			Log.e(toString(), "Login Error:" + error.toString());
			// logOut clears the SDK's current token, so after a failed login
			// FacebookProcess.isLoginFacebook reports false.
			if(LoginManager.getInstance() != null){
				LoginManager.getInstance().logOut();
			}
			loginCompletely(FacebookResult.LOGIN_FAILED);
		}
	}
	
	/**
	 * Dismisses the dialog, if it is showing, before posting the code. On cancel the dialog was
	 * never shown. The listener runs later, when the handler receives the message.
	 */
	private void loginCompletely(int loginResult){
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
		loginHandler.sendEmptyMessage(loginResult);
	}
}
