/*
 * Holds the id, name and picture URL of one Facebook user. The shared instance is the logged-in
 * user, and friends are stored as separate new instances. All three fields start as "".
 */
package com.drarilio.facebook;

public class FacebookProfile {
	private static FacebookProfile instance;

	private String userName="";
	private String userIdentifier="";
	private String userPictureUrl="";
	private StringBuilder strProfile;
	
	public static FacebookProfile getInstance(){
		if(instance == null){
			instance = new FacebookProfile();
		}
		return instance;
	}
	
	public void setUserIdentifier(String userIdentifier){
		this.userIdentifier = userIdentifier;
	}
	
	public String getUserIdentifier(){
		return this.userIdentifier;
	}
	
	public void setUserName(String userName){
		this.userName = userName;
	}
	
	public String getUserName(){
		return this.userName;
	}
	
	public void setPictureUrl(String pictureUrl){
		this.userPictureUrl = pictureUrl;
	}
	
	public String getPictureUrl(){
		return this.userPictureUrl;
	}
	
	/**
	 * Resets the fields to the same "" values a new instance starts with.
	 */
	public void clearProfile(){
		this.userPictureUrl = "";
		this.userName = "";
		this.userIdentifier = "";
	}
	
	/**
	 * Joins the three fields with "|". For example, id 1, name Ann and URL u give "1|Ann|u", and a
	 * blank profile gives "||". The builder is emptied first, so earlier calls do not leak into
	 * the result.
	 */
	public String getStringFormatProfile(){
		if(strProfile == null){
			strProfile = new StringBuilder();
		}else{
			strProfile.delete(0, strProfile.length());
		}
		strProfile.append(userIdentifier);
		strProfile.append("|");
		strProfile.append(userName);
		strProfile.append("|");
		strProfile.append(userPictureUrl);
		
		return strProfile.toString();
	}
}
