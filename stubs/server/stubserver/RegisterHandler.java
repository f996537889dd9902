// Stand-in for the install registration server (register.appsvc.example).
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * GET register.appsvc.example/register?Identifier=ID&amp;Platform=1&amp;Version=..&amp;UserID=
 * (CSplashScreen.initApp through MjServerApiImpl.doRegister, the query from UrlUtil.buildUrl) →
 * the install's user id as plain text: the next number for a new Identifier, the same number
 * again for one already registered while the server runs. No Identifier is 400.
 */
final class RegisterHandler extends StubHandler {

	private final AtomicInteger last = new AtomicInteger();
	/** Identifier -> user id handed out */
	private final Map<String, String> ids = new ConcurrentHashMap<String, String>();

	@Override
	void serve(HttpExchange exchange) throws Exception {
		if (!StubHttp.requireMethod(exchange, "GET")) {
			return;
		}
		String identifier = StubHttp.query(exchange).get("Identifier");
		if (identifier == null || identifier.isEmpty()) {
			throw new StubHttp.BadRequest("no Identifier");
		}
		StubHttp.sendText(exchange, 200, ids.computeIfAbsent(identifier, k -> String.valueOf(last.incrementAndGet())));
	}
}
