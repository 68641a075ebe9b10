/*
 * Lazily created process-wide singleton holding the current app id and user; callers share both
 * through getInstance, and each stays null until its setter runs.
 */
package com.lorbemex.login;

/**
 * 全域共用的遊戲資訊（單例）
 *
 */
public class DrariLioInfo {
	private static DrariLioInfo instance;
	private UjetUser.User user;
	private String appId;
	
	public static DrariLioInfo getInstance() {
		if (instance == null) {
			instance = new DrariLioInfo();
		}
		return instance;
	}
	
	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	public String getAppId() {
		return this.appId;
	}
	
	public void setUser(UjetUser.User user) {
		this.user = user;
	}
	
	public UjetUser.User getUser() {
		return this.user;
	}
}
