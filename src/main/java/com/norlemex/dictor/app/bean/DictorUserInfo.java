/*
 * Holds an expert's name, icon, gender, birthday, address and two phone numbers, nested inside
 * DictorInfoBean.
 */
package com.norlemex.dictor.app.bean;

import java.io.Serializable;

/**
 * The expert's personal data. gender 1 is female; birtherday is epoch millis as text.
 */
public class DictorUserInfo implements Serializable {
	private String fullName;
	private String userIcon;
	/**
	 * A primitive int, so a reply without gender leaves 0, which is not the female value.
	 */
	private int gender;
	/**
	 * Needs Long.parseLong before DateUtils.getStringDate(long) can format it; non-numeric text
	 * makes parseLong throw NumberFormatException.
	 */
	private String birtherday;
	private String address;
	private String contactMobile;
	private String mobile;

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getBirtherday() {
		return birtherday;
	}

	public void setBirtherday(String birtherday) {
		this.birtherday = birtherday;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContactMobile() {
		return contactMobile;
	}

	public void setContactMobile(String contactMobile) {
		this.contactMobile = contactMobile;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
