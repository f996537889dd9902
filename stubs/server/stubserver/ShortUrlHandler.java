// Stand-in for Sina's short URL service (api.t.sina.com.cn/short_url/shorten.xml) and its short links.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the short URL call of the share path (HttpUtil.shortenUrl, read by
 * MjServerApiImpl.shortenUrl and XmlParser.parseShortUrl).
 *
 * <p>GET api.t.sina.com.cn/short_url/shorten.xml?source=KEY&amp;url_long=URL answers, as Sina's
 * XML reply does, {@code <urls><url><url_short>http://api.t.sina.com.cn/s/CODE</url_short>
 * <url_long>URL</url_long><type>0</type></url></urls>}. CODE is seven base-62 characters of the
 * URL's SHA-1, so the same URL always gets the same code; the server remembers each code, and
 * GET api.t.sina.com.cn/s/CODE redirects (302) to its long URL. A missing source, a missing or
 * non-web url_long is 400; an unknown code is 404.
 */
final class ShortUrlHandler extends StubHandler {

	static final String HOST = "api.t.sina.com.cn";
	static final String SHORTEN = "/short_url/shorten.xml";
	static final String LINKS = "/s/";

	private static final String DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final int CODE_LENGTH = 7;

	/** code -> long URL of the codes handed out */
	private final Map<String, String> links = new ConcurrentHashMap<String, String>();

	/** Registers the shortening call and the short links. */
	static void register(StubServer server) {
		ShortUrlHandler handler = new ShortUrlHandler();
		server.register(HOST, SHORTEN, handler);
		server.register(HOST, LINKS, handler);
	}

	@Override
	void serve(HttpExchange exchange) throws Exception {
		if (!StubHttp.requireMethod(exchange, "GET")) {
			return;
		}
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith(LINKS)) {
			resolve(exchange, path.substring(LINKS.length()));
		} else {
			shorten(exchange);
		}
	}

	private void shorten(HttpExchange exchange) throws Exception {
		Map<String, String> query = StubHttp.query(exchange);
		String longUrl = query.get("url_long");
		// Any non-empty source is accepted and its value is never looked at, unlike Sina's
		// service, which rejects an app key it has not registered.
		if (isEmpty(query.get("source"))) {
			throw new StubHttp.BadRequest("no source (app key)");
		}
		if (isEmpty(longUrl) || !(longUrl.startsWith("http://") || longUrl.startsWith("https://"))) {
			throw new StubHttp.BadRequest("url_long is not a web address: " + longUrl);
		}
		// The short link points back at this host under /s/ so that resolve can answer it, whereas
		// Sina's service hands out t.cn links.
		String shortUrl = "http://" + HOST + LINKS + codeFor(longUrl);
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<urls>\n  <url>\n"
				+ "    <url_short>" + shortUrl + "</url_short>\n"
				+ "    <url_long>" + escape(longUrl) + "</url_long>\n"
				+ "    <type>0</type>\n  </url>\n</urls>\n";
		StubHttp.send(exchange, 200, "application/xml; charset=utf-8", xml.getBytes(StubHttp.UTF8));
	}

	private void resolve(HttpExchange exchange, String code) throws Exception {
		String longUrl = links.get(code);
		if (longUrl == null) {
			StubHttp.sendText(exchange, 404, "no short link " + code);
			return;
		}
		exchange.getResponseHeaders().set("Location", longUrl);
		StubHttp.sendText(exchange, 302, longUrl);
	}

	/**
	 * The code of longUrl: the first seven base-62 digits of SHA-1(longUrl), or of
	 * SHA-1(longUrl + "#" + n) for the first n that does not clash with another URL's code.
	 */
	private String codeFor(String longUrl) throws Exception {
		for (int n = 0; ; n++) {
			String code = base62(sha1(n == 0 ? longUrl : longUrl + "#" + n));
			String known = links.putIfAbsent(code, longUrl);
			if (known == null || known.equals(longUrl)) {
				return code;
			}
		}
	}

	private static byte[] sha1(String text) throws Exception {
		return MessageDigest.getInstance("SHA-1").digest(text.getBytes(StubHttp.UTF8));
	}

	private static String base62(byte[] bytes) {
		BigInteger value = new BigInteger(1, bytes);
		BigInteger base = BigInteger.valueOf(DIGITS.length());
		StringBuilder code = new StringBuilder();
		while (code.length() < CODE_LENGTH) {
			BigInteger[] qr = value.divideAndRemainder(base);
			code.append(DIGITS.charAt(qr[1].intValue()));
			value = qr[0];
		}
		return code.toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static boolean isEmpty(String text) {
		return text == null || text.trim().isEmpty();
	}
}
