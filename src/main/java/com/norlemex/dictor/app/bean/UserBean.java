/*
 * Holds the stored user's uid, name and ukey; NetUtils.getResultWithKey reads uid and ukey from it
 * and adds them to every keyed request.
 */
package com.norlemex.dictor.app.bean;

/**
 * The logged-in user as the login reply gives it and UserInfoConfig stores it.
 */
public class UserBean {
	private String uid;
	private String name;
	private String ukey;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUkey() {
		return ukey;
	}

	public void setUkey(String ukey) {
		this.ukey = ukey;
	}
}
