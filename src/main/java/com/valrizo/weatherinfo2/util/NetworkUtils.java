/*
 * HTTP GET helpers and connectivity checks. httpGet opens a connection and copies any headers as
 * strings. It treats every status but 200 as no answer (null); otherwise it reads the whole body
 * into memory and decodes it as UTF-8. httpGetText trims that result and keeps the null. Both
 * checks read the active network from ConnectivityManager and answer false when there is none.
 */
package com.valrizo.weatherinfo2.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class NetworkUtils {

	/**
	 * Returns the body of a GET, or null when the answer isn't 200. Goes through HttpURLConnection,
	 * so the JVM's proxy settings apply.
	 */
	public static String httpGet(String url, Map headers) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (headers != null) {
				for (Object key : headers.keySet()) {
					connection.setRequestProperty(String.valueOf(key), String.valueOf(headers.get(key)));
				}
			}
			// Asking for the code sends the request, so the headers must already be set; a 204 or
			// an error status ends as null rather than as an exception.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			// Sits in finally so the connection is released on the null return, on the body return
			// and on any IOException from the read.
			connection.disconnect();
		}
	}

	/**
	 * The same body with surrounding white space trimmed.
	 */
	public static String httpGetText(String url, Map headers) throws IOException {
		String body = httpGet(url, headers);
		return body == null ? null : body.trim();
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * Looser than isNetworkConnected: a network that is still connecting counts as available but
	 * not as connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isAvailable();
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo();
	}
}
