/*
 * Single entry point for the Facebook features. It checks for a current access token, then hands
 * work to the login, share, photo and invite helpers, and returns the shared profile and
 * friend-list instances that login fills. When no token exists, the share, photo and invite calls
 * only log an error and never call the listener. The two getters still return their shared
 * instances, which may hold empty values or data from an earlier login.
 */
package com.drarilio.facebook;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;

import java.util.ArrayList;

public class FacebookProcess {
	private FacebookLoginProcess facebookLoginProcess;
	private FacebookPublishPhoto photoPublish; 
	private FacebookShareContent facebookShare;
	
	static FacebookProcess instance;
	
	public static FacebookProcess getInstance(){
		if(instance == null){
			instance = new FacebookProcess();
		}
		return instance;
	}
	
	/**
	 * The SDK is started first if needed, because the current token comes from SDK state. The
	 * result is true whenever a token object exists.
	 */
	public boolean isLoginFacebook(Activity activity){
		if(!FacebookSdk.isInitialized()){
			FacebookSdk.sdkInitialize(activity);
		}
		return AccessToken.getCurrentAccessToken() != null;
	}

	/**
	 * Login Facebook
	 */
	public void loginFacebook(Activity activity, CallbackManager callbackManager, 
			FacebookOncompleteListener loginFacebookOncompleteListener){
		// Each call builds a new login process and replaces the reference to the previous one.
		facebookLoginProcess = new FacebookLoginProcess(activity, callbackManager, 
				loginFacebookOncompleteListener);
		facebookLoginProcess.executeLogin();
	}
	
	/**
	 * Looks up the Facebook app's package name. NameNotFoundException means it is not installed,
	 * which returns false and writes an error log.
	 */
	public boolean isInstallFacebookApp(Activity activity){
		 boolean isInstall = false;
		 PackageManager pm = activity.getPackageManager();
		 
		 try{
			 pm.getPackageInfo("com.facebook.katana", 0);
			 isInstall = true;
		 }catch (PackageManager.NameNotFoundException exception) {
			 Log.e(toString(), "NameNotFoundException : " + exception.toString());
		 }
		 
		 return isInstall;
	}
	
	/**
	 * get user profile
	 * @return FacebookProfile
	 */
	public FacebookProfile getUserProfile(Activity activity){
		// Without a login this still returns the shared profile, whose fields are "" or left over
		// from an earlier login.
		if(!isLoginFacebook(activity)){
			Log.e(toString(), "Call the method without login facebook");
		}
		return FacebookProfile.getInstance();
	}
	
	/**
	 * Share Content 
	 */
	public void shareContent(Activity activity, String title, 
			String subTitle, String content, String linkUrl, String pictureUrl, 
			String[] idList, CallbackManager callbackManager, FacebookOncompleteListener facebookOncompleteListener){
		if(!isLoginFacebook(activity)){
			Log.e(toString(), "Call the method without login facebook");
		}else{
			// A new helper each time, bound to the screen that shares now.
			facebookShare = new FacebookShareContent(activity);
			ArrayList<String> facebookFriendList = new ArrayList<String>();
			// Copies the id array into a list for the share helper.
			for(int i = 0; i < idList.length; i++){
				facebookFriendList.add(idList[i]);
			}
			facebookShare.shareContent(title, subTitle, content, linkUrl, 
					pictureUrl, facebookFriendList, callbackManager, facebookOncompleteListener);
		}
	}
	
	/**
	 * Post image to wall
	 */
	public void postPhoto(Activity activity, Bitmap bitmap, CallbackManager callbackManager, 
			FacebookOncompleteListener facebookOncompleteListener){
		if(!isLoginFacebook(activity)){
			Log.e(toString(), "Call the method without login facebook");
		}else{
			// A new helper each time, bound to the screen that posts now.
			photoPublish = new FacebookPublishPhoto(activity);
			photoPublish.postPhoto(bitmap, callbackManager, facebookOncompleteListener);
		}
	}
	
	/**
	 * getFriendList
	 * @return FacebookFriendList
	 */
	public FacebookFriendsList getFriendList(Activity activity){
		// Without a login this still returns the shared lists, which may be empty or hold results
		// from an earlier login.
		if(!isLoginFacebook(activity)){
			Log.e(toString(), "Call the method without login facebook");
		}
		return FacebookFriendsList.getInstance();
	}
	
	/**
	 * Send invitation
	 */
	public void sendInvitation(Activity activity, ArrayList<String> friendList,
			String message, CallbackManager callbackManager, FacebookOncompleteListener facebookOncompleteListener){
		// If not logged in, nothing is sent and the listener is not called.
		if(!isLoginFacebook(activity)){
			Log.e(toString(), "Call the method without login facebook");
		}else{
			FacebookInviteFriend.inviteFriends(activity, friendList, message, callbackManager, facebookOncompleteListener);
		}
	}
}
