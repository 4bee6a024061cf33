/*
 * Wraps HttpURLConnection for a GET and a form POST. Both go through open, which sets the two
 * timeouts, and then through read, which takes the body only on status 200 and always disconnects.
 * postData writes its encoded body between those two steps. Exceptions are printed, not rethrown,
 * so callers cannot tell a network failure from an empty reply.
 */
package com.elnolia.service.base;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * HTTP access for the services. Every failure, including a status other than 200, gives "".
 */
public class BaseService {
	/**
	 * Milliseconds. A connect that takes over 5 s, or a read that stalls for 10 s, throws, and the
	 * public method then returns "".
	 */
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 10000;

	public String getData(String url) {
		try {
			HttpURLConnection con = open(url);
			return read(con, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Posts the pairs as an application/x-www-form-urlencoded body in the given encoding.
	 */
	public String postData(String url, List<NameValuePair> pairs, String encoding) {
		try {
			// The body is built before any connection is opened, so an unknown encoding throws
			// here with no network traffic.
			byte[] body = URLEncodedUtils.format(pairs, encoding).getBytes(encoding);
			HttpURLConnection con = open(url);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
			// getOutputStream connects, so the method, doOutput and Content-Type must all be set
			// above this line.
			OutputStream out = con.getOutputStream();
			out.write(body);
			out.close();
			return read(con, encoding);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private HttpURLConnection open(String url) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(CONNECT_TIMEOUT);
		con.setReadTimeout(READ_TIMEOUT);
		return con;
	}

	private String read(HttpURLConnection con, String encoding) throws Exception {
		try {
			// getResponseCode sends the request if it has not been sent yet. Any status other than
			// 200, such as 204 or 304, yields "".
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString(encoding);
		} finally {
			// Runs on every path, including the early non-200 return and a failed read.
			con.disconnect();
		}
	}
}
