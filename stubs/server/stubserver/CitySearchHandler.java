// Stand-in for the UGC server's city search call.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * POST ugc.appsvc.example/sns/json/weather/city/search {params:{search_word}}
 * (MojiAsynClient.searchCity from AddCityFragment.searchCityOnline) → {rc, city_list:[{id, name,
 * pname, counname}]}: the cities of stubs/data/cities whose name, province or country contains the
 * word, ignoring case; names starting with the word first, then name matches, then the rest.
 */
final class CitySearchHandler extends StubHandler {

	@Override
	void serve(HttpExchange exchange) throws Exception {
		if (!StubHttp.requireMethod(exchange, "POST")) {
			return;
		}
		JSONObject params = StubHttp.readEnvelope(exchange).getJSONObject("params");
		final String word = params.optString("search_word", "").trim().toLowerCase(Locale.ROOT);
		if (word.isEmpty()) {
			throw new StubHttp.BadRequest("search_word missing");
		}
		List<Cities.City> found = new ArrayList<Cities.City>();
		for (Cities.City city : Cities.all()) {
			if (rank(city, word) < 3) {
				found.add(city);
			}
		}
		Collections.sort(found, new Comparator<Cities.City>() {
			@Override
			public int compare(Cities.City a, Cities.City b) {
				int byRank = rank(a, word) - rank(b, word);
				return byRank != 0 ? byRank : a.name.compareToIgnoreCase(b.name);
			}
		});
		JSONArray list = new JSONArray();
		for (Cities.City city : found) {
			JSONObject item = new JSONObject();
			item.put("id", city.id);
			item.put("name", city.name);
			item.put("pname", city.province);
			item.put("counname", city.country);
			list.put(item);
		}
		JSONObject reply = StubHttp.rc(StubHttp.RC_OK, "");
		reply.put("city_list", list);
		StubHttp.sendJson(exchange, 200, reply);
	}

	/** 0 name starts with the word, 1 name contains it, 2 province or country does, 3 no match. */
	private static int rank(Cities.City city, String word) {
		String name = city.name.toLowerCase(Locale.ROOT);
		if (name.startsWith(word)) {
			return 0;
		} else if (name.contains(word)) {
			return 1;
		} else if (city.province.toLowerCase(Locale.ROOT).contains(word)
				|| city.country.toLowerCase(Locale.ROOT).contains(word)) {
			return 2;
		}
		return 3;
	}
}
