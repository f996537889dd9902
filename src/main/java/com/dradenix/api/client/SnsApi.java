/*
 * Fills one JSON parameter object per call and passes it with a path to the shared post helper,
 * which blocks until the answer body arrives. Counts, picture lists, and the friends' and hot
 * pages come back as raw text for the parsers. Only the id page is read here, into a
 * PictureFlowIds, and its ids string is what getPictureFlow expects next.
 */
package com.dradenix.api.client;

import com.dradenix.moweather.sns.entity.PictureFlowIds;
import com.dradenix.net.api.ApiClient;

import org.json.JSONObject;

/**
 * 时景瀑布流 calls: the city waterfall (ids, then pictures), the friends' and the hot waterfall,
 * and the counts of new pictures. Synchronous; raw answer bodies (parser.PictureFlowParser,
 * parser.SnsParser read them), see stubs/server/stubserver/SnsHandlers.java.
 */
public class SnsApi {

	/**
	 * Eager singleton without fields, so the shared instance carries nothing from one call to the
	 * next.
	 */
	private static final SnsApi INSTANCE = new SnsApi();

	public static SnsApi getInstance() {
		return INSTANCE;
	}

	/** Number of pictures of the city newer than lastId. */
	public String getLatestPictureCount(int lastId, String cityId) throws Exception {
		JSONObject params = new JSONObject();
		params.put("last_id", lastId);
		params.put("city_id", cityId);
		// In this file ApiClient means the imported net.api class, not the api.client.ApiClient
		// beside it, because a single-type import wins over a class in the same package.
		return ApiClient.post("picture/new_count", params);
	}

	/** A page of ids of the city's pictures: action 1 the newest, 2 those older than startPos. */
	public PictureFlowIds getPictureFlowID(String cityId, int pageSize, int action, int startPos) throws Exception {
		JSONObject params = new JSONObject();
		params.put("city_id", cityId);
		params.put("page_size", pageSize);
		params.put("action", action);
		params.put("start", startPos);
		// A body that is not JSON throws JSONException from this constructor before any field is
		// read.
		JSONObject answer = new JSONObject(ApiClient.post("picture/ids", params));
		// A missing "rc" object throws JSONException, and any code other than 0 becomes an
		// Exception carrying rc's text, so callers never receive a half-filled PictureFlowIds.
		if (answer.getJSONObject("rc").getInt("c") != 0) {
			throw new Exception("picture/ids: " + answer.getJSONObject("rc"));
		}
		PictureFlowIds ids = new PictureFlowIds();
		// Fields the answer leaves out fall back to false, "" and 0.
		ids.noPhoto = answer.optBoolean("no_photo");
		ids.ids = answer.optString("ids");
		ids.start = answer.optInt("start");
		ids.end = answer.optInt("end");
		return ids;
	}

	/** The pictures of the ids (comma list). */
	public String getPictureFlow(String ids, String cityId) throws Exception {
		JSONObject params = new JSONObject();
		params.put("ids", ids);
		params.put("city_id", cityId);
		return ApiClient.post("picture/flow", params);
	}

	/** Number of friends' pictures newer than lastId. */
	public String getLatestTrendsCount(int lastId) throws Exception {
		JSONObject params = new JSONObject();
		params.put("last_id", lastId);
		return ApiClient.post("picture/friends_new_count", params);
	}

	/** A page of the followed users' pictures after requestPos ("" = the newest). */
	public String GetTrendsOfFriend(String requestPos, int pageSize) throws Exception {
		JSONObject params = new JSONObject();
		// null is turned into "", so the pos key is always sent and a null position asks for the
		// first page.
		params.put("pos", requestPos == null ? "" : requestPos);
		params.put("page_size", pageSize);
		return ApiClient.post("picture/friends", params);
	}

	/** A page of the most praised pictures after requestPos ("" = the first). */
	public String getHotPictureFlow(String requestPos, int pageSize) throws Exception {
		JSONObject params = new JSONObject();
		// Same null handling as GetTrendsOfFriend: null and "" both request the first hot page.
		params.put("pos", requestPos == null ? "" : requestPos);
		params.put("page_size", pageSize);
		return ApiClient.post("picture/hot", params);
	}
}
