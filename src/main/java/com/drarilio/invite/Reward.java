/*
 * Keeps the reward number as text. getRewardNo parses it and throws NumberFormatException when it
 * is unset or not numeric.
 */
package com.drarilio.invite;

public class Reward {

	private String rewardNo;

	public void setRewardNo(String rewardNo) {
		this.rewardNo = rewardNo;
	}

	public int getRewardNo() {
		return Integer.parseInt(this.rewardNo);
	}

}
