/*
 * Holds one side banner parsed from JSON by parseJson. imgUrl and order are public and can also be
 * set directly, while the rest are private with getters and setters.
 */
package com.dradenix.moweather.data.appstore;

import org.json.JSONException;
import org.json.JSONObject;

public class LeftRightBannerInfo {
	public String imgUrl;
	public String order;
	private int width;
	private int height;
	/**
	 * Taken from the category key, not from a key of its own name.
	 */
	private int requestId;
	/**
	 * Int from the type key, stored as given with no check on its range.
	 */
	private int isClassify;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns null for a null object. The category key fills requestId and the type key fills
	 * isClassify. Missing ints become 0 and missing strings become empty.
	 */
	public static LeftRightBannerInfo parseJson(JSONObject jsonObjet) throws JSONException {
		if(null == jsonObjet) return null;
		LeftRightBannerInfo leftRightBannerInfo = new LeftRightBannerInfo();
		leftRightBannerInfo.setOrder(jsonObjet.optString("order"));
		leftRightBannerInfo.setImgUrl(jsonObjet.optString("imgurl"));
		leftRightBannerInfo.setHeight(jsonObjet.optInt("height"));
		leftRightBannerInfo.setWidth(jsonObjet.optInt("width"));
		leftRightBannerInfo.setRequestId(jsonObjet.optInt("category"));
		leftRightBannerInfo.setIsClassify(jsonObjet.optInt("type"));
		leftRightBannerInfo.setName(jsonObjet.optString("name"));
		return leftRightBannerInfo;
	}

	public int getHeight() {
		return height;
	}

	public int getIsClassify() {
		return isClassify;
	}

	public String getOrder() {
		return order;
	}

	public int getRequestId() {
		return requestId;
	}

	public int getWidth() {
		return width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setIsClassify(int isClassify) {
		this.isClassify = isClassify;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	public void setWidth(int width) {
		this.width = width;
	}

}
