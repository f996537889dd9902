/*
 * Each public call packs its arguments with params into a JSONObject and hands it to post, which
 * joins BASE and the path and returns the body as text. uploadPicture alone differs: it sends a
 * multipart form through HttpUtil.uploadFile, adds the session fields itself, and parses the
 * answer so that it returns only the new picture id. The singleton has no fields, so calls share
 * no state here.
 */
package com.dradenix.net.api;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.util.http.CustomMultiPartEntity;
import com.dradenix.moweather.util.http.HttpUtil;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 时景社区接口 (photo community, accounts, friends). Every call is a synchronous POST of the JSON
 * envelope {"common":{..., "snsid", "sid"}, "params":{...}} (HttpUtil.postJson) to
 * http://ugc.appsvc.example/sns/json/... and returns the raw answer body, {"rc":{"c","p"}, ...},
 * or null when the server answers no 200. The paths, parameters and answers are listed at the top
 * of stubs/server/stubserver/SnsHandlers.java. Praise, profile counts and messages are
 * network.LiveViewAsynClient's calls.
 */
public class ApiClient {

	public static final String HOST = "ugc.appsvc.example";
	/**
	 * The path is appended straight after the trailing slash, so the paths passed to post have no
	 * leading slash.
	 */
	private static final String BASE = HOST + "/sns/json/";
	private static final ApiClient INSTANCE = new ApiClient();

	public static ApiClient getInstance() {
		return INSTANCE;
	}

	/** POSTs params to BASE + path; the answer body, or null. */
	public static String post(String path, JSONObject params) throws Exception {
		HttpUtil.RequestResult result = HttpUtil.postJson(BASE + path, params);
		// A missing stream gives null; otherwise the whole body is read into one string.
		return result.stream == null ? null : HttpUtil.readStream(result.stream);
	}

	/**
	 * Reads alternating key and value arguments; a trailing key with no value is dropped by the i
	 * + 1 check, and a null value becomes "", so the key is still sent. Example: params("id",
	 * null, "start", 0) gives {"id":"","start":0}, with the number kept as a JSON number. A key
	 * that is not a String throws ClassCastException.
	 */
	private static JSONObject params(Object... keyValues) throws Exception {
		JSONObject params = new JSONObject();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			params.put((String) keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
		}
		return params;
	}

	// ------------------------------------------------------------------ friends

	public String getOthersAttentionList(String snsId, String sessionId, int pageIndex, int pageSize, String lastDt) throws Exception {
		// A null lastDt is sent as "" through params.
		return post("friend/attention", params("sns_id", snsId, "session_id", sessionId, "page_index", pageIndex, "page_size", pageSize, "last_dt", lastDt));
	}

	public String getOthersFansList(String snsId, String sessionId, int pageIndex, int pageSize, String lastDt) throws Exception {
		return post("friend/fans", params("sns_id", snsId, "session_id", sessionId, "page_index", pageIndex, "page_size", pageSize, "last_dt", lastDt));
	}

	public String searchFriend(String keyword, int pageIndex, int pageSize, String lastDt) throws Exception {
		return post("friend/search", params("keyword", keyword, "page_index", pageIndex, "page_size", pageSize, "last_dt", lastDt));
	}

	/** source 1 = Sina: the app's users among the friends of the user's bound account. */
	public String gettheThirdSearchFriends(int source, int pageIndex, int pageSize) throws Exception {
		return post("friend/third", params("source", source, "page_index", pageIndex, "page_size", pageSize));
	}

	/** Follows the users of the comma lists (one or many, "follow all"). */
	public String follow(String snsIds, String userIds) throws Exception {
		// Both lists are sent as given; nothing here splits or checks them.
		return post("friend/follow", params("sns_ids", snsIds, "user_ids", userIds));
	}

	public String unfollow(String snsId, String userId) throws Exception {
		return post("friend/unfollow", params("sns_id", snsId, "user_id", userId));
	}

	public String getPhotographers(int pageSize) throws Exception {
		return post("friend/photographers", params("page_size", pageSize));
	}

	// ------------------------------------------------------------------ account

	public String login(String email, String password) throws Exception {
		return post("account/login", params("email", email, "password", password));
	}

	public String register(String email, String nick, String password) throws Exception {
		return post("account/register", params("email", email, "nick", nick, "password", password));
	}

	/** Logs in with a third-party account (type = SnsType ordinal), making the user at first use. */
	public String thirdLogin(int type, String account, String nick, String face, String token) throws Exception {
		return post("account/third_login", params("type", type, "account", account, "nick", nick, "face", face, "token", token));
	}

	public String resetPassword(String email) throws Exception {
		return post("account/reset_password", params("email", email));
	}

	// ------------------------------------------------------------------ pictures

	/** A user's pictures, newest first, positions start..end (0-based, inclusive), with the counts. */
	public String getPersonalPictures(String snsId, int start, int end) throws Exception {
		// Example: start 0 and end 19 ask for the 20 newest pictures.
		return post("picture/user", params("sns_id", snsId, "start", start, "end", end));
	}

	public String getPictureDetail(String picId) throws Exception {
		return post("picture/detail", params("id", picId));
	}

	/** Comments from position start (oldest first) and the praise list. */
	public String getComments(String picId, int start, int pageSize) throws Exception {
		return post("picture/comments", params("id", picId, "start", start, "page_size", pageSize));
	}

	/** Comments on a picture, or replies to the comment replyCommentId when it is not empty. */
	public String sendComment(String picId, String content, String replyCommentId) throws Exception {
		// A null replyCommentId becomes "" through params, which gives a plain comment.
		return post("picture/comment", params("id", picId, "content", content, "reply_comment_id", replyCommentId));
	}

	public String reportPicture(String picId, String content, String type) throws Exception {
		return post("picture/report", params("id", picId, "content", content, "type", type));
	}

	public String deletePicture(String picId, String cityId) throws Exception {
		return post("picture/delete", params("id", picId, "city_id", cityId));
	}

	/** Uploads a photo for a city; the new picture's id, or null. */
	public String uploadPicture(File photo, String cityId, String message) throws Exception {
		// Form fields rather than JSON; snsid and sid are put in by hand because this request does
		// not go through post.
		Map<String, String> params = new HashMap<String, String>();
		params.put("city_id", cityId);
		params.put("message", message);
		params.put("snsid", Gl.getSnsId());
		params.put("sid", Gl.getSessionId());
		// Built from HOST; the resulting prefix matches BASE.
		HttpUtil.RequestResult result = HttpUtil.uploadFile(HOST + "/sns/json/picture/upload", params,
				new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {
					@Override
					public void onProgress(long value, long currentTempSize) {
					}
				}), photo);
		if (result.body == null) {
			return null;
		}
		JSONObject answer = new JSONObject(result.body);
		// The id is returned only when rc.c is 0; a missing c counts as -1 and gives null, while a
		// missing rc throws JSONException out of this method.
		return answer.getJSONObject("rc").optInt("c", -1) == 0 ? answer.optString("id", null) : null;
	}
}
