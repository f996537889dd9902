/*
 * Holds one user comment that parseJson builds from a JSON object and that is read through
 * getters. Some JSON keys differ from the field names: commentid fills commontId and faceurl fills
 * icon.
 */
package com.dradenix.moweather.data.appstore;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentInfo {

	private String content;
	private String commontId;
	private String nickName;
	private String snsID;
	/**
	 * Holds the avatar address from the faceurl key, read through getIcon.
	 */
	private String icon;
	/**
	 * Kept as the raw stars text, so any numeric use must parse it.
	 */
	private String stars;
	private String time;
	private String token;
	private String userId;

	/**
	 * Returns null for a null map. Every value is read with optString, so absent keys yield empty
	 * strings, and stars and time stay text rather than numbers.
	 */
	public static CommentInfo parseJson(JSONObject map) throws JSONException {
		if(null == map) return null;
		CommentInfo commentInfo = new CommentInfo();
		commentInfo.setCommontId(map.optString("commentid"));
		commentInfo.setNickName(map.optString("nickname"));
		commentInfo.setSnsID(map.optString("snsid"));
		commentInfo.setStars(map.optString("stars"));
		commentInfo.setTime(map.optString("time"));
		commentInfo.setContent(map.optString("content"));
		commentInfo.setToken(map.optString("token"));
		commentInfo.setIcon(map.optString("faceurl"));
		commentInfo.setUserId(map.optString("userid"));
		return commentInfo;
	}

	public String getContent() {
		return content;
	}

	public String getIcon() {
		return icon;
	}

	public String getNickName() {
		return nickName;
	}

	public String getStars() {
		return stars;
	}

	public String getTime() {
		return time;
	}

	public String getToken() {
		return token;
	}

	public void setCommontId(String commontId) {
		this.commontId = commontId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setSnsID(String snsID) {
		this.snsID = snsID;
	}

	public void setStars(String stars) {
		this.stars = stars;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
