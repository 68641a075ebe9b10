/*
 * Callbacks for invitation requests: one reports an error message with its key, and the others
 * deliver reward, sending and setting results with a result code and message.
 */
package com.drarilio.invite;

public interface ConnectOnCompleteListener {

	public void showError(String errorMessage, String key);

	public void getRewardRecord(int resultCode, String resultMessage);

	public void getSendingRecord(int inviteCount, int resultCode, String resultMessage);

	public void getInviteFriendSetting(InviteBundle inviteSetting, int resultCode, String resultMessage);
	
}
