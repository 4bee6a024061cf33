/*
 * Resolves the external storage root and builds four working directories under a folder named by
 * the MD5 of PackageName, so PackageName must be assigned before construction. Also wraps activity
 * finishing and opening a URL with a view intent.
 */
package com.rendalio.framework.core.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.rendalio.framework.core.REActivityManager;
import com.rendalio.framework.core.files.REFileHandle;
import com.rendalio.framework.tools.RESecretUtility;

public class REApplication {
	public static String PackageName;
	/**
	 * 获得一个SD卡的路径
	 */
	public static final String PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath();

	/**
	 * SD卡路径
	 */
	public final String SDCradPath;
	/**
	 * 缓存路径
	 */
	public final String CachePath;
	/**
	 * 配置与数据路径
	 */
	public final String DataPath;
	/**
	 * 下载路径
	 */
	public final String DownloadPath;

	/**
	 * 保存数据路径
	 */
	public final String HistoryPath;

	public REApplication() {
		// Construction fails with a RuntimeException when external storage is not mounted, before
		// any path field is assigned.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			throw new RuntimeException("未装载SD卡");
		}

		SDCradPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		String pack = RESecretUtility.getMD5Str(PackageName);

		// Each path ends with a slash, e.g. CachePath is <storage root>/<md5 of
		// PackageName>/cache/, so callers append file names directly.
		CachePath = SDCradPath + "/" + pack + "/cache/";
		DataPath = SDCradPath + "/" + pack + "/dat/";
		DownloadPath = SDCradPath + "/" + pack + "/download/";
		HistoryPath = SDCradPath + "/" + pack + "/history/";

		REFileHandle.makeDirs(CachePath);
		REFileHandle.makeDirs(DataPath);
		REFileHandle.makeDirs(DownloadPath);
		REFileHandle.makeDirs(HistoryPath);
	}

	public void finish(Activity ac) {
		REActivityManager.getActivityManager().finishByAct(ac);
	}

	// 链接跳转的方式打开
	public void openUrl(Context context, String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(intent);
	}
}
