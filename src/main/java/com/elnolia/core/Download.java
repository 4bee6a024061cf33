package com.elnolia.core;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.elnolia.main.Global;
import com.elnolia.main.Helper;

import java.io.File;

/**
 * Hands a song's mp3 to the system DownloadManager. The download id is kept under "DOWNLOAD_ID"
 * in the default preferences, where the player polls its progress.
 */
public class Download {
	private final Handler handler;
	private final Context context;
	private final boolean wifiOnly;

	/**
	 * @param handler  when not null, gets a message whose obj is the download id (Long)
	 * @param wifiOnly restricts the download to Wi-Fi
	 */
	public Download(Handler handler, Context context, boolean wifiOnly) {
		this.handler = handler;
		this.context = context;
		this.wifiOnly = wifiOnly;
	}

	public void downloadMp3(String title, String fileName) {
		Global global = Global.getInstance();
		String url = global.serverURL + "Product/app/" + global.App + "/mp3/" + fileName;
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(title);
		request.setDestinationUri(Uri.fromFile(new File(Helper.getPackageFolder(), fileName)));
		if (wifiOnly)
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		long id = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("DOWNLOAD_ID", id).apply();
		if (handler != null)
			handler.sendMessage(handler.obtainMessage(0, id));
	}
}
