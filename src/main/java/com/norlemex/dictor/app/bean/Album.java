/*
 * Serializable, so instances can go into a Bundle or an Intent extra as they are. It holds dicId,
 * desc and imageUrl strings with plain accessors.
 */
package com.norlemex.dictor.app.bean;

import java.io.Serializable;

/**
 * A photo in the expert's album.
 */
public class Album implements Serializable {
	private String dicId;
	private String desc;
	private String imageUrl;

	public String getDicId() {
		return dicId;
	}

	public void setDicId(String dicId) {
		this.dicId = dicId;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
