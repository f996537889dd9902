// Stand-in server: request and reply helpers of the handlers that stand in for the app's servers.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request and reply helpers shared by the handlers.
 *
 * <p>The app's JSON calls (HttpUtil.postJson, BaseAsynClient.doPost) send
 * {"common":{identifier, app_version, language, ...}, "params":{...}}; JSON replies carry
 * "rc":{"c":code,"p":message}, where code 0 is success (MojiJsonHttpResponseHandler).
 */
final class StubHttp {

	static final Charset UTF8 = Charset.forName("UTF-8");

	/** rc codes of the JSON replies. */
	static final int RC_OK = 0;
	static final int RC_BAD_REQUEST = 1;
	static final int RC_UNKNOWN_CITY = 2;

	/** Thrown for a request the handler cannot read; answered with status 400. */
	static final class BadRequest extends Exception {
		private static final long serialVersionUID = 1L;

		BadRequest(String message) {
			super(message);
		}
	}

	private StubHttp() {
	}

	/** Checks the method; answers 405 and returns false when it differs. */
	static boolean requireMethod(HttpExchange exchange, String method) throws IOException {
		if (method.equalsIgnoreCase(exchange.getRequestMethod())) {
			return true;
		}
		exchange.getResponseHeaders().set("Allow", method);
		sendText(exchange, 405, method + " only");
		return false;
	}

	/** Reads the JSON envelope {"common":{...},"params":{...}} of a POST. */
	static JSONObject readEnvelope(HttpExchange exchange) throws IOException, BadRequest {
		String body = new String(readAll(exchange.getRequestBody()), UTF8);
		try {
			JSONObject envelope = new JSONObject(body);
			if (envelope.optJSONObject("params") == null) {
				throw new BadRequest("no \"params\" object");
			}
			if (envelope.optJSONObject("common") == null) {
				envelope.put("common", new JSONObject());
			}
			return envelope;
		} catch (JSONException e) {
			throw new BadRequest("body is not JSON: " + e.getMessage());
		}
	}

	/** Decoded query parameters of a GET. */
	static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
		Map<String, String> result = new LinkedHashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw == null) {
			return result;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			result.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return result;
	}

	/** A JSON reply with its rc envelope; data's own keys sit beside "rc". */
	static JSONObject rc(int code, String message) throws JSONException {
		JSONObject rc = new JSONObject();
		rc.put("c", code);
		rc.put("p", message);
		JSONObject reply = new JSONObject();
		reply.put("rc", rc);
		return reply;
	}

	static void sendJson(HttpExchange exchange, int status, JSONObject reply) throws IOException {
		send(exchange, status, "application/json; charset=utf-8", reply.toString().getBytes(UTF8));
	}

	static void sendText(HttpExchange exchange, int status, String text) throws IOException {
		send(exchange, status, "text/plain; charset=utf-8", text.getBytes(UTF8));
	}

	static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
