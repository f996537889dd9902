/*
 * Builds a category entry from one JSON object through parseJson, which copies five keys into
 * private fields via the setters, and callers then read them through the getters. The JSON key
 * gamenum is stored as gameNum.
 */
package com.dradenix.moweather.data.appstore;

import org.json.JSONException;
import org.json.JSONObject;

public class AppClassifyInfo {
	private int category;
	private String gameNum;
	private String icon;
	private String name;
	private String order;

	/**
	 * Returns null for a null object. Otherwise missing keys fall back to the org.json opt
	 * defaults, 0 for category and an empty string for the text fields, so a partial object still
	 * yields an instance.
	 */
	public static AppClassifyInfo parseJson(JSONObject jsonObjet) throws JSONException {
		if(null == jsonObjet) return null;
		AppClassifyInfo appClassifyInfo = new AppClassifyInfo();
		appClassifyInfo.setCategory(jsonObjet.optInt("category"));
		appClassifyInfo.setGameNum(jsonObjet.optString("gamenum"));
		appClassifyInfo.setIcon(jsonObjet.optString("icon"));
		appClassifyInfo.setName(jsonObjet.optString("name"));
		appClassifyInfo.setOrder(jsonObjet.optString("order"));
		return appClassifyInfo;
	}

	public int getCategory() {
		return category;
	}

	public String getGameNum() {
		return gameNum;
	}

	public String getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setGameNum(String gameNum) {
		this.gameNum = gameNum;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrder(String order) {
		this.order = order;
	}
}
