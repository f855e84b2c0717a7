/*
 * Holds money as a float, desc, and a createTime Date that may be null. BillAdapter formats all
 * three for a row.
 */
package com.norlemex.dictor.app.bean;

import java.util.Date;

/**
 * One bill of the expert.
 */
public class BillBean {
	private float money;
	private String desc;
	private Date createTime;

	public float getMoney() {
		return money;
	}

	public void setMoney(float money) {
		this.money = money;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
