/*
 * Serializable holder of a title, which ArticleAdapter shows, and a contentUrl.
 */
package com.norlemex.dictor.app.bean;

import java.io.Serializable;

/**
 * An article on the expert's page.
 */
public class Article implements Serializable {
	private String title;
	private String contentUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}
}
