package com.elnolia.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * File, preference, date and device helpers. Files live in the app folder from getPackageFolder().
 */
public class Helper {
	private final Context context;

	/**
	 * Only the context is kept; it reaches the preferences and the connectivity service.
	 */
	public Helper(Activity activity, Context context) {
		this.context = context;
	}

	/**
	 * External storage + "/" + App + "/", created when missing.
	 */
	public static String getPackageFolder() {
		String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Global.getInstance().App + "/";
		new File(folder).mkdirs();
		return folder;
	}

	/**
	 * "" when the file is missing or unreadable.
	 */
	public static String readFileAsString(String fileName) {
		try {
			return readStream(new FileInputStream(getPackageFolder() + fileName));
		} catch (IOException e) {
			return "";
		}
	}

	public static void writeStringAsFile(String data, String fileName) {
		try {
			FileOutputStream out = new FileOutputStream(getPackageFolder() + fileName);
			out.write(data.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String readFileFromAssetAsString(Context context, String fileName) {
		try {
			return readStream(context.getAssets().open(fileName));
		} catch (IOException e) {
			return "";
		}
	}

	private static String readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		try {
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}

	public static boolean checkFileExists(String fileName) {
		return new File(getPackageFolder() + fileName).exists();
	}

	/**
	 * The whole-catalogue package file in the app folder.
	 */
	public static String getPackageFileName() {
		return Global.getInstance().App + ".zip";
	}

	public static boolean checkPackageExists() {
		return checkFileExists(getPackageFileName());
	}

	public static long getPackageSize() {
		return new File(getPackageFolder() + getPackageFileName()).length();
	}

	public static String getPlaylistURL() {
		Global myGlobal = Global.getInstance();
		return myGlobal.serverURL + "Product/app/" + myGlobal.App + "/mp3/Playlist.json";
	}

	/**
	 * currentLang when the config's "|"-separated LRCLangs lists it, else "".
	 */
	public static String getValidLRCLang() {
		Global myGlobal = Global.getInstance();
		String lang = myGlobal.currentLang;
		return ("|" + myGlobal.configEntity.getLRCLangs() + "|").contains("|" + lang + "|") ? lang : "";
	}

	/**
	 * Suffix of the "android" versions folder on the server; this build uses none.
	 */
	public static String getMaoYing() {
		return "";
	}

	/**
	 * Drops the UTF-8 byte order mark that JSON parsing would reject.
	 */
	public static String convertToUTF8(String data) {
		return data.startsWith("\uFEFF") ? data.substring(1) : data;
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * 0 when nothing is stored.
	 */
	public int loadIntData(String key) {
		return preferences().getInt(key, 0);
	}

	public void saveIntData(String key, int value) {
		preferences().edit().putInt(key, value).commit();
	}

	/**
	 * "" when nothing is stored.
	 */
	public String loadStringData(String key) {
		return preferences().getString(key, "");
	}

	public void saveStringData(String key, String value) {
		preferences().edit().putString(key, value).commit();
	}

	/**
	 * The first call stores the current time; later calls return that time.
	 */
	public Date readFirstRunDate() {
		long firstRun = preferences().getLong("firstRunDate", 0);
		if (firstRun == 0) {
			firstRun = System.currentTimeMillis();
			preferences().edit().putLong("firstRunDate", firstRun).commit();
		}
		return new Date(firstRun);
	}

	/**
	 * Whole days from start to end, truncated.
	 */
	public static int getDaysDifference(Date start, Date end) {
		return (int) ((end.getTime() - start.getTime()) / (24 * 60 * 60 * 1000L));
	}

	public static int getMinsDifference(Date start, Date end) {
		return (int) ((end.getTime() - start.getTime()) / (60 * 1000L));
	}

	public static long getSecondsDifference(Date start, Date end) {
		return (end.getTime() - start.getTime()) / 1000L;
	}

	/**
	 * Milliseconds from d2 to d1: positive when d1 is later.
	 */
	public static long compareTo(Date d1, Date d2) {
		return d1.getTime() - d2.getTime();
	}

	public static boolean isZn(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().equals("zh");
	}

	public static boolean isHor(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
