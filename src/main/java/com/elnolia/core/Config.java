package com.elnolia.core;

import android.content.Context;

import com.elnolia.entity.ConfigEntity;
import com.elnolia.main.Global;
import com.elnolia.main.Helper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the app's entry from assets/config.json into Global.
 */
public class Config {
	private Context context;

	public Config(Context context) {
		this.context = context;
	}

	/**
	 * Uses the entry whose PackageID equals packageName. With no such entry Global is left as it was.
	 */
	public void readConfig(String packageName) {
		try {
			JSONArray arr = new JSONArray(Helper.readFileFromAssetAsString(context, "config.json"));
			for (int i = 0; i < arr.length(); i++) {
				JSONObject jObj = arr.getJSONObject(i);
				if (packageName.equals(jObj.optString("PackageID"))) {
					ConfigEntity entity = new ConfigEntity(jObj);
					Global myGlobal = Global.getInstance();
					myGlobal.configEntity = entity;
					myGlobal.App = entity.getApp();
					myGlobal.base64EncodedPublicKey = entity.getBase64EncodedPublicKey();
					// IsMusicOrSong: 1 is song (lyrics are downloaded too), anything else music.
					myGlobal.isMuiscOrSong = entity.getIsMusicOrSong() == 1 ? Global.MuiscOrSong.song : Global.MuiscOrSong.music;
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
