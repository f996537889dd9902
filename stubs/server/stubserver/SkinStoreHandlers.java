// Stand-in for the skin store: skin lists, search, detail, comments, designers, skin archives and the paid-skin check.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The skin store's calls (libraries-and-servers.md B8), computed from stubs/data/skins: the
 * catalogue file (one skin a line), the comments, designers and recommendations files, the
 * designers' photos (photos/), and one folder a skin holding its setting.xml and pictures. A
 * skin's archive is its folder zipped on request. Lists take From and To, numbering the skins
 * from 1, both included; a list without a skin is the empty status element.
 *
 * <ul>
 * <li>skinstore.appsvc.example /skin/en_in/skins.xml: the whole list (Skins/Skin XML);
 * /skin/SearchSkin?Keyword&From&To: skins whose name or author holds the keyword, or the empty
 * status element; /skin/GetSkinXml?SkinID: one skin; /skin/SkinComment?SkinID&From&To: its
 * comments numbered From..To; /skin/UserAndSkinRelationship and /skin/UpdateAPKDownloadCount: counters;
 * /skin/authorLove?AuthorID: counts a like of the designer and answers the new count as text
 * (404 for an unknown designer); the counts are kept while the server runs.</li>
 * <li>cdn.weatherapp.example /skin/SkinListByClassID?ClassID&From&To: the skins of a class;
 * /skin/HotestSkinList?From&To: all skins, and /skin/hotListSkin?Type&From&To: the free (0) or
 * paid (1) ones, most downloaded first; /skin/TopRecommendSkin?recommendid&From&To: the skins of
 * a recommendation in its order.</li>
 * <li>cdn.appcdn.example /data/xml/skin/skinstore/authorNew{from}-{to}.xml: the designers numbered
 * from..to, most downloaded first (authors/author XML; 404 when from is past the last one);
 * authorNewPaySkinList-{from}-{to}-{id}.xml: the designer's details (author element) and skins
 * from..to (Skins/Skin) in one document, 404 for an unknown designer.</li>
 * <li>cdn.skinhost.example /skin/zip/{id}.zip: the archive (the folder's archive.zip if it has one,
 * else the folder zipped); /skin/icon/{id}.png: its icon; /skin/author/{id}.png: a designer's photo.</li>
 * <li>payload.appcdn.example /skinpay/skinuserapply/applyValid.action?SkinID: {rc:{c,p}}, c 0 for a
 * free skin or a paid one the user bought, 3 for a paid one not bought, -1 for an unknown skin;
 * /skinpay/skin/getPaySkinList.action: the bought paid skins.</li>
 * </ul>
 *
 * <p>Nothing is bought at start; only a test's own call to {@link #setBought} marks a paid skin
 * as bought.
 */
public final class SkinStoreHandlers {

	static final String STORE_HOST = "skinstore.appsvc.example";
	static final String FILE_HOST = "cdn.skinhost.example";
	static final String PAY_HOST = "payload.appcdn.example";
	static final String CDN_HOST = "cdn.weatherapp.example";
	static final String DESIGNER_HOST = "cdn.appcdn.example";
	private static final String DESIGNER_PATH = "/data/xml/skin/skinstore/authorNew";

	/** The screen resolutions every skin advertises (SkinResolution, short side first). */
	static final String RESOLUTIONS = "320*470,480*800,1080*1920";

	/** The reply of a list or search without a skin, as the app compares it. */
	static final String EMPTY_RESULT = "<status rc=\"2\" msg=\"\u7a7a\u7ed3\u679c\u96c6\"/>";

	private static final File DIR = new File("stubs/data/skins");

	/** Ids of the paid skins bought by the user (set only by tests). */
	private static final Set<String> BOUGHT = Collections.synchronizedSet(new HashSet<String>());

	/** Designer id -> likes counted while the server runs. */
	private static final Map<String, Integer> LOVES = new HashMap<String, Integer>();

	private SkinStoreHandlers() {
	}

	/** Marks a paid skin as bought (or not) by the user; for tests only. */
	public static void setBought(String skinId, boolean bought) {
		if (bought) {
			BOUGHT.add(skinId);
		} else {
			BOUGHT.remove(skinId);
		}
	}

