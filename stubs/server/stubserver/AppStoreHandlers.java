// Stand-in for the app store server (app.appsvc.example /appstore/...): tabs, app lists, banners, categories, detail, comments, stats and the apk files.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app store's calls (libraries-and-servers.md B9), all GET on app.appsvc.example, computed from
 * stubs/data/appstore: tabs, apps (the catalogue), categories, banners, pictureads, comments,
 * popup, messages, the apk/ folder (one file an app) and img/ (the pictures).
 *
 * <p>JSON replies are {"result":{"code":c},"data":...}; code 0 is success, 3 an unknown app, 5 a
 * comment without stars, 1 a request the server cannot read. Lists are paged by token: the first
 * page is asked with Token=0000-00-00, the next with the last item's token, PageSize items a page,
 * newest token first.
 *
 * <p>Comments posted and stat calls live in memory: {@link #stats()} lists the stat calls (path and
 * query) for tests; {@link #setChunkDelay} slows the apk downloads for a test that cancels one.
 */
public final class AppStoreHandlers {

	static final String HOST = "app.appsvc.example";
	static final String BASE = "http://" + HOST + "/appstore/";

	/** The token of a first page. */
	static final String FIRST_TOKEN = "0000-00-00";

	static final int CODE_OK = 0;
	static final int CODE_BAD_REQUEST = 1;
	static final int CODE_NO_APP = 3;
	static final int CODE_NO_STARS = 5;

	private static final File DIR = new File("stubs/data/appstore");

	private static final List<String> STATS = Collections.synchronizedList(new ArrayList<String>());
	/** Comments posted through the comment call, as rows of the comments file. */
	private static final List<String[]> POSTED = Collections.synchronizedList(new ArrayList<String[]>());
	private static volatile long chunkDelay;

	private AppStoreHandlers() {
	}

	/** The stat calls received so far, each "path?query" as sent. */
	public static List<String> stats() {
		synchronized (STATS) {
			return new ArrayList<String>(STATS);
		}
	}

	/** Milliseconds to wait after each 1 KB of an apk download (0: no wait); for tests only. */
	public static void setChunkDelay(long ms) {
		chunkDelay = ms;
	}

	static void register(StubServer server) {
		server.register(HOST, "/appstore/gettabs", new TabsHandler());
		server.register(HOST, "/appstore/getapps", new AppsHandler());
		server.register(HOST, "/appstore/getbannerads", new BannerHandler());
		server.register(HOST, "/appstore/getpictureads", new PictureAdHandler());
		server.register(HOST, "/appstore/getcategory", new CategoryHandler());
		server.register(HOST, "/appstore/getappdetail", new DetailHandler());
		server.register(HOST, "/appstore/getrevapps", new RelatedHandler());
		server.register(HOST, "/appstore/getcomments", new CommentsHandler());
		server.register(HOST, "/appstore/comment", new PostCommentHandler());
		server.register(HOST, "/appstore/randomvisit", new PopupHandler());
		server.register(HOST, "/appstore/message", new MessageHandler());
		StatHandler stat = new StatHandler();
		server.register(HOST, "/appstore/download", stat);
		server.register(HOST, "/appstore/downloadSuccess", stat);
		server.register(HOST, "/appstore/bannerhits", stat);
		server.register(HOST, "/appstore/picturehits", stat);
		server.register(HOST, "/appstore/install", stat);
		server.register(HOST, "/appbind/application/installApplication.do", stat);
		server.register(HOST, "/appstore/apk/", new ApkHandler());
		server.register(HOST, "/appstore/img/", new ImageHandler());
	}

	// ---- data ----

	/** One app of the catalogue file. */
	static final class App {
		String id, token, name, pkg, version, size, download, stars, isFree, charge, desc;
		int category, versionCode, screenshots;

		static App of(String[] f) {
			App a = new App();
			a.id = f[0];
			a.category = Integer.parseInt(f[1]);
			a.token = f[2];
			a.name = f[3];
			a.pkg = f[4];
			a.versionCode = Integer.parseInt(f[5]);
			a.version = f[6];
			a.size = f[7];
			a.download = f[8];
			a.stars = f[9];
			a.isFree = f[10];
			a.charge = f[11];
			a.screenshots = Integer.parseInt(f[12]);
			a.desc = f[13];
			return a;
		}

		JSONObject toJson() throws Exception {
			JSONObject o = new JSONObject();
			o.put("appid", id);
			o.put("name", name);
			o.put("icon", BASE + "img/icon/" + id + ".png");
			o.put("desc", desc);
			o.put("download", download);
			o.put("size", size);
			o.put("linkurl", BASE + "apk/" + id + ".apk");
			o.put("pkgname", pkg);
			o.put("versioncode", versionCode);
			o.put("version", version);
			o.put("stars", Double.parseDouble(stars));
			o.put("commentcount", String.valueOf(comments(id).size()));
			o.put("isfree", isFree);
			o.put("charge", charge);
			o.put("token", token);
			return o;
		}
	}

	static List<App> apps() throws IOException {
		List<App> apps = new ArrayList<App>();
		for (String[] f : StubData.rows("appstore/apps", 14)) {
			apps.add(App.of(f));
		}
		return apps;
	}

	static App app(String id) throws IOException {
		for (App a : apps()) {
			if (a.id.equals(id)) {
				return a;
			}
		}
		return null;
	}

	/** The apps of a category, newest token first. */
	static List<App> appsOf(int category) throws IOException {
		List<App> list = new ArrayList<App>();
		for (App a : apps()) {
			if (a.category == category) {
				list.add(a);
			}
		}
		Collections.sort(list, new Comparator<App>() {
			@Override
			public int compare(App x, App y) {
				return y.token.compareTo(x.token);
			}
		});
		return list;
	}

	/** The comment rows (file and posted) of an app, newest token first. */
	static List<String[]> comments(String appId) throws IOException {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] f : StubData.rows("appstore/comments", 7)) {
			if (f[0].equals(appId)) {
				list.add(f);
			}
		}
		synchronized (POSTED) {
			for (String[] f : POSTED) {
				if (f[0].equals(appId)) {
					list.add(f);
				}
			}
		}
		Collections.sort(list, new Comparator<String[]>() {
			@Override
			public int compare(String[] x, String[] y) {
				return y[2].compareTo(x[2]);
			}
		});
		return list;
	}

	/** The items after token (newest first, each token a String of its item), at most size. */
	static <T> List<T> page(List<T> items, List<String> tokens, String token, int size) {
		List<T> out = new ArrayList<T>();
		for (int i = 0; i < items.size() && out.size() < size; i++) {
			if (FIRST_TOKEN.equals(token) || tokens.get(i).compareTo(token) < 0) {
				out.add(items.get(i));
			}
		}
		return out;
	}

	// ---- replies ----

	static JSONObject reply(int code) throws Exception {
		JSONObject result = new JSONObject();
		result.put("code", code);
		JSONObject reply = new JSONObject();
		reply.put("result", result);
		return reply;
	}

	static void send(HttpExchange exchange, JSONObject reply) throws IOException {
		StubHttp.sendJson(exchange, 200, reply);
	}

	static int intParam(Map<String, String> q, String name) throws StubHttp.BadRequest {
		try {
			return Integer.parseInt(q.get(name).trim());
		} catch (RuntimeException e) {
			throw new StubHttp.BadRequest(name + " must be a number");
		}
	}

	static String param(Map<String, String> q, String name) throws StubHttp.BadRequest {
		String value = q.get(name);
		if (value == null) {
			throw new StubHttp.BadRequest("no " + name);
		}
		return value;
	}

	/**
	 * The listtype of a category's list (tabs file column 5, categories file column 5): 2 numbers
	 * a tab's list, 3 a picture-ad page's, 0 neither.
	 */
	static int listType(int category) throws IOException {
		for (String[] f : StubData.rows("appstore/tabs", 5)) {
			if (Integer.parseInt(f[1]) == category) {
				return Integer.parseInt(f[4]);
			}
		}
		for (String[] f : StubData.rows("appstore/categories", 5)) {
			if (Integer.parseInt(f[1]) == category) {
				return Integer.parseInt(f[4]);
			}
		}
		return 0;
	}

	/** Base of the JSON handlers: GET only, a bad parameter answers code 1. */
	abstract static class JsonHandler extends StubHandler {
		abstract JSONObject answer(Map<String, String> q) throws Exception;

		@Override
		void serve(HttpExchange exchange) throws Exception {
			if (!StubHttp.requireMethod(exchange, "GET")) {
				return;
			}
			JSONObject reply;
			try {
				reply = answer(StubHttp.query(exchange));
			} catch (StubHttp.BadRequest e) {
				reply = reply(CODE_BAD_REQUEST);
			}
			send(exchange, reply);
		}
	}

	/** gettabs?VisitPosition: the tabs in their order. */
	static final class TabsHandler extends JsonHandler {
		@Override
		JSONObject answer(Map<String, String> q) throws Exception {
			param(q, "VisitPosition");
			JSONArray data = new JSONArray();
			for (String[] f : StubData.rows("appstore/tabs", 4)) {
				JSONObject o = new JSONObject();
				o.put("tabid", Integer.parseInt(f[0]));
				o.put("categoryid", Integer.parseInt(f[1]));
				o.put("order", Integer.parseInt(f[2]));
				o.put("name", f[3]);
				data.put(o);
			}
			return reply(CODE_OK).put("data", data);
		}
	}

	/** getapps?Token&PageSize&Category: a page of the category's apps, with its listtype. */
	static final class AppsHandler extends JsonHandler {
		@Override
		JSONObject answer(Map<String, String> q) throws Exception {
			String token = param(q, "Token");
			int size = intParam(q, "PageSize");
			int category = intParam(q, "Category");
			List<App> apps = appsOf(category);
			List<String> tokens = new ArrayList<String>();
			for (App a : apps) {
				tokens.add(a.token);
			}
			JSONArray data = new JSONArray();
			for (App a : page(apps, tokens, token, size)) {
				data.put(a.toJson());
			}
			return reply(CODE_OK).put("data", data).put("listtype", listType(category)).put("total", apps.size());
		}
	}

	/** getbannerads?Tab: the tab's top banners, with the listtype of the tab's category. */
	static final class BannerHandler extends JsonHandler {
		@Override
		JSONObject answer(Map<String, String> q) throws Exception {
			int tab = intParam(q, "Tab");
			JSONArray data = new JSONArray();
			int category = 0;
			for (String[] f : StubData.rows("appstore/banners", 9)) {
				if (Integer.parseInt(f[0]) != tab) {
					continue;
				}
				JSONObject o = new JSONObject();
				o.put("id", f[1]);
				o.put("adname", f[2]);
				o.put("type", f[3]);
				o.put("linkurl", f[4]);
				o.put("categoryid", Integer.parseInt(f[5]));
				o.put("width", Integer.parseInt(f[6]));
				o.put("height", Integer.parseInt(f[7]));
				o.put("order", f[8]);
				o.put("imgurl", BASE + "img/banner/" + tab + "-" + f[8] + ".png");
				category = Integer.parseInt(f[5]);
				data.put(o);
			}
			return reply(CODE_OK).put("data", data).put("listtype", listType(category));
		}
	}

	/** getpictureads?Tab: the tab's left and right picture banners. */
	static final class PictureAdHandler extends JsonHandler {
		@Override
		JSONObject answer(Map<String, String> q) throws Exception {
			int tab = intParam(q, "Tab");
			JSONArray data = new JSONArray();
			for (String[] f : StubData.rows("appstore/pictureads", 7)) {
				if (Integer.parseInt(f[0]) != tab) {
					continue;
				}
				JSONObject o = new JSONObject();
				o.put("name", f[1]);
				o.put("type", Integer.parseInt(f[2]));
				o.put("category", Integer.parseInt(f[3]));
				o.put("width", Integer.parseInt(f[4]));
				o.put("height", Integer.parseInt(f[5]));
				o.put("order", f[6]);
				o.put("imgurl", BASE + "img/banner/p" + tab + "-" + f[6] + ".png");
				data.put(o);
			}
			return reply(CODE_OK).put("data", data);
		}
	}

	/** getcategory?CategoryType: the categories of the type, each with its number of apps. */
	static final class CategoryHandler extends JsonHandler {
		@Override
		JSONObject answer(Map<String, String> q) throws Exception {
			int type = intParam(q, "CategoryType");
			JSONArray data = new JSONArray();
			for (String[] f : StubData.rows("appstore/categories", 4)) {
				if (Integer.parseInt(f[0]) != type) {
					continue;
				}
				int category = Integer.parseInt(f[1]);
				JSONObject o = new JSONObject();
				o.put("category", category);
				o.put("name", f[2]);
				o.put("order", f[3]);
				o.put("gamenum", String.valueOf(appsOf(category).size()));
				o.put("icon", BASE + "img/category/" + category + ".png");
				data.put(o);
			}
			return reply(CODE_OK).put("data", data);
		}
	}

	/** getappdetail?AppId: the app with its description and screenshots; code 3 for an unknown app. */
	static final class DetailHandler extends JsonHandler {
		@Override
		JSONObject answer(Map<String, String> q) throws Exception {
			App a = app(param(q, "AppId"));
			if (a == null) {
				return reply(CODE_NO_APP);
			}
			JSONObject o = a.toJson();
			o.put("description", a.desc + ". " + a.name + " " + a.version + ", " + a.size + " MB.");
			JSONArray img = new JSONArray();
			for (int i = 1; i <= a.screenshots; i++) {
				JSONObject shot = new JSONObject();
				shot.put("url", BASE + "img/shot/" + a.id + "-" + i + ".png");
				shot.put("width", "240");
				shot.put("height", "400");
				img.put(shot);
			}
			o.put("img", img);
			return reply(CODE_OK).put("data", o);
		}
	}

	/** getrevapps?AppId: up to three other apps of the same category. */
	static final class RelatedHandler extends JsonHandler {
		@Override
		JSONObject answer(Map<String, String> q) throws Exception {
			App a = app(param(q, "AppId"));
			if (a == null) {
				return reply(CODE_NO_APP);
			}
			JSONArray data = new JSONArray();
			for (App other : appsOf(a.category)) {
				if (!other.id.equals(a.id) && data.length() < 3) {
					data.put(other.toJson());
				}
			}
			return reply(CODE_OK).put("data", data);
		}
	}

	/** getcomments?AppId&PageSize&Token: a page of the app's comments and their total. */
	static final class CommentsHandler extends JsonHandler {
		@Override
		JSONObject answer(Map<String, String> q) throws Exception {
			String appId = param(q, "AppId");
			if (app(appId) == null) {
				return reply(CODE_NO_APP);
			}
			List<String[]> all = comments(appId);
			List<String> tokens = new ArrayList<String>();
			for (String[] f : all) {
				tokens.add(f[2]);
			}
			JSONArray data = new JSONArray();
			for (String[] f : page(all, tokens, param(q, "Token"), intParam(q, "PageSize"))) {
				JSONObject o = new JSONObject();
				o.put("commentid", f[1]);
				o.put("token", f[2]);
				o.put("time", f[3]);
				o.put("nickname", f[4]);
				o.put("stars", f[5]);
				o.put("content", f[6]);
				o.put("faceurl", "");
				o.put("snsid", "");
				o.put("userid", "");
				data.put(o);
			}
			return reply(CODE_OK).put("data", data).put("total", all.size());
		}
	}

	/** comment?AppId&Content&Stars&Version: adds the comment; code 3 unknown app, 5 no stars. */
	static final class PostCommentHandler extends JsonHandler {
		@Override
		JSONObject answer(Map<String, String> q) throws Exception {
			String appId = param(q, "AppId");
			if (app(appId) == null) {
				return reply(CODE_NO_APP);
			}
			int stars = intParam(q, "Stars");
			if (stars < 1 || stars > 5) {
				return reply(CODE_NO_STARS);
			}
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(StubData.now()));
			String nick = q.containsKey("SnsId") && q.get("SnsId").length() > 0 ? q.get("SnsId") : "user";
			POSTED.add(new String[] { appId, String.valueOf(9000 + POSTED.size()), now, now, nick,
					String.valueOf(stars), param(q, "Content") });
			return reply(CODE_OK);
		}
	}

	/** randomvisit: whether and how often the main screen asks for a rating (popup file). */
	static final class PopupHandler extends JsonHandler {
		@Override
		JSONObject answer(Map<String, String> q) throws Exception {
			String[] f = StubData.rows("appstore/popup", 2).get(0);
			JSONObject data = new JSONObject();
			data.put("show", Integer.parseInt(f[0]));
			data.put("as", Integer.parseInt(f[1]));
			return reply(CODE_OK).put("data", data);
		}
	}

	/** message: the number of operator messages up to now and the time of the latest. */
	static final class MessageHandler extends JsonHandler {
		@Override
		JSONObject answer(Map<String, String> q) throws Exception {
			int count = 0;
			long latest = 0;
			for (String[] f : StubData.rows("appstore/messages", 2)) {
				long time = Long.parseLong(f[0]);
				if (time <= StubData.now()) {
					count++;
					latest = Math.max(latest, time);
				}
			}
			JSONObject data = new JSONObject();
			data.put("message", count);
			data.put("timestamp", latest);
			return reply(CODE_OK).put("data", data);
		}
	}

	/** The stat calls: recorded; code 3 when a call naming an app names an unknown one. */
	static final class StatHandler extends StubHandler {
		@Override
		void serve(HttpExchange exchange) throws Exception {
			if (!StubHttp.requireMethod(exchange, "GET")) {
				return;
			}
			String path = exchange.getRequestURI().getPath();
			STATS.add(path + "?" + exchange.getRequestURI().getRawQuery());
			Map<String, String> q = StubHttp.query(exchange);
			String appId = q.get("AppId");
			boolean namesApp = path.endsWith("/download") || path.endsWith("/downloadSuccess") || path.endsWith("/install");
			send(exchange, reply(namesApp && (appId == null || app(appId) == null) ? CODE_NO_APP : CODE_OK));
		}
	}

	/** apk/{appid}.apk: the app's file, with its length; 404 for an unknown one. */
	static final class ApkHandler extends StubHandler {
		@Override
		void serve(HttpExchange exchange) throws Exception {
			String name = exchange.getRequestURI().getPath().substring("/appstore/apk/".length());
			File file = new File(DIR, "apk/" + name);
			if (!name.endsWith(".apk") || name.contains("/") || !file.isFile()) {
				StubHttp.sendText(exchange, 404, "no apk " + name);
				return;
			}
			exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
			exchange.sendResponseHeaders(200, file.length());
			OutputStream out = exchange.getResponseBody();
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[1024];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					out.flush();
					if (chunkDelay > 0) {
						Thread.sleep(chunkDelay);
					}
				}
			} finally {
				in.close();
				out.close();
			}
		}
	}

	/**
	 * img/icon/{appid}.png, img/shot/{appid}-{n}.png, img/banner/{name}.png, img/category/{id}.png:
	 * the picture of that kind (img/icon.png, shot.png, banner.png) for an app, screenshot or
	 * category that exists; 404 otherwise.
	 */
	static final class ImageHandler extends StubHandler {
		@Override
		void serve(HttpExchange exchange) throws Exception {
			String[] parts = exchange.getRequestURI().getPath().substring("/appstore/img/".length()).split("/");
			String picture = null;
			if (parts.length == 2 && parts[1].endsWith(".png")) {
				String key = parts[1].substring(0, parts[1].length() - 4);
				if (parts[0].equals("icon") && app(key) != null) {
					picture = "icon.png";
				} else if (parts[0].equals("shot") && key.contains("-")) {
					App a = app(key.substring(0, key.indexOf('-')));
					int n = Integer.parseInt(key.substring(key.indexOf('-') + 1));
					picture = a != null && n >= 1 && n <= a.screenshots ? "shot.png" : null;
				} else if (parts[0].equals("banner")) {
					picture = "banner.png";
				} else if (parts[0].equals("category")) {
					picture = "icon.png";
				}
			}
			if (picture == null) {
				StubHttp.sendText(exchange, 404, "no picture " + exchange.getRequestURI().getPath());
				return;
			}
			StubHttp.send(exchange, 200, "image/png", read(new File(DIR, "img/" + picture)));
		}
	}

	static byte[] read(File file) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
