/*
 * Result of parsing one scene XML: the weather tag's id, type, background and blur names, plus the
 * list of actors. AnimationUtil's parsers fill it, and its background and blur names drive the
 * bitmap loading there.
 */
package com.dradenix.moweather.animation.util;

import java.util.ArrayList;

public class XMLSceneData {
	private String weatherId;
	private String weatherType;
	public String getWeatherType() {
		return weatherType;
	}
	public void setWeatherType(String weatherType) {
		this.weatherType = weatherType;
	}
	public void setWeatherId(String weatherId) {
		this.weatherId = weatherId;
	}
	private String weatherBlur;
	private String weatherBg;
	public String getWeatherBlur() {
		return weatherBlur;
	}

	public void setWeatherBlur(String weatherBlur) {
		this.weatherBlur = weatherBlur;
	}

	public String getWeatherBg() {
		return weatherBg;
	}

	public void setWeatherBg(String weatherBg) {
		this.weatherBg = weatherBg;
	}

	/**
	 * The list is stored by reference, so later changes to the caller's list appear here.
	 */
	public void setActorDataList(ArrayList<XMLActorData> actorDataList) {
		this.actorDataList = actorDataList;
	}

	private ArrayList<XMLActorData> actorDataList;
	
	@Override
	public String toString() {
		return "XMLSceneData [weatherId=" + weatherId + ", weatherBlur="
				+ weatherBlur + ", weatherBg=" + weatherBg + ", actorDataList="
				+ actorDataList + "]";
	}
	/**
	 * Sets the id, background, blur and actor list back to null but leaves weatherType unchanged.
	 */
	public void reset() {
		setActorDataList(null);
		setWeatherBg(null);
		setWeatherBlur(null);
		setWeatherId(null);
	}
}
