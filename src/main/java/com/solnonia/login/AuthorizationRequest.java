/*
 * Holds the state of one pending authorization: the callback to notify, the user id and identity
 * type to verify, and a delegate bound to the activity passed to the constructor. That delegate
 * starts activities for result on that activity. getActivityContext and getStartActivityDelegate
 * both reach the same captured activity. verifyType reads NONE until setVerifyType is called.
 */
package com.solnonia.login;

import android.app.Activity;
import android.content.Intent;

import com.solnonia.login.constant.IdentityType;
import com.solnonia.login.listener.LoginCallback;

import java.io.Serializable;

public class AuthorizationRequest implements Serializable
{
	private static final long serialVersionUID = 1L;
	private LoginCallback loginCallback;
	private String verifyUserId;
	private IdentityType verifyType = IdentityType.NONE;

	private final StartActivityDelegate startActivityDelegate;

	public AuthorizationRequest(final Activity activity)
	{
		this.startActivityDelegate = new StartActivityDelegate()
		{
			public void startActivityForResult(Intent intent, int requestCode)
			{
				activity.startActivityForResult(intent, requestCode);
			}

			public Activity getActivityContext()
			{
				return activity;
			}
		};
	}

	public Activity getActivityContext()
	{
		return this.startActivityDelegate.getActivityContext();
	}

	/**
	 * Package-private and returns this, so code in the same package can chain it while building a
	 * request.
	 */
	AuthorizationRequest setCallback(LoginCallback loginCallback)
	{
		this.loginCallback = loginCallback;
		return this;
	}

	public String getVerifyUserId()
	{
		return this.verifyUserId;
	}

	public void setVerifyUserId(String verifyUserId)
	{
		this.verifyUserId = verifyUserId;
	}

	public IdentityType getVerifyType()
	{
		return this.verifyType;
	}

	public void setVerifyType(IdentityType verifyType)
	{
		this.verifyType = verifyType;
	}

	LoginCallback getCallback()
	{
		return this.loginCallback;
	}

	public StartActivityDelegate getStartActivityDelegate()
	{
		return this.startActivityDelegate;
	}
	
}
