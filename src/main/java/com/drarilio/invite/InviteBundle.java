/*
 * Public fields for one invite setting: act_id, fansID, the invite count, and names as a JSON
 * array. It also holds three reward tiers, each with a condition, a claimed flag and info text,
 * plus the like state, like-reward flag and like_info.
 */
package com.drarilio.invite;

import org.json.JSONArray;

public class InviteBundle {
	 
	 public String act_id;
	 public String fansID;
	 public int invite_count;
	 public JSONArray invite_names;
	 public boolean isGetFirstReward;
	 public boolean isGetSecondReward;
	 public boolean isGetThirdReward;
	 public int first_condition;
	 public int second_condition;
	 public int third_condition;
	 public String first_info;
	 public String second_info;
	 public String third_info;
	 public boolean isLike;
     public boolean isGetLikeReward;
	 public String like_info;
	

}
