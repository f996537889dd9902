// Stand-in for the location server's query call.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

/**
 * POST lbs.weatherapp.example/location/json/query {params:{latitude, longitude}}
 * (MojiAsynClient.queryLocation from common.LocationHelper) → {rc, city:{id, name, pname,
 * counname}}: the city of stubs/data/cities nearest to the point.
 */
final class LocationQueryHandler extends StubHandler {

	@Override
	void serve(HttpExchange exchange) throws Exception {
		if (!StubHttp.requireMethod(exchange, "POST")) {
			return;
		}
		JSONObject params = StubHttp.readEnvelope(exchange).getJSONObject("params");
		if (!params.has("latitude") || !params.has("longitude")) {
			throw new StubHttp.BadRequest("latitude and longitude missing");
		}
		Cities.City found = Cities.nearest(params.getDouble("latitude"), params.getDouble("longitude"));
		JSONObject city = new JSONObject();
		city.put("id", found.id);
		city.put("name", found.name);
		city.put("pname", found.province);
		city.put("counname", found.country);
		JSONObject reply = StubHttp.rc(StubHttp.RC_OK, "");
		reply.put("city", city);
		StubHttp.sendJson(exchange, 200, reply);
	}
}
