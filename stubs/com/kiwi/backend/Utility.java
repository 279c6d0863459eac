// Stand-in for the maker's client-library HTTP helper (com.kiwi.backend.Utility): a plain HTTP GET and POST.
package com.kiwi.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utility {
	static final int TIMEOUT_MS = 10000;

	/** The server answered, with an HTTP status other than 200. */
	static class StatusException extends IOException {
		StatusException(int code, String url) {
			super("HTTP " + code + " from " + url);
		}
	}

	/** GETs url (spaces sent as %20) and returns the body as UTF-8 text; any status but 200 is an IOException. */
	public static String readFromUrl(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
		con.setConnectTimeout(TIMEOUT_MS);
		con.setReadTimeout(TIMEOUT_MS);
		try {
			if (con.getResponseCode() != 200) {
				throw new StatusException(con.getResponseCode(), url);
			}
			return readAll(con.getInputStream());
		} finally {
			con.disconnect();
		}
	}

	/** POSTs a form body to url and returns the answer body. */
	public static String post(String url, String body) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(TIMEOUT_MS);
		con.setReadTimeout(TIMEOUT_MS);
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try {
			con.getOutputStream().write(body.getBytes("UTF-8"));
			if (con.getResponseCode() != 200) {
				throw new StatusException(con.getResponseCode(), url);
			}
			return readAll(con.getInputStream());
		} finally {
			con.disconnect();
		}
	}

	static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
