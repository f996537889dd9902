/*
 * Singleton parser that maps a picture-page reply onto PictureFlow with JsonUtils. It then reads
 * the rc code separately from the raw text into respCode.
 */
package com.dradenix.moweather.parser;

import com.dradenix.moweather.data.liveview.PictureFlow;
import com.dradenix.moweather.util.JsonUtils;

import org.json.JSONObject;

/**
 * Reads a page of pictures, {"rc":{"c"}, "beginPos", "endPos", "pictures":[{Picture's fields}],
 * ...}: the answer of the picture flow calls, also when it comes from the waterfall cache.
 * respCode is the answer's rc code ("22" = no pictures).
 */
public class PictureFlowParser {

	private static final PictureFlowParser INSTANCE = new PictureFlowParser();

	public static PictureFlowParser getInstance() {
		return INSTANCE;
	}

	/** The page, or null when body is no such answer. */
	public PictureFlow parsePictureFlow(String body) {
		// A null from JsonUtils passes straight through as the null result.
		PictureFlow flow = JsonUtils.fromJson(body, PictureFlow.class);
		if (flow != null) {
			try {
				// The body is parsed a second time just for rc. A body without an "rc" object
				// makes getJSONObject throw, so the page is dropped and null returned even though
				// the mapping succeeded.
				flow.respCode = new JSONObject(body).getJSONObject("rc").optString("c");
			} catch (Exception e) {
				return null;
			}
		}
		return flow;
	}
}
