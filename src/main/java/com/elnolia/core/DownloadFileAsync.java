package com.elnolia.core;

import android.os.AsyncTask;
import android.util.Log;

import com.elnolia.main.Helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * execute(url) saves the file at url into the app folder under the URL's last path segment.
 */
public class DownloadFileAsync extends AsyncTask<String, Void, Void> {

	@Override
	protected Void doInBackground(String... urls) {
		String url = urls[0];
		try {
			download(url, new File(Helper.getPackageFolder() + url.substring(url.lastIndexOf('/') + 1)));
		} catch (IOException e) {
			Log.e("DownloadFileAsync", "Unable to download " + url, e);
		}
		return null;
	}

	/**
	 * Writes to file + ".tmp" and renames it when complete, so a partial file never takes the
	 * real name.
	 */
	public static void download(String url, File file) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + con.getResponseCode() + " " + url);
			file.getParentFile().mkdirs();
			File tmp = new File(file.getPath() + ".tmp");
			InputStream in = con.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1)
					out.write(buffer, 0, n);
			} finally {
				out.close();
				in.close();
			}
			if (!tmp.renameTo(file))
				throw new IOException("Unable to rename " + tmp + " to " + file);
		} finally {
			con.disconnect();
		}
	}
}
