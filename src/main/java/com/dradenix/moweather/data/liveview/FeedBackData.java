/*
 * Carries one feedback message between the server list and the feedback screen. JsonUtils fills
 * the public fields by name, and toJson writes the same names back, so its output can be read
 * again the same way.
 */
package com.dradenix.moweather.data.liveview;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: FeedBackData
 * @Description: 反馈留言
 * <p>
 * One message of the feedback conversation, as the server lists it in FeedBackList.list
 * (JsonUtils fills the fields by name) and as the feedback screen keeps its own unsent messages.
 */
public class FeedBackData {
	/**
	 * Server id of the message; null for a message not yet sent.
	 */
	public String id;

	public String content;

	/**
	 * Creation time in milliseconds.
	 */
	public long create_time;

	/**
	 * Name shown above the message.
	 */
	public String from_sns_id;

	/**
	 * "0": the user's own message, "1": a reply of the service.
	 */
	public String reply_type;

	/**
	 * 0 sending, 1 failed, 2 sent. The server does not list it: a message it lists is sent.
	 */
	public int send_status = 2;

	/**
	 * Set on the first message of a loaded page, so its time label is always shown.
	 */
	public boolean isFirst;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public void setReply_type(String reply_type) {
		this.reply_type = reply_type;
	}

	public void setSend_status(int send_status) {
		this.send_status = send_status;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	/**
	 * The message as a JSON object with the field names as keys, the form JsonUtils reads back.
	 */
	public JSONObject toJson() throws JSONException {
		// The keys must stay equal to the field names, because JsonUtils matches them by name.
		// org.json's put drops a key whose value is null, so a message not yet sent (id null)
		// comes out without an id key.
		JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("content", content);
		json.put("create_time", create_time);
		json.put("from_sns_id", from_sns_id);
		json.put("reply_type", reply_type);
		json.put("send_status", send_status);
		json.put("isFirst", isFirst);
		return json;
	}
}
