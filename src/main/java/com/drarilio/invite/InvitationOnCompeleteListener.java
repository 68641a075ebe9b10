/*
 * Receives each reward obtained and, when the page closes, the reward list.
 */
package com.drarilio.invite;

import java.util.ArrayList;

public interface InvitationOnCompeleteListener {
	 
	 public void getReward(Reward reward);

	 public void pageClose(ArrayList<Reward> rewardList);

}
