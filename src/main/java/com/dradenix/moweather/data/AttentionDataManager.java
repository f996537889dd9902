/*
 * Parses the JSON answers of the friend calls into a paging cursor and a list of PersonalAttention
 * users, through one shared stateless instance. Both methods catch every parsing error and fall
 * back to an empty result instead of throwing.
 */
package com.dradenix.moweather.data;

import com.dradenix.moweather.data.liveview.PersonalAttention;
import com.dradenix.moweather.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the user lists of the friend calls: {"users":[{snsId, userId, nickname, faceurl,
 * isAttention, isfans}], "attention"|"fans":{"last_dt"}}.
 */
public class AttentionDataManager {

	private static final AttentionDataManager INSTANCE = new AttentionDataManager();

	public static AttentionDataManager getInstance() {
		return INSTANCE;
	}

	/** The paging cursor of the section ("attention" or "fans"), "" when there is none. */
	public String parseAttentionLastdt(String section, String body) {
		try {
			// optString turns a missing last_dt into the fallback, and a missing section or an
			// unparsable body ends in the catch, so the caller never sees an exception.
			return new JSONObject(body).getJSONObject(section).optString("last_dt", "");
		} catch (Exception e) {
			return "";
		}
	}

	/** The users of the answer; empty when there are none or body is no such answer. */
	public List<PersonalAttention> parseAttention(String body) {
		List<PersonalAttention> users = new ArrayList<PersonalAttention>();
		try {
			JSONArray array = new JSONObject(body).getJSONArray("users");
			for (int i = 0; i < array.length(); i++) {
				users.add(JsonUtils.fromJson(array.getJSONObject(i).toString(), PersonalAttention.class));
			}
		} catch (Exception e) {
			// One bad entry drops the whole list, so a partly parsed page is never returned.
			users.clear();
		}
		return users;
	}
}
