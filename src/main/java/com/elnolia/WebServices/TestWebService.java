package com.elnolia.WebServices;

import android.content.Context;
import android.os.Handler;

import com.elnolia.WebServices.Base.WebServiceListener;
import com.elnolia.core.DownloadFileAsync;
import com.elnolia.core.Song;
import com.elnolia.main.Global;
import com.elnolia.main.Helper;

import java.io.File;

/**
 * 缓存歌曲: downloads a song's mp3 into the app folder in the background and answers the
 * listener on the main thread with the file path, or with the failure reason.
 */
public class TestWebService {
	private final Handler handler;
	private final WebServiceListener listener;

	public TestWebService(Context context, WebServiceListener listener) {
		this.handler = new Handler(context.getMainLooper());
		this.listener = listener;
	}

	public void getTestData(final Song song) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String App = song.getApp();
				if (App == null || App.equals("")) App = Global.getInstance().App;
				String url = Global.getInstance().serverURL + "Product/app/" + App + "/mp3/" + song.getFileName();
				final File file = new File(Helper.getPackageFolder() + song.getFileName());
				Exception error = null;
				try {
					// An existing file is complete: downloads are written to a temporary file first.
					if (!file.exists())
						DownloadFileAsync.download(url, file);
				} catch (Exception e) {
					error = e;
				}
				final String reason = error == null ? null : error.toString();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (reason == null)
							listener.onSuccess(file.getPath());
						else
							listener.onFailed(reason);
					}
				});
			}
		}).start();
	}
}
