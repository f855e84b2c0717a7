/*
 * Carries three counters for an expert's profile as boxed Integers, so each can be null when the
 * reply leaves it out; unboxing such a value into an int throws NullPointerException.
 */
package com.norlemex.dictor.app.bean;

import java.io.Serializable;

/**
 * The counts shown on an expert's profile.
 */
public class DictorOtherBean implements Serializable {
	private Integer sucessCount;
	private Integer recommendeCount;
	private Integer remindCount;

	public Integer getSucessCount() {
		return sucessCount;
	}

	public void setSucessCount(Integer sucessCount) {
		this.sucessCount = sucessCount;
	}

	public Integer getRecommendeCount() {
		return recommendeCount;
	}

	public void setRecommendeCount(Integer recommendeCount) {
		this.recommendeCount = recommendeCount;
	}

	public Integer getRemindCount() {
		return remindCount;
	}

	public void setRemindCount(Integer remindCount) {
		this.remindCount = remindCount;
	}
}
