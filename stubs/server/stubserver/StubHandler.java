// Stand-in server: base of the handlers that stand in for the app's server calls.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;

import java.io.IOException;

/**
 * Base of the handlers: {@link #serve} may throw; a {@link StubHttp.BadRequest} is answered with
 * status 400 and an rc body, anything else reaches StubServer's dispatcher (status 500).
 */
abstract class StubHandler implements HttpHandler {

	abstract void serve(HttpExchange exchange) throws Exception;

	@Override
	public final void handle(HttpExchange exchange) throws IOException {
		try {
			serve(exchange);
		} catch (StubHttp.BadRequest e) {
			try {
				StubHttp.sendJson(exchange, 400, StubHttp.rc(StubHttp.RC_BAD_REQUEST, e.getMessage()));
			} catch (JSONException impossible) {
				throw new IOException(impossible);
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
}
