// Stand-in for the app's servers (the *.example hosts of stubs/hosts): the HTTP server the handlers run in.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the app's servers. Listens on 127.0.0.1 port 80; stubs/hosts points the app's
 * fixed host names there (-Djdk.net.hosts.file), and each request goes to the handler registered
 * for its Host header and the longest matching path prefix. Handlers compute their replies from
 * the request and the files under stubs/data (see {@link StubData}).
 *
 * <p>Use: {@code StubServer server = StubServer.start();} (idempotent), later
 * {@code server.stop()}. An area adds its handlers in {@link #registerDefaults()} or at run time
 * with {@code StubServer.start().register(host, pathPrefix, handler)}.
 *
 * <p>Robolectric loads this class once per sandbox class loader while the port can be bound only
 * once per JVM, so the one {@link HttpServer} is kept in the system properties (its class is the
 * JDK's, shared by all loaders) and each loader's {@link #start()} points it at its own registry.
 */
public final class StubServer {

	/** System property keys holding the JVM-wide server and the handler it currently uses. */
	private static final String SERVER_KEY = "stubserver.httpserver";
	private static final String DISPATCHER_KEY = "stubserver.dispatcher";

	/** Loopback address to listen on; -Dstubserver.address gives another (with a hosts file to match). */
	private static final String LOOPBACK = System.getProperty("stubserver.address", "127.0.0.1");
	private static final int PORT = 80;

	private static StubServer instance;

	/** host (lower case) -> path prefix -> handler */
	private final Map<String, Map<String, HttpHandler>> routes = new LinkedHashMap<String, Map<String, HttpHandler>>();

	private final HttpHandler dispatcher = new HttpHandler() {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			dispatch(exchange);
		}
	};

	private StubServer() {
		registerDefaults();
	}

	/**
	 * Starts the server if it is not running yet and returns the running instance.
	 */
	public static synchronized StubServer start() throws IOException {
		if (instance == null) {
			instance = new StubServer();
		}
		instance.bind();
		return instance;
	}

	/** The handlers of every area; one line per call the app makes. */
	private void registerDefaults() {
		HttpHandler weather = new WeatherDetailHandler();
		register("weather.weatherapp.example", "/weather/pb/detail", weather);
		register("api.weatherapi.example", "/weather/pb/detail", weather);
		register("weather.weatherapp.example", "/aqi/json/rank", new AqiHandlers.Rank());
		register("weather.weatherapp.example", "/aqi/json/detail", new AqiHandlers.Detail());
		register("ugc.appsvc.example", "/sns/json/weather/city/search", new CitySearchHandler());
		HttpHandler location = new LocationQueryHandler();
		register("lbs.weatherapp.example", "/location/json/query", location);
		register("api.weatherapi.example", "/location/json/query", location);
		register("cdn.weatherapp.example", "/momo/appup/update_global.json", new UpdateCheckHandler());
		register("register.appsvc.example", "/register", new RegisterHandler());
		SkinStoreHandlers.register(this);
		AppStoreHandlers.register(this);
		register("cdn.weatherapp.example", "/voice/", new VoiceFileHandler());
		register("cdn.weatherapp.example", "/index/", new WeatherDetailHandler.IndexPage());
		ShortUrlHandler.register(this);
		FeedbackHandlers.register(this);
		SnsHandlers.register(this);
	}

	/**
	 * Sends requests for host whose path starts with pathPrefix to handler; a later registration
	 * of the same host and prefix replaces the earlier one.
	 */
	public synchronized StubServer register(String host, String pathPrefix, HttpHandler handler) {
		String key = host.toLowerCase(Locale.ROOT);
		Map<String, HttpHandler> byPrefix = routes.get(key);
		if (byPrefix == null) {
			byPrefix = new LinkedHashMap<String, HttpHandler>();
			routes.put(key, byPrefix);
		}
		byPrefix.put(pathPrefix, handler);
		return this;
	}

	/** Stops the server; a later {@link #start()} starts it again. */
	public void stop() {
		synchronized (System.getProperties()) {
			HttpServer server = (HttpServer) System.getProperties().get(SERVER_KEY);
			if (server != null) {
				System.getProperties().remove(SERVER_KEY);
				System.getProperties().remove(DISPATCHER_KEY);
				server.stop(0);
				if (server.getExecutor() instanceof ExecutorService) {
					((ExecutorService) server.getExecutor()).shutdownNow();
				}
			}
		}
	}

	private void bind() throws IOException {
		synchronized (System.getProperties()) {
			HttpServer server = (HttpServer) System.getProperties().get(SERVER_KEY);
			if (server == null) {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(LOOPBACK), PORT), 0);
				server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "stubserver");
						t.setDaemon(true);
						return t;
					}
				}));
				server.createContext("/", dispatcher);
				server.start();
				System.getProperties().put(SERVER_KEY, server);
				System.getProperties().put(DISPATCHER_KEY, dispatcher);
			} else if (System.getProperties().get(DISPATCHER_KEY) != dispatcher) {
				server.removeContext("/");
				server.createContext("/", dispatcher);
				System.getProperties().put(DISPATCHER_KEY, dispatcher);
			}
		}
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		try {
			HttpHandler handler = find(exchange);
			if (handler == null) {
				StubHttp.sendText(exchange, 404, "no stand-in for " + host(exchange)
						+ exchange.getRequestURI().getPath());
			} else {
				handler.handle(exchange);
			}
		} catch (Throwable t) {
			System.err.println("stubserver: " + exchange.getRequestURI() + ": " + t);
			t.printStackTrace();
			try {
				StubHttp.sendText(exchange, 500, String.valueOf(t));
			} catch (IOException ignored) {
				// headers already sent
			}
		} finally {
			exchange.close();
		}
	}

	private synchronized HttpHandler find(HttpExchange exchange) {
		Map<String, HttpHandler> byPrefix = routes.get(host(exchange));
		if (byPrefix == null) {
			return null;
		}
		String path = exchange.getRequestURI().getPath();
		HttpHandler best = null;
		int bestLength = -1;
		for (Map.Entry<String, HttpHandler> e : byPrefix.entrySet()) {
			if (path.startsWith(e.getKey()) && e.getKey().length() > bestLength) {
				best = e.getValue();
				bestLength = e.getKey().length();
			}
		}
		return best;
	}

	/** The Host header without its port, in lower case. */
	private static String host(HttpExchange exchange) {
		String host = exchange.getRequestHeaders().getFirst("Host");
		if (host == null) {
			return "";
		}
		int colon = host.indexOf(':');
		if (colon >= 0) {
			host = host.substring(0, colon);
		}
		return host.trim().toLowerCase(Locale.ROOT);
	}
}
