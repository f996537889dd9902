/*
 * Maps one tab entry from JSON into four fields through parseJson. Unlike the other appstore
 * records, order is read as an int here.
 */
package com.dradenix.moweather.data.appstore;

import org.json.JSONException;
import org.json.JSONObject;

public class AppTabInfo {
	private int categoryid;
	private String name;
	private int order;
	private int tabid;

	/**
	 * Returns null for a null object. Missing keys give 0 for the three numbers and an empty
	 * string for name.
	 */
	public static AppTabInfo parseJson(JSONObject jsonObjet) throws JSONException {
		if(null == jsonObjet) return null;
		AppTabInfo appTabInfo = new AppTabInfo();
		appTabInfo.setCategoryid(jsonObjet.optInt("categoryid"));
		appTabInfo.setName(jsonObjet.optString("name"));
		appTabInfo.setOrder(jsonObjet.optInt("order"));
		appTabInfo.setTabid(jsonObjet.optInt("tabid"));
		return appTabInfo;
	}

	public int getCategoryid() {
		return categoryid;
	}

	public String getName() {
		return name;
	}

	public int getTabid() {
		return tabid;
	}

	public void setCategoryid(int categoryid) {
		this.categoryid = categoryid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setTabid(int tabid) {
		this.tabid = tabid;
	}

}
