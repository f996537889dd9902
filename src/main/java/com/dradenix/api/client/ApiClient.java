/*
 * Sends comment actions to the server as JSON parameters through the shared net.api post helper
 * and returns the answer text unchanged, so the caller must check for "0". The single eager
 * instance holds no state between calls.
 */
package com.dradenix.api.client;

import org.json.JSONObject;

/**
 * 时景评论操作 from the message lists. Synchronous; the answer is plain text, "0" = done (see
 * stubs/server/stubserver/SnsHandlers.java).
 */
public class ApiClient {

	private static final ApiClient INSTANCE = new ApiClient();

	public static ApiClient getInstance() {
		return INSTANCE;
	}

	/** Deletes a comment on one of the user's own pictures. */
	public String delSelfPictureComment(String picId, String sourceId, String msgId) throws Exception {
		JSONObject params = new JSONObject();
		params.put("pic_id", picId);
		params.put("source_id", sourceId);
		params.put("msg_id", msgId);
		// The name is written out in full because this class has the same simple name, and a bare
		// ApiClient here would mean this class.
		return com.dradenix.net.api.ApiClient.post("comment/delete", params);
	}

	/** Reports a comment (sourceId) of the user snsId/userId on a picture. */
	public String reportComment(String picId, String sourceId, String snsId, String userId) throws Exception {
		JSONObject params = new JSONObject();
		params.put("pic_id", picId);
		params.put("source_id", sourceId);
		params.put("sns_id", snsId);
		params.put("user_id", userId);
		return com.dradenix.net.api.ApiClient.post("comment/report", params);
	}
}
