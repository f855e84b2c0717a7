/*
 * A serializable value holder for one rating left on an expert: the float score, the text and the
 * commenting user's display name and icon, nested in DictorInfoBean's comment list.
 */
package com.norlemex.dictor.app.bean;

import java.io.Serializable;

/**
 * A patient's comment on the expert.
 */
public class Comment implements Serializable {
	private float socre;
	private String content;
	private String userIcon;
	private String userName;

	public float getSocre() {
		return socre;
	}

	public void setSocre(float socre) {
		this.socre = socre;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