	static void register(StubServer server) {
		server.register(STORE_HOST, "/skin/en_in/skins.xml", new ListHandler());
		server.register(STORE_HOST, "/skin/SearchSkin", new SearchHandler());
		server.register(STORE_HOST, "/skin/GetSkinXml", new DetailHandler());
		server.register(STORE_HOST, "/skin/SkinComment", new CommentHandler());
		server.register(STORE_HOST, "/skin/UserAndSkinRelationship", new RelationHandler());
		server.register(STORE_HOST, "/skin/UpdateAPKDownloadCount", new CountHandler());
		server.register(STORE_HOST, "/skin/authorLove", new LoveHandler());
		server.register(CDN_HOST, "/skin/SkinListByClassID", new ClassListHandler());
		server.register(CDN_HOST, "/skin/HotestSkinList", new HotListHandler(false));
		server.register(CDN_HOST, "/skin/hotListSkin", new HotListHandler(true));
		server.register(CDN_HOST, "/skin/TopRecommendSkin", new RecommendHandler());
		server.register(DESIGNER_HOST, DESIGNER_PATH, new DesignerListHandler());
		server.register(DESIGNER_HOST, DESIGNER_PATH + "PaySkinList-", new DesignerPageHandler());
		server.register(FILE_HOST, "/skin/", new FileHandler());
		server.register(PAY_HOST, "/skinpay/skinuserapply/applyValid.action", new ValidHandler());
		server.register(PAY_HOST, "/skinpay/skin/getPaySkinList.action", new BoughtListHandler());
	}

	/** A line of the catalogue. */
	static final class Skin {
		final String id;
		final String name;
		final String author;
		final String payType;
		final int price;
		final String downloads;
		final String rating;
		final String published;
		final String engine;
		final String showType;
		final String description;
		final String comments;
		final String classId;

		Skin(String[] f) {
			id = f[0];
			name = f[1];
			author = f[2];
			payType = f[3];
			price = Integer.parseInt(f[4]);
			downloads = f[5];
			rating = f[6];
			published = f[7];
			engine = f[8];
			showType = f[9];
			description = f[10];
			comments = f[11];
			classId = f[12];
		}

		boolean paid() {
			return "1".equals(payType);
		}

		String iconUrl() {
			return "http://" + FILE_HOST + "/skin/icon/" + id + ".png";
		}

		/** The Skin element of the list, search and detail replies. */
		String xml() {
			String icon = iconUrl();
			StringBuilder b = new StringBuilder();
			b.append("<Skin commentNum=\"").append(comments).append("\">");
			tag(b, "SkinId", id);
			tag(b, "Name", name);
			tag(b, "Author", author);
			tag(b, "PayType", payType);
			tag(b, "Price", String.valueOf(price));
			tag(b, "DownNumber", downloads);
			tag(b, "Rating", rating);
			tag(b, "PublishTime", published);
			tag(b, "SkinEnginVersion", engine);
			tag(b, "SkinShowType", showType);
			tag(b, "SkinResolution", RESOLUTIONS);
			tag(b, "SkinSize", String.valueOf(Math.max(1, folderSize(id) / 1024)));
			tag(b, "SkinDetailInfo", description);
			b.append("<SkinIconAddress url=\"").append(icon).append("\" width=\"30\" height=\"40\"/>");
			for (int i = 1; i <= 3; i++) {
				b.append("<SkinImage").append(i).append(" url=\"").append(icon)
						.append("\" width=\"30\" height=\"40\"/>");
			}
			tag(b, "SkinZipAddress", "http://" + FILE_HOST + "/skin/zip/" + id + ".zip");
			b.append("</Skin>");
			return b.toString();
		}
	}

	static List<Skin> catalogue() throws IOException {
		List<Skin> skins = new ArrayList<Skin>();
		for (String[] f : StubData.rows("skins/catalogue", 13)) {
			skins.add(new Skin(f));
		}
		return skins;
	}

	static Skin find(String id) throws IOException {
		for (Skin skin : catalogue()) {
			if (skin.id.equals(id)) {
				return skin;
			}
		}
		return null;
	}

