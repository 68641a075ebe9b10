/*
 * Keeps two lists of friend profiles, invitable friends and current friends, in a shared instance
 * made on first use, and can turn either list into one string. The login flow fills both lists,
 * and callers read them as live lists or as that string.
 */
package com.drarilio.facebook;

import java.util.ArrayList;

public class FacebookFriendsList {
	private static FacebookFriendsList instance;
	
	private StringBuilder strFriendList;
	private ArrayList<FacebookProfile> facebookInvitableFriendList;
	private ArrayList<FacebookProfile> facebookInvitedFriendList;
	
	/**
	 * Not created until the first call. The constructor is public, so separate instances can still
	 * be made beside this shared one.
	 */
	public static FacebookFriendsList getInstance(){
		if(instance == null){
			instance = new FacebookFriendsList();
		}
		return instance;
	}
	
	public FacebookFriendsList(){
		if(facebookInvitableFriendList == null){
			facebookInvitableFriendList = new ArrayList<FacebookProfile>();
		}
		if(facebookInvitedFriendList == null){
			facebookInvitedFriendList = new ArrayList<FacebookProfile>();
		}
	}
	
	public void addInvitableFriendToList(FacebookProfile friendProfile){
		facebookInvitableFriendList.add(friendProfile);
	}
	
	public void addInvitedFriendToList(FacebookProfile friendProfile){
		facebookInvitedFriendList.add(friendProfile);
	}
	
	/**
	 * Returns the stored list itself, not a copy, so a caller's changes show up in the shared
	 * instance.
	 */
	public ArrayList<FacebookProfile> getInvitableFriendList(){
		return facebookInvitableFriendList;
	}
	
	public ArrayList<FacebookProfile> getInvitedFriendList(){
		return facebookInvitedFriendList;
	}
	
	public String getStringFormatInvitableFriendList(){
		return getStringFormat(facebookInvitableFriendList);
	}
	
	public String getStringFormatInvitedFriendList(){
		return getStringFormat(facebookInvitedFriendList);
	}
	
	/**
	 * Builds three sections, ids, names and picture URLs, each ending with a comma, joined by "|".
	 * For example, friends (1, Ann, p) and (2, Bo, q) give "1,2,|Ann,Bo,|p,q,", and an empty list
	 * gives "||". The strFriendList builder is emptied before each use, so the call returns only
	 * this call's text.
	 */
	private String getStringFormat(ArrayList<FacebookProfile> friendList){
		StringBuilder identifierBuilder = new StringBuilder();
		StringBuilder userNameBuilder = new StringBuilder();
		StringBuilder pictureBuilder = new StringBuilder();
		if(strFriendList == null){
			strFriendList = new StringBuilder();
		}else{
			strFriendList.delete(0, strFriendList.length());
		}
		
		for(int i = 0; i < friendList.size(); i++){
			FacebookProfile facebookProfile = friendList.get(i);
			identifierBuilder.append(facebookProfile.getUserIdentifier());
			identifierBuilder.append(",");
			userNameBuilder.append(facebookProfile.getUserName());
			userNameBuilder.append(",");
			pictureBuilder.append(facebookProfile.getPictureUrl());
			pictureBuilder.append(",");
		}
		
		strFriendList.append(identifierBuilder);
		strFriendList.append("|");
		strFriendList.append(userNameBuilder);
		strFriendList.append("|");
		strFriendList.append(pictureBuilder);
		
		return strFriendList.toString();
	}
	
	/**
	 * Empties both lists in place, so lists that callers got earlier from the getters also become
	 * empty.
	 */
	public void clear(){
		if(facebookInvitableFriendList != null){
			facebookInvitableFriendList.clear();
		}
		
		if(facebookInvitedFriendList != null){
			facebookInvitedFriendList.clear();
		}
	}
}
