/*
 * Static helpers that turn raw reply bodies into a count or a picture page. Both counts share one
 * reader, and the friends' waterfall reuses PictureFlowParser.
 */
package com.dradenix.moweather.parser;

import com.dradenix.moweather.data.liveview.PictureFlow;

import org.json.JSONObject;

/**
 * Reads the answers of the friends' waterfall and of the new-picture counts.
 */
public class SnsParser {

	/** The "count" of a new-picture count answer. */
	public static int parseNewPictureCount(String body) throws Exception {
		// Throws when the body is not JSON or has no integer "count", so callers must catch it.
		return new JSONObject(body).getInt("count");
	}

	/** The "count" of a new friends' picture count answer. */
	public static int parseNewTrendCount(String body) throws Exception {
		// The reply has the same form as the picture count, so this delegates.
		return parseNewPictureCount(body);
	}

	/** A page of the friends' waterfall (the same form as PictureFlowParser reads), or null. */
	public static PictureFlow parseFriendPictures(String body) {
		return PictureFlowParser.getInstance().parsePictureFlow(body);
	}
}
