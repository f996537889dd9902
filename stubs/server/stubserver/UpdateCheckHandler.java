// Stand-in for the CDN's app update check (update_global.json).
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * GET cdn.weatherapp.example/momo/appup/update_global.json (UserAsynClient.checkAppUpdate, query
 * from BaseAsynClient.addCommonParams) → {rc, android:{code, title, description, url,
 * forceUpdate}} in the language of the "lang" parameter; WeatherSettingActivity offers the update
 * when code is above its own 81015002. Data: stubs/data/update, or the stubs/data file named by
 * the system property "stubserver.update" (a test's other release list).
 */
final class UpdateCheckHandler extends StubHandler {

	/** A line of stubs/data/update. */
	static final class Release {
		final long code;
		final String title;
		final String description;
		final String url;
		final int forceUpdate;

		Release(String[] f) {
			code = Long.parseLong(f[1]);
			title = f[2];
			description = f[3];
			url = f[4];
			forceUpdate = Integer.parseInt(f[5]);
		}
	}

	/** The latest release described in a language (EN, CN, HK, TW); the first line otherwise. */
	static Release latest(String language) throws IOException {
		List<String[]> rows = StubData.rows(System.getProperty("stubserver.update", "update"), 6);
		for (String[] f : rows) {
			if (f[0].equalsIgnoreCase(language)) {
				return new Release(f);
			}
		}
		return new Release(rows.get(0));
	}

	@Override
	void serve(HttpExchange exchange) throws Exception {
		if (!StubHttp.requireMethod(exchange, "GET")) {
			return;
		}
		Map<String, String> query = StubHttp.query(exchange);
		Release release = latest(query.containsKey("lang") ? query.get("lang") : "");
		JSONObject android = new JSONObject();
		android.put("code", release.code);
		android.put("title", release.title);
		android.put("description", release.description);
		android.put("url", release.url);
		android.put("forceUpdate", release.forceUpdate);
		JSONObject reply = StubHttp.rc(StubHttp.RC_OK, "");
		reply.put("android", android);
		StubHttp.sendJson(exchange, 200, reply);
	}
}