	static String skinsXml(List<Skin> skins, int total) {
		if (skins.isEmpty()) {
			return EMPTY_RESULT;
		}
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Skins count=\"");
		b.append(total).append("\">");
		for (Skin skin : skins) {
			b.append(skin.xml());
		}
		return b.append("</Skins>").toString();
	}

	/** The skins numbered from..to (1-based, inclusive) of a list. */
	static List<Skin> window(List<Skin> skins, Map<String, String> query) throws StubHttp.BadRequest {
		return window(skins, number(query, "From", 1), number(query, "To", skins.size()));
	}

	static List<Skin> window(List<Skin> skins, int from, int to) {
		List<Skin> out = new ArrayList<Skin>();
		for (int i = Math.max(1, from); i <= Math.min(to, skins.size()); i++) {
			out.add(skins.get(i - 1));
		}
		return out;
	}

	/** A line of the designers file, with the designer's skins of the catalogue. */
	static final class Designer {
		final String id;
		final String name;
		final String photo;
		final String description;
		final int likes;
		final List<Skin> skins = new ArrayList<Skin>();
		int downloads;

		Designer(String[] f, List<Skin> catalogue) {
			id = f[0];
			name = f[1];
			photo = f[2];
			description = f[3];
			likes = Integer.parseInt(f[4]);
			for (Skin skin : catalogue) {
				if (skin.author.equals(name)) {
					skins.add(skin);
					downloads += Integer.parseInt(skin.downloads);
				}
			}
		}

		/** The likes at start and those counted since. */
		int loves() {
			synchronized (LOVES) {
				Integer counted = LOVES.get(id);
				return counted != null ? counted : likes;
			}
		}
	}

	/** The designers, most downloaded first. */
	static List<Designer> designers() throws IOException {
		List<Skin> skins = catalogue();
		List<Designer> designers = new ArrayList<Designer>();
		for (String[] f : StubData.rows("skins/designers", 5)) {
			designers.add(new Designer(f, skins));
		}
		Collections.sort(designers, (a, b) -> Integer.compare(b.downloads, a.downloads));
		return designers;
	}

	static Designer designer(String id) throws IOException {
		for (Designer designer : designers()) {
			if (designer.id.equals(id)) {
				return designer;
			}
		}
		return null;
	}

	static final class ListHandler extends StubHandler {
		@Override
		void serve(HttpExchange exchange) throws Exception {
			List<Skin> skins = catalogue();
			sendXml(exchange, skinsXml(skins, skins.size()));
		}
	}

	static final class SearchHandler extends StubHandler {
		@Override
		void serve(HttpExchange exchange) throws Exception {
			Map<String, String> query = StubHttp.query(exchange);
			String keyword = query.get("Keyword");
			if (keyword == null) {
				throw new StubHttp.BadRequest("Keyword missing");
			}
			keyword = keyword.trim().toLowerCase(Locale.ROOT);
			List<Skin> found = new ArrayList<Skin>();
			for (Skin skin : catalogue()) {
				if (!keyword.isEmpty() && (skin.name.toLowerCase(Locale.ROOT).contains(keyword)
						|| skin.author.toLowerCase(Locale.ROOT).contains(keyword))) {
					found.add(skin);
				}
			}
			sendXml(exchange, skinsXml(window(found, query), found.size()));
		}
	}

	static final class DetailHandler extends StubHandler {
		@Override
		void serve(HttpExchange exchange) throws Exception {
			Skin skin = find(StubHttp.query(exchange).get("SkinID"));
			sendXml(exchange, skin == null ? EMPTY_RESULT
					: skinsXml(Collections.singletonList(skin), 1));
		}
	}

	static final class CommentHandler extends StubHandler {
		@Override
		void serve(HttpExchange exchange) throws Exception {
			Map<String, String> query = StubHttp.query(exchange);
			String id = query.get("SkinID");
			List<String[]> rows = new ArrayList<String[]>();
			for (String[] f : StubData.rows("skins/comments", 7)) {
				if (f[0].equals(id)) {
					rows.add(f);
				}
			}
			int from = number(query, "From", 1);
			int to = number(query, "To", rows.size());
			StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><comments totalCount=\"");
			b.append(rows.size()).append("\">");
			// From and To number the comments from 1, both included
			for (int i = Math.max(1, from); i <= Math.min(rows.size(), to); i++) {
				String[] f = rows.get(i - 1);
				b.append("<comment>");
				tag(b, "commentId", f[1]);
				tag(b, "UserId", f[2]);
				tag(b, "NickName", f[3]);
				tag(b, "VoteScore", f[4]);
				tag(b, "Timestamp", String.valueOf(commentTime(f[5])));
				tag(b, "Content", f[6]);
				b.append("</comment>");
			}
			sendXml(exchange, b.append("</comments>").toString());
		}
	}

	/** The skins whose class is ClassID, in the catalogue's order. */
	static final class ClassListHandler extends StubHandler {
		@Override
		void serve(HttpExchange exchange) throws Exception {
			Map<String, String> query = StubHttp.query(exchange);
			List<Skin> found = new ArrayList<Skin>();
			for (Skin skin : catalogue()) {
				if (skin.classId.equals(query.get("ClassID"))) {
					found.add(skin);
				}
			}
			sendXml(exchange, skinsXml(window(found, query), found.size()));
		}
	}

	/** All skins, or (byType) those whose pay type is Type, most downloaded first. */
	static final class HotListHandler extends StubHandler {
		private final boolean byType;

		HotListHandler(boolean byType) {
			this.byType = byType;
		}

		@Override
		void serve(HttpExchange exchange) throws Exception {
			Map<String, String> query = StubHttp.query(exchange);
			List<Skin> found = new ArrayList<Skin>();
			for (Skin skin : catalogue()) {
				if (!byType || skin.payType.equals(query.get("Type"))) {
					found.add(skin);
				}
			}
			Collections.sort(found, (a, b) -> Integer.compare(Integer.parseInt(b.downloads), Integer.parseInt(a.downloads)));
			sendXml(exchange, skinsXml(window(found, query), found.size()));
		}
	}

	/** The skins of the recommendation recommendid, in its order. */
	static final class RecommendHandler extends StubHandler {
		@Override
		void serve(HttpExchange exchange) throws Exception {
			Map<String, String> query = StubHttp.query(exchange);
			List<Skin> found = new ArrayList<Skin>();
			for (String[] f : StubData.rows("skins/recommendations", 2)) {
				if (f[0].equals(query.get("recommendid"))) {
					for (String id : f[1].split(",")) {
						found.add(find(id.trim()));
					}
				}
			}
			sendXml(exchange, skinsXml(window(found, query), found.size()));
		}
	}

	/** authorNew{from}-{to}.xml: the designers numbered from..to; 404 when from is past the last one. */
	static final class DesignerListHandler extends StubHandler {
		@Override
		void serve(HttpExchange exchange) throws Exception {
			String path = exchange.getRequestURI().getPath();
			Matcher m = Pattern.compile("authorNew(\\d+)-(\\d+)\\.xml").matcher(path);
			List<Designer> designers = designers();
			if (!m.find() || Integer.parseInt(m.group(1)) > designers.size()) {
				StubHttp.sendText(exchange, 404, "no designers at " + path);
				return;
			}
			int to = Math.min(Integer.parseInt(m.group(2)), designers.size());
			StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><authors>");
			for (int i = Math.max(1, Integer.parseInt(m.group(1))); i <= to; i++) {
				Designer d = designers.get(i - 1);
				b.append("<author");
				attr(b, "id", d.id);
				attr(b, "name", d.name);
				attr(b, "desc", d.description);
				attr(b, "icon", "http://" + FILE_HOST + "/skin/author/" + d.id + ".png");
				attr(b, "totalCount", String.valueOf(d.skins.size()));
				attr(b, "totalDownload", String.valueOf(d.downloads));
				b.append('>');
				// r{short}x{long} as SkinPullParser names a screen: every skin advertises all of RESOLUTIONS
				for (String resolution : RESOLUTIONS.split(",")) {
					tag(b, "r" + resolution.replace('*', 'x'), String.valueOf(d.skins.size()));
				}
				b.append("</author>");
			}
			sendXml(exchange, b.append("</authors>").toString());
		}
	}

	/** authorNewPaySkinList-{from}-{to}-{id}.xml: the designer's details, then skins from..to. */
	static final class DesignerPageHandler extends StubHandler {
		@Override
		void serve(HttpExchange exchange) throws Exception {
			String path = exchange.getRequestURI().getPath();
			Matcher m = Pattern.compile("PaySkinList-(\\d+)-(\\d+)-(\\d+)\\.xml").matcher(path);
			Designer d = m.find() ? designer(m.group(3)) : null;
			if (d == null) {
				StubHttp.sendText(exchange, 404, "no designer at " + path);
				return;
			}
			StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><authorPage><author>");
			tag(b, "name", d.name);
			tag(b, "skinNum", String.valueOf(d.skins.size()));
			tag(b, "totalDownload", String.valueOf(d.downloads));
			tag(b, "desc", d.description);
			tag(b, "love", String.valueOf(d.loves()));
			b.append("</author><Skins count=\"").append(d.skins.size()).append("\">");
			for (Skin skin : window(d.skins, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)))) {
				b.append(skin.xml());
			}
			sendXml(exchange, b.append("</Skins></authorPage>").toString());
		}
	}

	/** Counts a like of the designer AuthorID; answers the new count, or 404 for an unknown designer. */
	static final class LoveHandler extends StubHandler {
		@Override
		void serve(HttpExchange exchange) throws Exception {
			String id = StubHttp.query(exchange).get("AuthorID");
			Designer d = designer(id);
			if (d == null) {
				StubHttp.sendText(exchange, 404, "no designer " + id);
				return;
			}
			int count;
			synchronized (LOVES) {
				count = d.loves() + 1;
				LOVES.put(d.id, count);
			}
			StubHttp.sendText(exchange, 200, String.valueOf(count));
		}
	}

	/** The user's relation to a skin: 1 when free or bought, 0 otherwise. */
	static final class RelationHandler extends StubHandler {
		@Override
		void serve(HttpExchange exchange) throws Exception {
			Skin skin = find(StubHttp.query(exchange).get("SkinID"));
			if (skin == null) {
				sendXml(exchange, EMPTY_RESULT);
				return;
			}
			boolean owned = !skin.paid() || BOUGHT.contains(skin.id);
			sendXml(exchange, "<status rc=\"0\" msg=\"" + (owned ? 1 : 0) + "\"/>");
		}
	}

	/** Counts a skin download; answers the count, or 404 for an unknown skin. */
	static final class CountHandler extends StubHandler {
		private final Map<String, Integer> counts = new java.util.HashMap<String, Integer>();

		@Override
		void serve(HttpExchange exchange) throws Exception {
			String id = StubHttp.query(exchange).get("SkinID");
			if (find(id) == null) {
				StubHttp.sendText(exchange, 404, "no skin " + id);
				return;
			}
			int count;
			synchronized (counts) {
				count = (counts.containsKey(id) ? counts.get(id) : 0) + 1;
				counts.put(id, count);
			}
			StubHttp.sendText(exchange, 200, String.valueOf(count));
		}
	}

	/** /skin/zip/{id}.zip (the skin folder zipped), /skin/icon/{id}.png and /skin/author/{id}.png. */
	static final class FileHandler extends StubHandler {
		@Override
		void serve(HttpExchange exchange) throws Exception {
			String path = exchange.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			int dot = name.lastIndexOf('.');
			String id = dot < 0 ? name : name.substring(0, dot);
			if (path.startsWith("/skin/author/") && name.endsWith(".png")) {
				Designer designer = designer(id);
				if (designer == null) {
					StubHttp.sendText(exchange, 404, "no designer " + id);
				} else {
					StubHttp.send(exchange, 200, "image/png", read(new File(new File(DIR, "photos"), designer.photo)));
				}
			} else if (find(id) == null) {
				StubHttp.sendText(exchange, 404, "no skin " + id);
			} else if (path.startsWith("/skin/zip/") && name.endsWith(".zip")) {
				// A folder holding an archive.zip (an upload as the store got it) is served as it is
				File uploaded = new File(new File(DIR, id), "archive.zip");
				StubHttp.send(exchange, 200, "application/zip",
						uploaded.exists() ? read(uploaded) : zip(new File(DIR, id)));
			} else if (path.startsWith("/skin/icon/") && name.endsWith(".png")) {
				StubHttp.send(exchange, 200, "image/png", read(new File(new File(DIR, id), "icon.png")));
			} else {
				StubHttp.sendText(exchange, 404, "no file " + path);
			}
		}
	}

	static final class ValidHandler extends StubHandler {
		@Override
		void serve(HttpExchange exchange) throws Exception {
			Skin skin = find(StubHttp.query(exchange).get("SkinID"));
			JSONObject reply;
			if (skin == null) {
				reply = StubHttp.rc(-1, "unknown skin");
			} else if (!skin.paid() || BOUGHT.contains(skin.id)) {
				reply = StubHttp.rc(0, "ok");
			} else {
				reply = StubHttp.rc(3, "not bought");
			}
			StubHttp.sendJson(exchange, 200, reply);
		}
	}

	/** {rc, skinBeans:[...]} of the bought paid skins, numbered from..To (1-based). */
	static final class BoughtListHandler extends StubHandler {
		@Override
		void serve(HttpExchange exchange) throws Exception {
			Map<String, String> query = StubHttp.query(exchange);
			List<Skin> bought = new ArrayList<Skin>();
			for (Skin skin : catalogue()) {
				if (skin.paid() && BOUGHT.contains(skin.id)) {
					bought.add(skin);
				}
			}
			int from = number(query, "from", 1);
			int to = number(query, "To", bought.size());
			JSONArray beans = new JSONArray();
			for (int i = Math.max(1, from); i <= Math.min(to, bought.size()); i++) {
				Skin skin = bought.get(i - 1);
				JSONObject icon = new JSONObject().put("urlPath", skin.iconUrl()).put("width", 30).put("height", 40);
				JSONObject info = new JSONObject().put("id", skin.id).put("name", skin.name)
						.put("author", skin.author).put("description", skin.description)
						.put("version", Double.parseDouble(skin.engine)).put("downloadTimes", skin.downloads)
						.put("avgVoteScore", skin.rating).put("size", folderSize(skin.id) / 1024)
						.put("payType", skin.payType).put("price", skin.price / 100)
						.put("path", "http://" + FILE_HOST + "/skin/zip/" + skin.id + ".zip")
						.put("showType", skin.showType);
				beans.put(new JSONObject().put("publishTime", skin.published).put("commentNumber", skin.comments)
						.put("icon", icon).put("image1", icon).put("image2", icon).put("image3", icon)
						.put("skin", info));
			}
			StubHttp.sendJson(exchange, 200, StubHttp.rc(0, "").put("skinBeans", beans));
		}
	}

	/** A "yyyy-MM-dd HH:mm" time (GMT) of the comments file in ms, as the comment list reads it. */
	private static long commentTime(String text) throws IOException {
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
		format.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
		try {
			return format.parse(text).getTime();
		} catch (java.text.ParseException e) {
			throw new IOException("bad comment time " + text);
		}
	}

	private static int number(Map<String, String> query, String key, int fallback) throws StubHttp.BadRequest {
		String value = query.get(key);
		if (value == null || value.trim().isEmpty()) {
			return fallback;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new StubHttp.BadRequest(key + " is not a number");
		}
	}

	private static void tag(StringBuilder b, String name, String text) {
		b.append('<').append(name).append('>').append(text.replace("&", "&amp;").replace("<", "&lt;"))
				.append("</").append(name).append('>');
	}

	private static void attr(StringBuilder b, String name, String text) {
		b.append(' ').append(name).append("=\"")
				.append(text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")).append('"');
	}

	private static void sendXml(HttpExchange exchange, String xml) throws IOException {
		StubHttp.send(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StubHttp.UTF8));
	}

	private static long folderSize(String id) {
		long size = 0;
		File[] files = new File(DIR, id).listFiles();
		if (files != null) {
			for (File f : files) {
				size += f.length();
			}
		}
		return size;
	}

	private static byte[] zip(File folder) throws IOException {
		File[] files = folder.listFiles();
		if (files == null) {
			throw new IOException("no folder " + folder);
		}
		Arrays.sort(files);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (File f : files) {
			// the icon and notes about the data are the store's, not part of the skin
			if (f.isFile() && !f.getName().equals("icon.png") && !f.getName().equals("README")) {
				zip.putNextEntry(new ZipEntry(f.getName()));
				zip.write(read(f));
				zip.closeEntry();
			}
		}
		zip.close();
		return bytes.toByteArray();
	}

	private static byte[] read(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
