/*
 * Holds one top banner that parseJson fills from a JSON object. It keeps adname, imgurl, linkurl,
 * order, type and id as strings, and categoryid, width and height as ints.
 */
package com.dradenix.moweather.data.appstore;

import org.json.JSONException;
import org.json.JSONObject;

public class TopBannerInfo {

	private String adName;
	private String imgUrl;
	private String linkUrl;
	private String order;
	/**
	 * Kept as text from the type key, so any numeric comparison must parse it first.
	 */
	private String type;
	/**
	 * String id from the id key, separate from the int categoryId.
	 */
	private String id;
	private int categoryId;
	private int width;
	private int height;

	/**
	 * Returns null for a null object. Absent string keys give empty strings and absent ints give
	 * 0, so a banner with no width or height reports 0 for both.
	 */
	public static TopBannerInfo parseJson(JSONObject jsonObjet) throws JSONException {
		if(null == jsonObjet) return null;
		TopBannerInfo topBannerInfo = new TopBannerInfo();
		topBannerInfo.setAdName(jsonObjet.optString("adname"));
		topBannerInfo.setImgUrl(jsonObjet.optString("imgurl"));
		topBannerInfo.setLinkUrl(jsonObjet.optString("linkurl"));
		topBannerInfo.setOrder(jsonObjet.optString("order"));
		topBannerInfo.setType(jsonObjet.optString("type"));
		topBannerInfo.setId(jsonObjet.optString("id"));
		topBannerInfo.setCategoryId(jsonObjet.optInt("categoryid"));
		topBannerInfo.setHeight(jsonObjet.optInt("height"));
		topBannerInfo.setWidth(jsonObjet.optInt("width"));
		return topBannerInfo;
	}

	public String getAdName() {
		return adName;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public int getHeight() {
		return height;
	}

	public String getId() {
		return id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getType() {
		return type;
	}

	public int getWidth() {
		return width;
	}

	public void setAdName(String adName) {
		this.adName = adName;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
