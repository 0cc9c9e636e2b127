package com.jalbevel.fruitvegonline;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP helper for the server calls. Callers run it on a background thread and catch
 * Exception.
 */
public class CustomHttpClient {

	public static final int HTTP_TIMEOUT = 60000;

	/**
	 * Sends a GET to url and returns the whole response body (lines joined with '\n', "" for an
	 * empty body). Throws when the connection fails or the server answers with a non-2xx code.
	 */
	public static String executeHttpGet(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setReadTimeout(HTTP_TIMEOUT);
			conn.setConnectTimeout(HTTP_TIMEOUT);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);

			int responseCode = conn.getResponseCode();
			if (responseCode < 200 || responseCode > 299) {
				throw new IOException("HTTP " + responseCode + " from " + url);
			}

			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer sb = new StringBuffer("");
			String line;
			boolean first = true;
			while ((line = in.readLine()) != null) {
				if (!first) {
					sb.append("\n");
				}
				sb.append(line);
				first = false;
			}
			in.close();
			return sb.toString();
		} finally {
			conn.disconnect();
		}
	}
}
