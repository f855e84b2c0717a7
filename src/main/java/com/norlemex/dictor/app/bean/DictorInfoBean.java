/*
 * Gathers everything shown about one expert: an id and review status, the personal data in
 * DictorUserInfo, the counters in DictorOtherBean, free-text professional fields, three document
 * image addresses, and the article, album and comment lists. MidHander.getDictorInfo fills it by
 * parsing a JSON reply with fastjson, which matches keys to these getter and setter names, so
 * renaming an accessor changes which JSON key it reads. OrderInfoBean also embeds it per order.
 * Being Serializable, it can travel as an Intent extra, which needs every nested type it holds to
 * be Serializable as well.
 */
package com.norlemex.dictor.app.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The expert's profile. status 1 is awaiting review, 2 approved. The lists are never null.
 */
public class DictorInfoBean implements Serializable {
	private String dictorinfoId;
	private int status;
	private DictorUserInfo dictorUserInfo;
	private DictorOtherBean dictorOther;
	/**
	 * Text and code are separate fields; nothing here ties them, so code that changes one must set
	 * the other itself.
	 */
	private String goodAt;
	private String goodAtCode;
	/**
	 * Same pairing as goodAt: display text and code are set independently.
	 */
	private String area;
	private String areaCode;
	/**
	 * Three separate title slots; nothing here orders, validates or requires them.
	 */
	private String title1;
	private String title2;
	private String title3;
	private String position;
	private String department;
	private String hospital;
	private String introduction;
	private String achievement;
	/**
	 * Document image addresses kept as plain strings with no format check.
	 */
	private String licenseUrl;
	private String titleUrl;
	private String idUrl;
	/**
	 * Initialised to empty lists so a parsed reply without the key still yields an empty list; a
	 * setter call with null replaces that default.
	 */
	private List<Article> articles = new ArrayList<Article>();
	private List<Album> albums = new ArrayList<Album>();
	private List<Comment> comments = new ArrayList<Comment>();

	public String getDictorinfoId() {
		return dictorinfoId;
	}

	public void setDictorinfoId(String dictorinfoId) {
		this.dictorinfoId = dictorinfoId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public DictorUserInfo getDictorUserInfo() {
		return dictorUserInfo;
	}

	public void setDictorUserInfo(DictorUserInfo dictorUserInfo) {
		this.dictorUserInfo = dictorUserInfo;
	}

	public DictorOtherBean getDictorOther() {
		return dictorOther;
	}

	public void setDictorOther(DictorOtherBean dictorOther) {
		this.dictorOther = dictorOther;
	}

	public String getGoodAt() {
		return goodAt;
	}

	public void setGoodAt(String goodAt) {
		this.goodAt = goodAt;
	}

	public String getGoodAtCode() {
		return goodAtCode;
	}

	public void setGoodAtCode(String goodAtCode) {
		this.goodAtCode = goodAtCode;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getTitle1() {
		return title1;
	}

	public void setTitle1(String title1) {
		this.title1 = title1;
	}

	public String getTitle2() {
		return title2;
	}

	public void setTitle2(String title2) {
		this.title2 = title2;
	}

	public String getTitle3() {
		return title3;
	}

	public void setTitle3(String title3) {
		this.title3 = title3;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getAchievement() {
		return achievement;
	}

	public void setAchievement(String achievement) {
		this.achievement = achievement;
	}

	public String getLicenseUrl() {
		return licenseUrl;
	}

	public void setLicenseUrl(String licenseUrl) {
		this.licenseUrl = licenseUrl;
	}

	public String getTitleUrl() {
		return titleUrl;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public String getIdUrl() {
		return idUrl;
	}

	public void setIdUrl(String idUrl) {
		this.idUrl = idUrl;
	}

	/**
	 * Returns the live list, not a copy, so changes made through it change this bean.
	 */
	public List<Article> getArticles() {
		return articles;
	}

	public void setArticles(List<Article> articles) {
		this.articles = articles;
	}

	public List<Album> getAlbums() {
		return albums;
	}

	public void setAlbums(List<Album> albums) {
		this.albums = albums;
	}

	public List<Comment> getComments() {
		return comments;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}
}
