// Stand-in for the photo community server (ugc.appsvc.example /sns/json/...: accounts, pictures,
// comments, praise, friends, messages) and its images (/sns/image/<file>).
//
// Protocol. Every call is a POST of {"common":{..., "snsid", "sid"}, "params":{...}} (the app's
// HttpUtil.postJson / BaseAsynClient.doPost); "common" snsid+sid name the logged-in user (sid =
// the sessionId a login answered). JSON answers carry "rc":{"c":code,"p":text} beside their keys,
// c 0 = done. "Not logged in" is c 1 everywhere. Paths after /sns/json/:
//  account/login {email,password} -> {snsId,userId,sessionId,nick,face,loginType}; 1 empty field,
//      40 unknown e-mail, 35 wrong password
//  account/register {email,nick,password} -> as login; 30 bad e-mail or password (6..16),
//      2 e-mail taken, 3 nick taken
//  account/third_login {type (SnsType ordinal),account,nick,face,token} -> as login (a new account
//      is made at the first login); 1 no type or account
//  account/reset_password {email} -> {email} (the mail is kept); 1 empty, 40 unknown e-mail
//  profile/get_info {position} -> feedback_count (FeedbackHandlers) and, logged in, photo_count,
//      fans_count, attention_count, msg_count (messages not yet listed) and the same per kind:
//      comment_count, praise_count, notification_count
//  profile/msg/get {position 1 comments|2 praise|3 notices (others: none),page_length,
//      page_past "0" newest|"1" older than page_cursor,page_cursor} -> {list:[{msgID,type (1 a
//      comment on an own picture, 2 a reply to an own comment, 3 praise, 4 follow),picID,sourceID,
//      snsId,userId,nick,face,content,time (ms),picUrl}],page_cursor}, newest first
//  liveview/new_like {source_id (picture id),type} -> rc (once per user); 9120 no such picture
//  picture/ids {city_id,page_size,action 1 newest|2 older than start,start} -> {no_photo,ids
//      (comma list, newest first),start (lowest id),end (highest id)}
//  picture/flow {ids,city_id} -> {pictures:[picture],beginPos,endPos}
//  picture/new_count {last_id,city_id} / picture/friends_new_count {last_id} -> {count} (newer ids)
//  picture/friends {pos ("" newest, else older than this id),page_size} -> as flow; 22 none
//  picture/hot {pos ("" = 0, an offset),page_size} -> as flow, most praised first, endPos = next pos
//  picture/user {sns_id ("" = self),start,end (positions, newest first)} -> {pictures,personalcount,
//      personalAttentionCount,personalFansCount,isAttention,isFans ("true"/"false")}
//  picture/detail {id} -> {picture}; 9120 deleted
//  picture/comments {id,start,page_size} -> {comments:[{commentId,snsId,userId,nick,face,comment,
//      date,timestamp,name (nick replied to)}] newest first,praises:[{snsId,userId,nick,face}],
//      end_pos,total}; 9120
//  picture/comment {id,content,reply_comment_id} -> {commentId}; 9120, 60 empty or over 120
//      characters, 98 the same text again, 10 no such comment to reply to
//  picture/report {id,content,type} -> rc; 9120
//  picture/delete {id,city_id} -> rc; 10 not the author, 9120
//  picture/upload multipart: file "statfile", city_id, message, snsid, sid -> {id}
//  friend/attention|fans {sns_id,session_id,page_index,page_size,last_dt} -> {"attention"|"fans":
//      {last_dt},users:[{snsId,userId,nickname,faceurl,isAttention,isfans}]} (flags as seen by the
//      caller; last_dt = next offset, else (page_index-1)*page_size)
//  friend/search {keyword,page_index,page_size,last_dt} -> as attention (nick holds the keyword)
//  friend/third {source (SnsType ordinal),page_index,page_size} -> {users}: users bound to friends
//      of the caller's account of that network (stubs/data/sns/third_friends)
//  friend/follow {sns_ids (comma list)} / friend/unfollow {sns_id} -> rc; 10 unknown user
//  friend/photographers {page_size} -> {users}, most pictures first
//  comment/delete {pic_id,source_id,msg_id} -> text "0"; "1", "10" neither the picture's nor the
//      comment's author, "9120" no such comment
//  comment/report {pic_id,source_id,sns_id,user_id} -> text "0"; "1", "9120"
// Data: stubs/data/sns/{users,pictures,comments,praises,follows,third_friends,images/}; what the
// calls change is kept while the server runs (reset() forgets it).
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public final class SnsHandlers {

	static final String HOST = "ugc.appsvc.example";
	static final String IMAGES = "http://" + HOST + "/sns/image/";

	static final class User {
		String snsId, userId, email, password, nick, face, session = "";
		/** "type:account" of the bound third-party accounts. */
		List<String> accounts = new ArrayList<String>();
		int loginType;
		long[] seenSeq = new long[4]; // newest message listed, per kind 1..3
	}

	static final class Pic {
		int id, width, height;
		String snsId, cityId, message, image;
		long time;
		boolean deleted;
		/** snsId -> seq of the praise */
		Map<String, Long> praises = new LinkedHashMap<String, Long>();
	}

	static final class Comment {
		int id, picId;
		Integer replyTo;
		String snsId, text;
		long time, seq;
	}

	static final class Follow {
		String from, to;
		long seq, time;
	}

	private static List<User> users;
	private static List<Pic> pictures;
	private static List<Comment> comments;
	private static List<Follow> follows;
	private static List<String[]> thirdFriends;
	private static final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/** Kept for tests: reset mails (e-mail) and reports (kind|id|by). */
	public static final List<String> mails = new ArrayList<String>();
	public static final List<String> reports = new ArrayList<String>();
	private static long seq;

	private SnsHandlers() {
	}

	static void register(StubServer server) {
		server.register(HOST, "/sns/json/account/", new Api());
		server.register(HOST, "/sns/json/picture/", new Api());
		server.register(HOST, "/sns/json/friend/", new Api());
		server.register(HOST, "/sns/json/comment/", new Api());
		server.register(HOST, "/sns/json/liveview/new_like", new Api());
		server.register(HOST, "/sns/json/profile/msg/get", new Api());
		server.register(HOST, "/sns/image/", new Image());
	}

	/** Forgets what the calls changed. */
	public static synchronized void reset() {
		users = null;
		uploads.clear();
		mails.clear();
		reports.clear();
	}

	private static void load() throws Exception {
		if (users != null) {
			return;
		}
		seq = 0;
		users = new ArrayList<User>();
		for (String[] f : StubData.rows("sns/users", 7)) {
			User u = new User();
			u.snsId = f[0];
			u.userId = f[1];
			u.email = f[2];
			u.password = f[3];
			u.nick = f[4];
			u.face = IMAGES + f[5];
			for (String a : f[6].split(",")) {
				if (!a.trim().isEmpty()) {
					u.accounts.add(a.trim());
				}
			}
			users.add(u);
		}
		pictures = new ArrayList<Pic>();
		for (String[] f : StubData.rows("sns/pictures", 8)) {
			Pic p = new Pic();
			p.id = Integer.parseInt(f[0]);
			p.snsId = f[1];
			p.cityId = f[2];
			p.time = time(f[3]);
			p.message = f[4];
			p.image = f[5];
			p.width = Integer.parseInt(f[6]);
			p.height = Integer.parseInt(f[7]);
			pictures.add(p);
		}
		for (String[] f : StubData.rows("sns/praises", 2)) {
			pic(Integer.parseInt(f[0])).praises.put(f[1], ++seq);
		}
		comments = new ArrayList<Comment>();
		for (String[] f : StubData.rows("sns/comments", 6)) {
			Comment c = new Comment();
			c.id = Integer.parseInt(f[0]);
			c.picId = Integer.parseInt(f[1]);
			c.snsId = f[2];
			c.time = time(f[3]);
			c.text = f[4];
			c.replyTo = f[5].isEmpty() ? null : Integer.valueOf(f[5]);
			c.seq = ++seq;
			comments.add(c);
		}
		follows = new ArrayList<Follow>();
		for (String[] f : StubData.rows("sns/follows", 2)) {
			follow(f[0], f[1]);
		}
		thirdFriends = StubData.rows("sns/third_friends", 3);
	}

	private static long time(String text) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.parse(text).getTime();
	}

	private static String format(String pattern, long time) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
		format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return format.format(time);
	}

	private static User user(String snsId) {
		for (User u : users) {
			if (u.snsId.equals(snsId)) {
				return u;
			}
		}
		return null;
	}

	private static User byAccount(String account) {
		for (User u : users) {
			if (u.accounts.contains(account)) {
				return u;
			}
		}
		return null;
	}

	/** A picture not deleted, or null. */
	private static Pic pic(int id) {
		for (Pic p : pictures) {
			if (p.id == id && !p.deleted) {
				return p;
			}
		}
		return null;
	}

	private static Comment comment(int id) {
		for (Comment c : comments) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	private static boolean follows(String from, String to) {
		for (Follow f : follows) {
			if (f.from.equals(from) && f.to.equals(to)) {
				return true;
			}
		}
		return false;
	}

	private static void follow(String from, String to) {
		if (!from.equals(to) && !follows(from, to)) {
			Follow f = new Follow();
			f.from = from;
			f.to = to;
			f.seq = ++seq;
			f.time = StubData.now();
			follows.add(f);
		}
	}

	private static int number(JSONObject params, String key, int def) {
		String v = params.optString(key, "").trim();
		try {
			return v.isEmpty() ? def : Integer.parseInt(v);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static JSONObject rc(int code) throws Exception {
		return StubHttp.rc(code, code == 0 ? "" : "code " + code);
	}

	private static JSONObject login(User u) throws Exception {
		if (u.session.isEmpty()) {
			u.session = UUID.randomUUID().toString();
		}
		JSONObject r = rc(0);
		r.put("snsId", u.snsId);
		r.put("userId", u.userId);
		r.put("sessionId", u.session);
		r.put("nick", u.nick);
		r.put("face", u.face);
		r.put("loginType", String.valueOf(u.loginType));
		return r;
	}

	private static JSONObject picture(Pic p, User me) throws Exception {
		User a = user(p.snsId);
		Cities.City city = p.cityId.matches("\\d+") ? Cities.byId(Long.parseLong(p.cityId)) : null;
		int count = 0;
		for (Comment c : comments) {
			count += c.picId == p.id ? 1 : 0;
		}
		JSONObject o = new JSONObject();
		o.put("id", String.valueOf(p.id));
		o.put("url", p.image.startsWith("http") ? p.image : IMAGES + p.image);
		o.put("purl", o.get("url"));
		o.put("width", p.width);
		o.put("height", p.height);
		o.put("dt", format("yyyy/MM/dd HH:mm", p.time));
		o.put("location", city == null ? "" : city.name + ", " + city.country);
		o.put("shortLocation", city == null ? "" : city.name);
		o.put("cityName", city == null ? "" : city.name);
		o.put("cityid", p.cityId);
		o.put("message", p.message);
		o.put("nick", a.nick);
		o.put("face", a.face);
		o.put("snsID", a.snsId);
		o.put("userID", a.userId);
		o.put("isPraised", me != null && p.praises.containsKey(me.snsId));
		o.put("praiseCount", p.praises.size());
		o.put("commentcount", String.valueOf(count));
		return o;
	}

	private static JSONObject flow(List<Pic> page, User me, String begin, String end) throws Exception {
		JSONObject r = rc(0);
		JSONArray list = new JSONArray();
		for (Pic p : page) {
			list.put(picture(p, me));
		}
		r.put("pictures", list);
		r.put("beginPos", begin);
		r.put("endPos", end);
		return r;
	}

	private static JSONObject person(User u, User me) throws Exception {
		JSONObject o = new JSONObject();
		o.put("snsId", u.snsId);
		o.put("userId", u.userId);
		o.put("nickname", u.nick);
		o.put("faceurl", u.face);
		o.put("isAttention", me != null && follows(me.snsId, u.snsId));
		o.put("isfans", me != null && follows(u.snsId, me.snsId));
		return o;
	}

	private static JSONObject face(User u) throws Exception {
		JSONObject o = new JSONObject();
		o.put("snsId", u.snsId);
		o.put("userId", u.userId);
		o.put("nick", u.nick);
		o.put("face", u.face);
		return o;
	}

	/** Pictures newest first, those not deleted. */
	private static List<Pic> newest() {
		List<Pic> list = new ArrayList<Pic>();
		for (Pic p : pictures) {
			if (!p.deleted) {
				list.add(p);
			}
		}
		Collections.sort(list, new Comparator<Pic>() {
			@Override
			public int compare(Pic a, Pic b) {
				return b.id - a.id;
			}
		});
		return list;
	}

	private static <T> List<T> slice(List<T> list, int from, int count) {
		from = Math.max(0, Math.min(from, list.size()));
		return list.subList(from, Math.max(from, Math.min(list.size(), from + Math.max(0, count))));
	}

	/** The users page of the friend lists, with its cursor section. */
	private static JSONObject users(List<User> list, User me, String section, JSONObject params) throws Exception {
		int size = number(params, "page_size", 10);
		String lastDt = params.optString("last_dt", "").trim();
		int from = lastDt.isEmpty() ? Math.max(0, number(params, "page_index", 1) - 1) * size : number(params, "last_dt", 0);
		List<User> page = slice(list, from, size);
		JSONObject r = rc(0);
		JSONArray array = new JSONArray();
		for (User u : page) {
			array.put(person(u, me));
		}
		r.put("users", array);
		if (section != null) {
			r.put(section, new JSONObject().put("last_dt", String.valueOf(from + page.size())));
		}
		return r;
	}

	/** One message for the message lists. */
	private static JSONObject message(long seq, int type, Pic p, Comment c, User from, String content, long time) throws Exception {
		JSONObject o = new JSONObject();
		o.put("msgID", String.valueOf(seq));
		o.put("type", type);
		o.put("picID", p == null ? "" : String.valueOf(p.id));
		o.put("sourceID", c == null ? "" : String.valueOf(c.id));
		o.put("snsId", from.snsId);
		o.put("userId", from.userId);
		o.put("nick", from.nick);
		o.put("face", from.face);
		o.put("content", content);
		o.put("time", time);
		o.put("picUrl", p == null ? "" : (p.image.startsWith("http") ? p.image : IMAGES + p.image));
		return o;
	}

	/** The user's messages of a kind (1 comments, 2 praise, 3 notices), newest first. */
	private static List<JSONObject> messages(User me, int kind) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (kind == 1) {
			for (Comment c : comments) {
				Pic p = pic(c.picId);
				Comment to = c.replyTo == null ? null : comment(c.replyTo);
				if (p == null || c.snsId.equals(me.snsId)) {
					continue;
				}
				if (p.snsId.equals(me.snsId)) {
					list.add(message(c.seq, 1, p, c, user(c.snsId), c.text, c.time));
				} else if (to != null && to.snsId.equals(me.snsId)) {
					list.add(message(c.seq, 2, p, c, user(c.snsId), c.text, c.time));
				}
			}
		} else if (kind == 2) {
			for (Pic p : pictures) {
				if (!p.deleted && p.snsId.equals(me.snsId)) {
					for (Map.Entry<String, Long> e : p.praises.entrySet()) {
						if (!e.getKey().equals(me.snsId)) {
							list.add(message(e.getValue(), 3, p, null, user(e.getKey()), "", p.time));
						}
					}
				}
			}
		} else if (kind == 3) {
			for (Follow f : follows) {
				if (f.to.equals(me.snsId)) {
					list.add(message(f.seq, 4, null, null, user(f.from), "", f.time));
				}
			}
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(Long.parseLong(b.optString("msgID")), Long.parseLong(a.optString("msgID")));
			}
		});
		return list;
	}

	/** Profile counts for profile/get_info (FeedbackHandlers answers it). */
	static synchronized void profileCounts(JSONObject envelope, JSONObject reply) throws Exception {
		load();
		User me = me(envelope);
		if (me == null) {
			return;
		}
		int photos = 0, fans = 0, attention = 0, unread = 0;
		int[] unreadOfKind = new int[4];
		for (Pic p : pictures) {
			photos += !p.deleted && p.snsId.equals(me.snsId) ? 1 : 0;
		}
		for (Follow f : follows) {
			fans += f.to.equals(me.snsId) ? 1 : 0;
			attention += f.from.equals(me.snsId) ? 1 : 0;
		}
		for (int kind = 1; kind <= 3; kind++) {
			for (JSONObject m : messages(me, kind)) {
				unreadOfKind[kind] += Long.parseLong(m.getString("msgID")) > me.seenSeq[kind] ? 1 : 0;
			}
			unread += unreadOfKind[kind];
		}
		reply.put("photo_count", String.valueOf(photos));
		reply.put("fans_count", String.valueOf(fans));
		reply.put("attention_count", String.valueOf(attention));
		reply.put("msg_count", String.valueOf(unread));
		reply.put("comment_count", String.valueOf(unreadOfKind[1]));
		reply.put("praise_count", String.valueOf(unreadOfKind[2]));
		reply.put("notification_count", String.valueOf(unreadOfKind[3]));
	}

	/** The logged-in user of the request (common snsid and sid), or null. */
	private static User me(JSONObject envelope) {
		JSONObject common = envelope.optJSONObject("common");
		return me(common.optString("snsid", ""), common.optString("sid", ""));
	}

	private static User me(String snsId, String sid) {
		User u = user(snsId);
		return u != null && !sid.isEmpty() && sid.equals(u.session) ? u : null;
	}

	static final class Image extends StubHandler {
		@Override
		void serve(HttpExchange exchange) throws Exception {
			String name = exchange.getRequestURI().getPath().substring("/sns/image/".length());
			byte[] body;
			synchronized (SnsHandlers.class) {
				body = uploads.get(name);
			}
			File file = new File("stubs/data/sns/images", name);
			if (body == null && !name.contains("/") && file.isFile()) {
				body = Files.readAllBytes(file.toPath());
			}
			if (body == null) {
				StubHttp.sendText(exchange, 404, "no image " + name);
			} else {
				StubHttp.send(exchange, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", body);
			}
		}
	}

	static final class Api extends StubHandler {
		@Override
		void serve(HttpExchange exchange) throws Exception {
			if (!StubHttp.requireMethod(exchange, "POST")) {
				return;
			}
			String path = exchange.getRequestURI().getPath().substring("/sns/json/".length());
			if (path.equals("picture/upload")) {
				StubHttp.sendJson(exchange, 200, upload(exchange));
				return;
			}
			JSONObject envelope = StubHttp.readEnvelope(exchange);
			Object reply;
			synchronized (SnsHandlers.class) {
				load();
				reply = answer(path, envelope.getJSONObject("params"), me(envelope));
			}
			if (reply instanceof JSONObject) {
				StubHttp.sendJson(exchange, 200, (JSONObject) reply);
			} else if (reply != null) {
				StubHttp.sendText(exchange, 200, String.valueOf(reply));
			} else {
				StubHttp.sendText(exchange, 404, "no stand-in for " + path);
			}
		}

		private Object answer(String path, JSONObject params, User me) throws Exception {
			if (path.startsWith("account/")) {
				return account(path.substring(8), params);
			}
			if (path.startsWith("friend/")) {
				return friend(path.substring(7), params, me);
			}
			if (path.startsWith("comment/")) {
				if (me == null) {
					return "1";
				}
				Comment c = comment(number(params, "source_id", -1));
				Pic p = c == null ? null : pic(c.picId);
				if (c == null || p == null) {
					return "9120";
				}
				if (path.equals("comment/delete")) {
					if (!me.snsId.equals(p.snsId) && !me.snsId.equals(c.snsId)) {
						return "10";
					}
					comments.remove(c);
					return "0";
				}
				reports.add("comment|" + c.id + "|" + me.snsId);
				return "0";
			}
			if (path.equals("profile/msg/get")) {
				if (me == null) {
					return rc(1);
				}
				int kind = number(params, "position", 0);
				List<JSONObject> all = kind >= 1 && kind <= 3 ? messages(me, kind) : new ArrayList<JSONObject>();
				boolean past = "1".equals(params.optString("page_past"));
				long cursor = number(params, "page_cursor", Integer.MAX_VALUE);
				JSONArray list = new JSONArray();
				for (JSONObject m : all) {
					if (list.length() < number(params, "page_length", 0)
							&& (!past || Long.parseLong(m.getString("msgID")) < cursor)) {
						list.put(m);
						me.seenSeq[kind] = Math.max(me.seenSeq[kind], Long.parseLong(m.getString("msgID")));
					}
				}
				JSONObject r = rc(0);
				r.put("list", list);
				r.put("page_cursor", list.length() == 0 ? params.optString("page_cursor", "")
						: list.getJSONObject(list.length() - 1).getString("msgID"));
				return r;
			}
			if (path.equals("liveview/new_like")) {
				if (me == null) {
					return rc(1);
				}
				Pic p = pic(number(params, "source_id", -1));
				if (p == null) {
					return rc(9120);
				}
				if (!p.praises.containsKey(me.snsId)) {
					p.praises.put(me.snsId, ++seq);
				}
				return rc(0);
			}
			return path.startsWith("picture/") ? pictureOp(path.substring(8), params, me) : null;
		}

		private Object account(String op, JSONObject params) throws Exception {
			String email = params.optString("email", "").trim();
			String password = params.optString("password", "");
			if (op.equals("login")) {
				if (email.isEmpty() || password.isEmpty()) {
					return rc(1);
				}
				for (User u : users) {
					if (u.email.equalsIgnoreCase(email)) {
						return u.password.equals(password) ? login(u) : rc(35);
					}
				}
				return rc(40);
			}
			if (op.equals("register")) {
				String nick = params.optString("nick", "").trim();
				if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password.length() < 6 || password.length() > 16
						|| nick.isEmpty()) {
					return rc(30);
				}
				for (User u : users) {
					if (u.email.equalsIgnoreCase(email)) {
						return rc(2);
					}
					if (u.nick.equalsIgnoreCase(nick)) {
						return rc(3);
					}
				}
				User u = newUser(nick, "");
				u.email = email;
				u.password = password;
				return login(u);
			}
			if (op.equals("reset_password")) {
				if (email.isEmpty()) {
					return rc(1);
				}
				for (User u : users) {
					if (u.email.equalsIgnoreCase(email)) {
						mails.add(u.email);
						return rc(0).put("email", u.email);
					}
				}
				return rc(40);
			}
			int type = number(params, "type", 0);
			String account = params.optString("account", "").trim();
			if (type <= 0 || account.isEmpty()) {
				return rc(1);
			}
			String key = type + ":" + account;
			User owner = byAccount(key);
			if (op.equals("third_login")) {
				if (owner == null) {
					owner = newUser(params.optString("nick", account), params.optString("face", ""));
					owner.accounts.add(key);
				}
				owner.loginType = type;
				return login(owner);
			}
			return null;
		}

		private User newUser(String nick, String face) {
			User u = new User();
			int n = 10001 + users.size();
			while (user(String.valueOf(n)) != null) {
				n++;
			}
			u.snsId = String.valueOf(n);
			u.userId = String.valueOf(n + 10000);
			u.email = "";
			u.password = "";
			u.nick = nick;
			u.face = face;
			users.add(u);
			return u;
		}

		private Object friend(String op, JSONObject params, User me) throws Exception {
			if (op.equals("attention") || op.equals("fans")) {
				User whose = user(params.optString("sns_id", ""));
				if (whose == null) {
					whose = me;
				}
				if (whose == null) {
					return rc(1);
				}
				List<Follow> sorted = new ArrayList<Follow>(follows);
				Collections.reverse(sorted);
				List<User> list = new ArrayList<User>();
				for (Follow f : sorted) {
					if (op.equals("attention") && f.from.equals(whose.snsId)) {
						list.add(user(f.to));
					} else if (op.equals("fans") && f.to.equals(whose.snsId)) {
						list.add(user(f.from));
					}
				}
				return users(list, me, op, params);
			}
			if (op.equals("search")) {
				String keyword = params.optString("keyword", "").trim().toLowerCase(Locale.ROOT);
				List<User> list = new ArrayList<User>();
				for (User u : users) {
					if (!keyword.isEmpty() && u.nick.toLowerCase(Locale.ROOT).contains(keyword)) {
						list.add(u);
					}
				}
				return users(list, me, "attention", params);
			}
			if (op.equals("photographers")) {
				List<User> list = new ArrayList<User>();
				final Map<String, Integer> counts = new HashMap<String, Integer>();
				for (User u : users) {
					if (me == null || u != me) {
						list.add(u);
					}
					counts.put(u.snsId, 0);
				}
				for (Pic p : newest()) {
					counts.put(p.snsId, counts.get(p.snsId) + 1);
				}
				Collections.sort(list, new Comparator<User>() {
					@Override
					public int compare(User a, User b) {
						return counts.get(b.snsId) - counts.get(a.snsId);
					}
				});
				return users(list, me, null, params);
			}
			if (me == null) {
				return rc(1);
			}
			if (op.equals("third")) {
				String prefix = number(params, "source", 0) + ":";
				List<User> list = new ArrayList<User>();
				for (String mine : me.accounts) {
					for (String[] f : thirdFriends) {
						String other = mine.equals(f[0] + ":" + f[1]) ? f[2] : mine.equals(f[0] + ":" + f[2]) ? f[1] : null;
						User u = other != null && mine.startsWith(prefix) ? byAccount(prefix + other) : null;
						if (u != null && !list.contains(u)) {
							list.add(u);
						}
					}
				}
				return users(list, me, null, params);
			}
			if (op.equals("follow")) {
				for (String id : params.optString("sns_ids", "").split(",")) {
					if (user(id.trim()) == null) {
						return rc(10);
					}
				}
				for (String id : params.optString("sns_ids", "").split(",")) {
					follow(me.snsId, id.trim());
				}
				return rc(0);
			}
			if (op.equals("unfollow")) {
				String id = params.optString("sns_id", "");
				if (user(id) == null) {
					return rc(10);
				}
				for (Follow f : new ArrayList<Follow>(follows)) {
					if (f.from.equals(me.snsId) && f.to.equals(id)) {
						follows.remove(f);
					}
				}
				return rc(0);
			}
			return null;
		}

		private Object pictureOp(String op, JSONObject params, User me) throws Exception {
			if (op.equals("ids")) {
				String city = params.optString("city_id", "");
				List<Pic> all = new ArrayList<Pic>();
				for (Pic p : newest()) {
					if (p.cityId.equals(city)) {
						all.add(p);
					}
				}
				int start = number(params, "start", 0);
				List<Pic> page = new ArrayList<Pic>();
				for (Pic p : all) {
					if (page.size() < number(params, "page_size", 20)
							&& (number(params, "action", 1) != 2 || p.id < start)) {
						page.add(p);
					}
				}
				StringBuilder ids = new StringBuilder();
				for (Pic p : page) {
					ids.append(ids.length() == 0 ? "" : ",").append(p.id);
				}
				JSONObject r = rc(0);
				r.put("no_photo", all.isEmpty());
				r.put("ids", ids.toString());
				r.put("start", page.isEmpty() ? start : page.get(page.size() - 1).id);
				r.put("end", page.isEmpty() ? start : page.get(0).id);
				return r;
			}
			if (op.equals("flow")) {
				List<Pic> page = new ArrayList<Pic>();
				for (String id : params.optString("ids", "").split(",")) {
					Pic p = id.trim().isEmpty() ? null : pic(Integer.parseInt(id.trim()));
					if (p != null) {
						page.add(p);
					}
				}
				return flow(page, me, page.isEmpty() ? null : String.valueOf(page.get(0).id),
						page.isEmpty() ? null : String.valueOf(page.get(page.size() - 1).id));
			}
			if (op.equals("new_count") || op.equals("friends_new_count")) {
				int count = 0;
				for (Pic p : newest()) {
					boolean mine = op.equals("new_count") ? p.cityId.equals(params.optString("city_id"))
							: me != null && follows(me.snsId, p.snsId);
					count += mine && p.id > number(params, "last_id", 0) ? 1 : 0;
				}
				return rc(0).put("count", count);
			}
			if (op.equals("friends")) {
				if (me == null) {
					return rc(1);
				}
				int pos = number(params, "pos", Integer.MAX_VALUE);
				List<Pic> page = new ArrayList<Pic>();
				for (Pic p : newest()) {
					if (follows(me.snsId, p.snsId) && p.id < pos && page.size() < number(params, "page_size", 20)) {
						page.add(p);
					}
				}
				if (page.isEmpty()) {
					return rc(22);
				}
				return flow(page, me, String.valueOf(page.get(0).id), String.valueOf(page.get(page.size() - 1).id));
			}
			if (op.equals("hot")) {
				List<Pic> all = newest();
				Collections.sort(all, new Comparator<Pic>() {
					@Override
					public int compare(Pic a, Pic b) {
						return b.praises.size() - a.praises.size();
					}
				});
				int pos = number(params, "pos", 0);
				List<Pic> page = slice(all, pos, number(params, "page_size", 20));
				return flow(page, me, String.valueOf(pos), String.valueOf(pos + page.size()));
			}
			if (op.equals("user")) {
				User whose = user(params.optString("sns_id", ""));
				if (whose == null) {
					whose = me;
				}
				if (whose == null) {
					return rc(1);
				}
				List<Pic> all = new ArrayList<Pic>();
				for (Pic p : newest()) {
					if (p.snsId.equals(whose.snsId)) {
						all.add(p);
					}
				}
				int start = number(params, "start", 0);
				JSONObject r = flow(slice(all, start, number(params, "end", start + 19) - start + 1), me, null, null);
				int fans = 0, attention = 0;
				for (Follow f : follows) {
					fans += f.to.equals(whose.snsId) ? 1 : 0;
					attention += f.from.equals(whose.snsId) ? 1 : 0;
				}
				r.put("personalcount", all.size());
				r.put("personalAttentionCount", String.valueOf(attention));
				r.put("personalFansCount", String.valueOf(fans));
				r.put("isAttention", String.valueOf(me != null && follows(me.snsId, whose.snsId)));
				r.put("isFans", String.valueOf(me != null && follows(whose.snsId, me.snsId)));
				return r;
			}
			Pic p = pic(number(params, "id", -1));
			if (p == null && (op.equals("detail") || op.equals("comments")
					|| op.equals("comment") || op.equals("report") || op.equals("delete"))) {
				return rc(9120);
			}
			if (op.equals("detail")) {
				return rc(0).put("picture", picture(p, me));
			}
			if (op.equals("comments")) {
				JSONObject r = rc(0);
				JSONArray praises = new JSONArray();
				List<String> praisers = new ArrayList<String>(p.praises.keySet());
				Collections.reverse(praisers);
				for (String id : praisers) {
					praises.put(face(user(id)));
				}
				r.put("praises", praises);
				List<Comment> all = new ArrayList<Comment>();
				for (Comment c : comments) {
					if (c.picId == p.id) {
						all.add(0, c);
					}
				}
				int start = number(params, "start", 0);
				List<Comment> page = slice(all, start, number(params, "page_size", 20));
				JSONArray list = new JSONArray();
				for (Comment c : page) {
					JSONObject o = face(user(c.snsId));
					Comment to = c.replyTo == null ? null : comment(c.replyTo);
					o.put("commentId", String.valueOf(c.id));
					o.put("comment", c.text);
					o.put("date", format("yyyy-MM-dd HH:mm", c.time));
					o.put("timestamp", String.valueOf(c.time));
					o.put("name", to == null ? "" : user(to.snsId).nick);
					list.put(o);
				}
				r.put("comments", list);
				r.put("end_pos", start + page.size());
				r.put("total", all.size());
				return r;
			}
			if (me == null) {
				return rc(1);
			}
			if (op.equals("comment")) {
				String text = params.optString("content", "").trim();
				if (text.isEmpty() || text.length() > 120) {
					return rc(60);
				}
				String reply = params.optString("reply_comment_id", "").trim();
				if (!reply.isEmpty() && comment(number(params, "reply_comment_id", -1)) == null) {
					return rc(10);
				}
				int id = 0;
				for (Comment c : comments) {
					if (c.picId == p.id && c.snsId.equals(me.snsId) && c.text.equals(text)) {
						return rc(98);
					}
					id = Math.max(id, c.id);
				}
				Comment c = new Comment();
				c.id = id + 1;
				c.picId = p.id;
				c.snsId = me.snsId;
				c.text = text;
				c.time = StubData.now();
				c.replyTo = reply.isEmpty() ? null : Integer.valueOf(reply);
				c.seq = ++seq;
				comments.add(c);
				return rc(0).put("commentId", String.valueOf(c.id));
			}
			if (op.equals("report")) {
				reports.add("picture|" + p.id + "|" + me.snsId + "|" + params.optString("type") + "|"
						+ params.optString("content"));
				return rc(0);
			}
			if (op.equals("delete")) {
				if (!p.snsId.equals(me.snsId)) {
					return rc(10);
				}
				p.deleted = true;
				return rc(0);
			}
			return null;
		}

		/** picture/upload: multipart with the file part "statfile" and city_id, message, snsid, sid. */
		private JSONObject upload(HttpExchange exchange) throws Exception {
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			int at = type == null ? -1 : type.indexOf("boundary=");
			if (at < 0) {
				throw new StubHttp.BadRequest("multipart/form-data with a boundary expected");
			}
			String boundary = type.substring(at + "boundary=".length()).replace("\"", "").split(";")[0].trim();
			byte[] body = FeedbackHandlers.UploadHandler.readAll(exchange.getRequestBody());
			Map<String, String> fields = new HashMap<String, String>();
			byte[] file = null;
			for (byte[] part : FeedbackHandlers.UploadHandler.split(body, ("--" + boundary).getBytes(StubHttp.UTF8))) {
				int end = FeedbackHandlers.UploadHandler.indexOf(part, "\r\n\r\n".getBytes(StubHttp.UTF8), 0);
				if (end < 0) {
					continue;
				}
				String name = FeedbackHandlers.UploadHandler.attribute(new String(part, 0, end, StubHttp.UTF8), "name");
				byte[] value = java.util.Arrays.copyOfRange(part, end + 4, Math.max(end + 4, part.length - 2));
				if ("statfile".equals(name)) {
					file = value;
				} else if (name != null) {
					fields.put(name, new String(value, StubHttp.UTF8).trim());
				}
			}
			synchronized (SnsHandlers.class) {
				load();
				User me = me(String.valueOf(fields.get("snsid")), String.valueOf(fields.get("sid")));
				if (me == null) {
					return rc(1);
				}
				if (file == null || file.length == 0 || fields.get("city_id") == null) {
					return rc(60);
				}
				Pic p = new Pic();
				for (Pic q : pictures) {
					p.id = Math.max(p.id, q.id);
				}
				p.id++;
				p.snsId = me.snsId;
				p.cityId = fields.get("city_id");
				p.message = fields.containsKey("message") ? fields.get("message") : "";
				p.image = "upload_" + p.id + ".jpg";
				p.time = StubData.now();
				java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(file));
				p.width = image == null ? 1 : image.getWidth();
				p.height = image == null ? 1 : image.getHeight();
				uploads.put(p.image, file);
				pictures.add(p);
				return rc(0).put("id", String.valueOf(p.id));
			}
		}
	}
}
