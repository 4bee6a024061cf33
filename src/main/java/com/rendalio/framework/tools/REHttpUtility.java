/*
 * GET helpers over HttpURLConnection. httpGetInputStream opens the response stream. httpGetString
 * drains that stream into memory, decodes it as UTF-8 and closes the stream.
 */
package com.rendalio.framework.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP工具（GET）
 * 
 * 
 */
public class REHttpUtility {
	/**
	 * 以UTF-8读取url返回的全部内容
	 */
	public static String httpGetString(String url) throws IOException {
		InputStream in = httpGetInputStream(url);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Decoding happens once, at the end, so multi-byte characters split across two
			// 4096-byte reads stay whole.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * 打开url的输入流，由调用者关闭
	 */
	public static InputStream httpGetInputStream(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		// getInputStream throws an IOException for status 400 and above, so callers get an
		// exception instead of the error body.
		return conn.getInputStream();
	}
}
