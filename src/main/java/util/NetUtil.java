/*
 * Fetches a URL's body as UTF-8 text, with 10-second connect and read timeouts, and turns every
 * failure into an empty string.
 */
package util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtil {
	/**
	 * HTTP GET. Returns the body, or "" on any failure, which the callers' JSON parsing rejects.
	 */
	public static String getString(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// getInputStream throws for HTTP error statuses, so those answers also become empty;
			// try-with-resources closes the stream on every path.
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0; ) {
					out.write(buf, 0, n);
				}
				return out.toString("UTF-8");
			}
		} catch (Exception e) {
			return "";
		}
	}
}
