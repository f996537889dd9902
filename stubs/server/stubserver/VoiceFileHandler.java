// Stand-in for the voice weather's voice file server.
package stubserver;

import com.dradenix.weather.bean.protobuf.MojiWeather.Weather;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the voice file server of the voice weather (voice.VoiceContentMgr downloads
 * domain + name into its voice folder and joins the files in the order of Voice.sequence).
 * GET cdn.weatherapp.example/voice/NAME.mp3 answers stubs/data/voice/NAME.mp3 (made by make.sh
 * there from its "words" list); a number from 21 to 59 ("37_en_1.mp3") is the tens' file followed
 * by the units' file, as MP3 frames can be joined. Any other name is 404.
 *
 * <p>{@link #voice} composes the Voice of a weather reply: the sequence of file names that
 * speaks the greeting, the time, the city, the condition, the temperature and the wind.
 */
final class VoiceFileHandler extends StubHandler {

	/** Weather.domain entry of the voice files; Voice.domain "x1" points at it. */
	static final String DOMAIN = "http://cdn.weatherapp.example/voice/";
	static final String DOMAIN_REF = "x1";

	private static final File DIR = new File("stubs/data/voice");
	private static final Pattern NAME = Pattern.compile("[a-z0-9_]+\\.mp3");
	private static final Pattern NUMBER = Pattern.compile("(\\d+)(_en_1\\.mp3)");
	/** Suffix of the English files, as voice.VoiceContentMgr names them ("now_en_1.mp3"). */
	private static final String EN = "_en_1.mp3";

	@Override
	void serve(HttpExchange exchange) throws Exception {
		if (!StubHttp.requireMethod(exchange, "GET")) {
			return;
		}
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] body = NAME.matcher(name).matches() ? sound(name) : null;
		if (body == null) {
			StubHttp.sendText(exchange, 404, "no voice file " + name);
		} else {
			StubHttp.send(exchange, 200, "audio/mpeg", body);
		}
	}

	/** The file's bytes, a joined number, or null. */
	private static byte[] sound(String name) throws Exception {
		File file = new File(DIR, name);
		if (file.isFile()) {
			return Files.readAllBytes(file.toPath());
		}
		Matcher m = NUMBER.matcher(name);
		if (!m.matches() || m.group(1).length() != 2) {
			return null;
		}
		int n = Integer.parseInt(m.group(1));
		File tens = new File(DIR, (n / 10 * 10) + m.group(2));
		File units = new File(DIR, (n % 10) + m.group(2));
		if (n < 21 || n % 10 == 0 || !tens.isFile() || !units.isFile()) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(Files.readAllBytes(tens.toPath()));
		out.write(Files.readAllBytes(units.toPath()));
		return out.toByteArray();
	}

	/**
	 * The spoken weather for a reply in language lang ("en", "zh_CN", ...), or null when there
	 * are no voice files in that language (only English here). For example, light rain at 9°C and
	 * a north-east wind of force 3 in Shanghai: "{bless}_en_1.mp3,#{time}#,city1002_en_1.mp3,
	 * light_rain_en_1.mp3,temperature_en_1.mp3,9_en_1.mp3,degrees_en_1.mp3,wind_ne_en_1.mp3,
	 * force_en_1.mp3,3_en_1.mp3": the client puts the greeting of the hour in place of {bless}
	 * and the clock time in place of the #{time}# group (alarms only).
	 */
	static Weather.Detail.Voice voice(String lang, long cityId, String condition, int temperature,
			String windDir, int windForce) {
		if (!lang.toLowerCase(Locale.ROOT).startsWith("en")) {
			return null;
		}
		StringBuilder seq = new StringBuilder();
		seq.append("{bless}").append(EN)
				.append(",#{time}#")
				.append(",city").append(cityId).append(EN)
				.append(',').append(word(condition)).append(EN)
				.append(",temperature").append(EN);
		if (temperature < 0) {
			seq.append(",minus").append(EN);
		}
		seq.append(',').append(Math.abs(temperature)).append(EN)
				.append(",degrees").append(EN)
				.append(",wind_").append(word(windDir)).append(EN)
				.append(",force").append(EN)
				.append(',').append(windForce).append(EN);
		return Weather.Detail.Voice.newBuilder()
				.setDomain(DOMAIN_REF)
				.setBackground("voice_bg.mp3")
				.setSequence(seq.toString())
				.build();
	}

	/** "Light rain" gives "light_rain". */
	private static String word(String text) {
		return text.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
	}
}
