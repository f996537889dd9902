// Stand-in server: reads the data files (stubs/data) the stand-in replies are computed from.
package stubserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The data files under stubs/data (relative to the working directory, the project root under
 * Maven): one record a line, fields split by "|", blank lines and lines starting with "#"
 * skipped. Files are read on each request, so an edited file answers at once.
 *
 * <p>The server's clock is {@link #now()}: the system time, or the system property
 * "stubserver.now" (milliseconds since 1970) when a test sets it to pin the day.
 */
final class StubData {

	static final long HOUR = 3600000L;
	static final long DAY = 24 * HOUR;

	private static final File DIR = new File("stubs/data");

	private StubData() {
	}

	static long now() {
		String fixed = System.getProperty("stubserver.now");
		return fixed != null ? Long.parseLong(fixed.trim()) : System.currentTimeMillis();
	}

	/** The records of a data file; each has at least minFields fields. */
	static List<String[]> rows(String name, int minFields) throws IOException {
		File file = new File(DIR, name);
		List<String[]> rows = new ArrayList<String[]>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StubHttp.UTF8));
		try {
			String line;
			int number = 0;
			while ((line = reader.readLine()) != null) {
				number++;
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] fields = line.split("\\|", -1);
				if (fields.length < minFields) {
					throw new IOException(file + ":" + number + ": " + minFields + " fields expected");
				}
				for (int i = 0; i < fields.length; i++) {
					fields[i] = fields[i].trim();
				}
				rows.add(fields);
			}
		} finally {
			reader.close();
		}
		return rows;
	}

	/** A yyyy-MM-dd date of a data file, as GMT midnight in ms. */
	static long date(String text) throws IOException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			return format.parse(text).getTime();
		} catch (ParseException e) {
			throw new IOException("bad date " + text);
		}
	}
}
