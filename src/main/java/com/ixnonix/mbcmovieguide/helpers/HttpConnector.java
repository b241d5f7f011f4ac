package com.ixnonix.mbcmovieguide.helpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GET; call it off the main thread.
 */
public class HttpConnector {

	/**
	 * Returns the body decoded as UTF-8, or null when there is none. A status other than 2xx
	 * throws an IOException.
	 */
	public static String Connect(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		try {
			int status = connection.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new IOException("HTTP " + status + " for " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.size() == 0 ? null : body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
