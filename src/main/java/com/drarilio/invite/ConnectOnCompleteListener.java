package com.drarilio.invite;

public interface ConnectOnCompleteListener {

	public void showError(String errorCode, String errorMessage);

	public void getRewardRecord( int sendFirst, String getRewardNo);

	public void getSendingRecord(int type, int followNumber, String inveteNames);

	public void getInviteFriendSetting(InviteBundle invietSetting,int errorCode, String errorMessage);
	
}
