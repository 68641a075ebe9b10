/*
 * Serializable holder for a user's profile strings, filled field by field and also shared through
 * a lazily created static instance; AppParcelable carries it between components.
 */
package com.lorbemex.login;

import java.io.Serializable;

public class BundleFBUser implements Serializable {
	
	/**
	 * A fixed serialVersionUID keeps instances serialized by one build readable by another as long
	 * as the fields stay compatible.
	 */
	private static final long serialVersionUID = -2106366591;

	protected String user_id;
	protected String user_name;

	protected String user_Birthday;
	protected String user_FirstName;
	protected String user_link;
	protected String user_MiddleName;
	protected String user_Username;
	protected String user_LastName;
	protected String user_Extra;
	private static BundleFBUser instance = null;
	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static BundleFBUser getInstance() {
		if (instance == null)
			instance = new BundleFBUser();
		return instance;
	}
	
	

	public void setUserID(String id) {
		this.user_id = id;
	}

	public String getUserID() {
		// Returns an empty string instead of null when no id was set.
		return user_id == null ? "" : user_id;
	}

	public void setUserName(String name) {
		this.user_name = name;
	}

	public void setUserBirthday(String birth) {
		this.user_Birthday = birth;
	}



	public void setUserFirstName(String FirstName) {
		this.user_FirstName = FirstName;
	}

	public void setUserLink(String Link) {
		this.user_link = Link;
	}

	public void setUserMiddleName(String MiddleName) {
		this.user_MiddleName = MiddleName;
	}

	public void setUserUserName(String UserName) {
		this.user_Username = UserName;
	}

	public void setUserLastName(String LastName) {
		this.user_LastName = LastName;
	}
	
	public void setUserExtra(Object Extra) {
		// Stores only Extra's toString(), so a null argument throws NullPointerException.
		this.user_Extra = Extra.toString();
	}
	
	public String getUserExtra(){
		return user_Extra;
	}
	
	
	
}
