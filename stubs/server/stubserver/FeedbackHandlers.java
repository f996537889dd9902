// Stand-in for the feedback server (ugc.appsvc.example sns/json/feedback/*, the feedback count of
// sns/json/profile/get_info, whose community counts SnsHandlers adds) and the log upload (stat.feedback.example/aMoUp).
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The feedback conversation, kept in memory per device (common.identifier):
 * <ul>
 * <li>new_feedback {content, longitude, latitude, error_log, city_id} adds the user's message;
 * when stubs/data/feedback/replies has a rule whose word the message holds, the rule's reply
 * joins the conversation once its delay has passed (on the server clock, {@link StubData#now()}).
 * An empty content is refused with rc 1.</li>
 * <li>get {page_length, page_past, page_cursor} lists a page, oldest first: page_past "0" the
 * newest page_length messages, "1" the page_length messages before the id page_cursor. The
 * answer's page_cursor is the id of the page's oldest message.</li>
 * <li>unread {last_id} lists the messages after last_id, oldest first.</li>
 * <li>profile/get_info answers feedback_count: replies the device has not been sent yet by get
 * or unread.</li>
 * <li>aMoUp (multipart: statfile, uid) stores the file in a temp dir and answers {"path":...},
 * the path the app sends back as error_log.</li>
 * </ul>
 * Ids are numbers as strings, given in the order messages join the conversation.
 */
public final class FeedbackHandlers {

	static final String HOST = "ugc.appsvc.example";

	/** One message of a conversation. */
	static final class Message {
		long id;
		String content;
		long createTime;
		String from;
		String replyType;
		/** For a reply not yet in the conversation: when it joins. */
		long due;

		JSONObject toJson() throws Exception {
			JSONObject o = new JSONObject();
			o.put("id", String.valueOf(id));
			o.put("content", content);
			o.put("create_time", createTime);
			o.put("from_sns_id", from);
			o.put("reply_type", replyType);
			return o;
		}
	}

	/** The messages and waiting replies of one device. */
	static final class Conversation {
		final List<Message> messages = new ArrayList<Message>();
		final List<Message> pending = new ArrayList<Message>();
		/** Highest id sent to the device by get or unread. */
		long delivered;
	}

	private static final Map<String, Conversation> CONVERSATIONS = new HashMap<String, Conversation>();
	private static long nextId = 1;
	private static File uploadDir;

	private FeedbackHandlers() {
	}

	static void register(StubServer server) {
		server.register(HOST, "/sns/json/feedback/get", new GetHandler());
		server.register(HOST, "/sns/json/feedback/new_feedback", new NewHandler());
		server.register(HOST, "/sns/json/feedback/unread", new UnreadHandler());
		server.register(HOST, "/sns/json/profile/get_info", new CountHandler());
		server.register("stat.feedback.example", "/aMoUp", new UploadHandler());
	}

	/** Forgets every conversation (tests start from an empty server). */
	public static synchronized void reset() {
		CONVERSATIONS.clear();
	}

	/** The file stored for a path the upload answered, or null. */
	public static synchronized File uploaded(String path) {
		if (uploadDir == null || path == null || path.contains("..")) {
			return null;
		}
		File file = new File(uploadDir, path);
		return file.isFile() ? file : null;
	}

	/** The device's conversation, with the replies that are due moved into it. */
	private static Conversation conversation(JSONObject envelope) {
		String device = envelope.optJSONObject("common").optString("identifier", "");
		Conversation c = CONVERSATIONS.get(device);
		if (c == null) {
			c = new Conversation();
			CONVERSATIONS.put(device, c);
		}
		long now = StubData.now();
		List<Message> due = new ArrayList<Message>();
		for (Message m : c.pending) {
			if (m.due <= now) {
				due.add(m);
			}
		}
		// replies join in the order they fell due
		java.util.Collections.sort(due, new java.util.Comparator<Message>() {
			@Override
			public int compare(Message a, Message b) {
				return Long.compare(a.due, b.due);
			}
		});
		for (Message m : due) {
			c.pending.remove(m);
			m.id = nextId++;
			m.createTime = m.due;
			c.messages.add(m);
		}
		return c;
	}

	private static JSONObject list(Conversation c, List<Message> page, String cursor) throws Exception {
		JSONObject reply = StubHttp.rc(StubHttp.RC_OK, "");
		JSONArray list = new JSONArray();
		for (Message m : page) {
			list.put(m.toJson());
			c.delivered = Math.max(c.delivered, m.id);
		}
		reply.put("list", list);
		reply.put("page_cursor", cursor);
		return reply;
	}

	private static long number(JSONObject params, String key) throws StubHttp.BadRequest {
		try {
			return Long.parseLong(params.optString(key, "").trim());
		} catch (NumberFormatException e) {
			throw new StubHttp.BadRequest(key + " must be a number");
		}
	}

	/** The first reply rule whose word the content holds, or null. */
	private static String[] rule(String content) throws IOException {
		String lower = content.toLowerCase(Locale.ROOT);
		for (String[] r : StubData.rows("feedback/replies", 3)) {
			if (lower.matches("(?s).*\\b" + java.util.regex.Pattern.quote(r[0].toLowerCase(Locale.ROOT)) + "\\b.*")) {
				return r;
			}
		}
		return null;
	}

	static final class GetHandler extends StubHandler {
		@Override
		void serve(HttpExchange exchange) throws Exception {
			if (!StubHttp.requireMethod(exchange, "POST")) {
				return;
			}
			JSONObject envelope = StubHttp.readEnvelope(exchange);
			JSONObject params = envelope.getJSONObject("params");
			int length = (int) number(params, "page_length");
			if (length <= 0) {
				throw new StubHttp.BadRequest("page_length must be positive");
			}
			boolean past = "1".equals(params.optString("page_past"));
			JSONObject reply;
			synchronized (FeedbackHandlers.class) {
				Conversation c = conversation(envelope);
				long before = past ? number(params, "page_cursor") : Long.MAX_VALUE;
				List<Message> older = new ArrayList<Message>();
				for (Message m : c.messages) {
					if (m.id < before) {
						older.add(m);
					}
				}
				List<Message> page = older.subList(Math.max(0, older.size() - length), older.size());
				String cursor = page.isEmpty() ? params.optString("page_cursor", "") : String.valueOf(page.get(0).id);
				reply = list(c, page, cursor);
			}
			StubHttp.sendJson(exchange, 200, reply);
		}
	}

	static final class NewHandler extends StubHandler {
		@Override
		void serve(HttpExchange exchange) throws Exception {
			if (!StubHttp.requireMethod(exchange, "POST")) {
				return;
			}
			JSONObject envelope = StubHttp.readEnvelope(exchange);
			JSONObject params = envelope.getJSONObject("params");
			String content = params.optString("content", "").trim();
			if (content.isEmpty()) {
				StubHttp.sendJson(exchange, 200, StubHttp.rc(StubHttp.RC_BAD_REQUEST, "empty feedback"));
				return;
			}
			String[] rule = rule(content);
			JSONObject reply = StubHttp.rc(StubHttp.RC_OK, "");
			synchronized (FeedbackHandlers.class) {
				Conversation c = conversation(envelope);
				Message m = new Message();
				m.id = nextId++;
				m.content = content;
				m.createTime = StubData.now();
				m.from = envelope.getJSONObject("common").optString("snsid", "");
				m.replyType = "0";
				c.messages.add(m);
				if (rule != null) {
					Message answer = new Message();
					answer.content = rule[2];
					answer.from = "";
					answer.replyType = "1";
					answer.due = m.createTime + Long.parseLong(rule[1]) * 1000L;
					c.pending.add(answer);
				}
				// a reply due at once joins right after the message
				conversation(envelope);
				reply.put("id", String.valueOf(m.id));
			}
			StubHttp.sendJson(exchange, 200, reply);
		}
	}

	static final class UnreadHandler extends StubHandler {
		@Override
		void serve(HttpExchange exchange) throws Exception {
			if (!StubHttp.requireMethod(exchange, "POST")) {
				return;
			}
			JSONObject envelope = StubHttp.readEnvelope(exchange);
			long last = number(envelope.getJSONObject("params"), "last_id");
			JSONObject reply;
			synchronized (FeedbackHandlers.class) {
				Conversation c = conversation(envelope);
				List<Message> newer = new ArrayList<Message>();
				for (Message m : c.messages) {
					if (m.id > last) {
						newer.add(m);
					}
				}
				reply = list(c, newer, String.valueOf(last));
			}
			StubHttp.sendJson(exchange, 200, reply);
		}
	}

	static final class CountHandler extends StubHandler {
		@Override
		void serve(HttpExchange exchange) throws Exception {
			if (!StubHttp.requireMethod(exchange, "POST")) {
				return;
			}
			JSONObject envelope = StubHttp.readEnvelope(exchange);
			int count = 0;
			synchronized (FeedbackHandlers.class) {
				Conversation c = conversation(envelope);
				for (Message m : c.messages) {
					if ("1".equals(m.replyType) && m.id > c.delivered) {
						count++;
					}
				}
			}
			JSONObject reply = StubHttp.rc(StubHttp.RC_OK, "");
			reply.put("feedback_count", String.valueOf(count));
			SnsHandlers.profileCounts(envelope, reply);
			StubHttp.sendJson(exchange, 200, reply);
		}
	}

	/** The log upload: a multipart/form-data POST with the file part "statfile" and "uid". */
	static final class UploadHandler extends StubHandler {
		@Override
		void serve(HttpExchange exchange) throws Exception {
			if (!StubHttp.requireMethod(exchange, "POST")) {
				return;
			}
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			int at = type == null ? -1 : type.indexOf("boundary=");
			if (at < 0) {
				throw new StubHttp.BadRequest("multipart/form-data with a boundary expected");
			}
			String boundary = type.substring(at + "boundary=".length()).replace("\"", "").split(";")[0].trim();
			byte[] body = readAll(exchange.getRequestBody());
			String fileName = null;
			byte[] file = null;
			String uid = "";
			for (byte[] part : split(body, ("--" + boundary).getBytes(StubHttp.UTF8))) {
				int end = indexOf(part, "\r\n\r\n".getBytes(StubHttp.UTF8), 0);
				if (end < 0) {
					continue;
				}
				String headers = new String(part, 0, end, StubHttp.UTF8);
				byte[] value = java.util.Arrays.copyOfRange(part, end + 4, Math.max(end + 4, part.length - 2));
				String name = attribute(headers, "name");
				if ("statfile".equals(name)) {
					fileName = attribute(headers, "filename");
					file = value;
				} else if ("uid".equals(name)) {
					uid = new String(value, StubHttp.UTF8).trim();
				}
			}
			if (file == null || fileName == null || fileName.isEmpty()) {
				throw new StubHttp.BadRequest("no statfile part");
			}
			String path;
			synchronized (FeedbackHandlers.class) {
				if (uploadDir == null) {
					uploadDir = Files.createTempDirectory("stubserver-feedback-logs").toFile();
				}
				String safeUid = uid.replaceAll("[^A-Za-z0-9_-]", "_");
				path = (safeUid.isEmpty() ? "anonymous" : safeUid) + "/" + StubData.now() + "-"
						+ new File(fileName).getName().replaceAll("[^A-Za-z0-9._-]", "_");
				File target = new File(uploadDir, path);
				target.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(target);
				try {
					out.write(file);
				} finally {
					out.close();
				}
			}
			JSONObject reply = new JSONObject();
			reply.put("path", path);
			StubHttp.sendJson(exchange, 200, reply);
		}

		static String attribute(String headers, String key) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
			return m.find() ? m.group(1) : null;
		}

		/** The parts between the boundary lines, each starting after its boundary's line break. */
		static List<byte[]> split(byte[] body, byte[] boundary) {
			List<byte[]> parts = new ArrayList<byte[]>();
			int at = indexOf(body, boundary, 0);
			while (at >= 0) {
				int start = at + boundary.length + 2;
				int next = indexOf(body, boundary, start);
				if (next < 0 || start > body.length) {
					break;
				}
				parts.add(java.util.Arrays.copyOfRange(body, start, next));
				at = next;
			}
			return parts;
		}

		static int indexOf(byte[] data, byte[] pattern, int from) {
			outer:
			for (int i = from; i <= data.length - pattern.length; i++) {
				for (int j = 0; j < pattern.length; j++) {
					if (data[i + j] != pattern[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}

		static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}
}
