/*
 * Holds one track's metadata, built either from a JSON playlist entry or from a device media
 * entry. The JSON paths read ID, FileName, LRC, Sequence and, except in fromJson, App, then
 * replace underscores in Title with slashes, decrypt it and pass it to setTitle. setTitle derives
 * a display name only when isServer is true, so that flag must be set before the title. The path
 * getters check the shared Global flag isPlayFromLocal to choose between the stored location and a
 * name under the package folder.
 */
package com.elnolia.core;

import com.lorrono.coder.AESEncodeAndDecode;
import com.elnolia.main.Global;
import com.elnolia.main.Helper;

import java.util.Locale;

import org.json.JSONObject;

public class Song {
	private int id;
	private String title;
	private String fileName;
	private long fileSize;
	private int duration;
	private String fileLocation;
	private String player;
	/**
	 * Starts empty rather than null, though JSON parsing overwrites it with optString's result.
	 */
	private String lrc = "";
	private String titleCN;
	private String titleEN;
	private int sequence;
	private String app;

	private boolean isServer;

	public Song(){
	}

	/**
	 * Marks the song as a server song before setTitle runs; any failure, decryption included, is
	 * printed and leaves the fields after it at their defaults.
	 */
	public Song(JSONObject jObj) {
		try {
			this.isServer = true;
			this.setId(jObj.optInt("ID"));
			this.setFileName(jObj.optString("FileName"));
			this.setLrc(jObj.optString("LRC"));
			this.setApp(jObj.optString("App"));
			this.setSequence(jObj.optInt("Sequence"));
			String title = AESEncodeAndDecode.decrypt(jObj.optString("Title").replace("_", "/"));
			this.setTitle(title);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as the one-argument constructor but takes isServer from the caller; it is assigned
	 * before the try so it holds even when parsing fails, and with false the decrypted title is
	 * stored unsplit.
	 */
	public Song(JSONObject jObj, boolean isServer) {
		this.isServer = isServer;
		try {
			this.setId(jObj.optInt("ID"));
			this.setFileName(jObj.optString("FileName"));
			this.setLrc(jObj.optString("LRC"));
			this.setApp(jObj.optString("App"));
			this.setSequence(jObj.optInt("Sequence"));
			String title = AESEncodeAndDecode.decrypt(jObj.optString("Title").replace("_", "/"));
			this.setTitle(title);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Song(boolean isServer) {
		this.isServer = isServer;
	}

	/**
	 * Unlike the constructors, sets no App and lets decryption errors propagate to the caller.
	 */
	public static Song fromJson(JSONObject jObj) throws Exception {
		Song song = new Song(true);
		song.setId(jObj.optInt("ID"));
		song.setFileName(jObj.optString("FileName"));
		song.setLrc(jObj.optString("LRC"));
		song.setSequence(jObj.optInt("Sequence"));
		String title = AESEncodeAndDecode.decrypt(jObj.optString("Title").replace("_", "/"));
		song.setTitle(title);
		return song;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * When not playing from local, builds the path from the package folder and the raw fileName
	 * field, for example folder + 'a.mp3'; otherwise returns the stored location.
	 */
	public String getFileLocation() {
		if (!Global.getInstance().isPlayFromLocal)
			return Helper.getPackageFolder() + fileName;
		else
			return fileLocation;
	}

	public void setFileLocation(String fileLocation) {
		this.fileLocation = fileLocation;
	}

	public String getPlayer() {
		return player;
	}

	public void setPlayer(String player) {
		this.player = player;
	}

	public boolean isServer() {
		return isServer;
	}

	public void setServer(boolean isServer) {
		this.isServer = isServer;
	}

	public String getTitleCN() {
		return titleCN;
	}

	public void setTitleCN(String titleCN) {
		this.titleCN = titleCN;
	}

	public String getTitleEN() {
		return titleEN;
	}

	public void setTitleEN(String titleEN) {
		this.titleEN = titleEN;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		// Splitting runs only for server songs; a title without '|' gives one part, which becomes
		// titleCN.
		if (this.isServer) {
			// server titles are "chinese|english"
			String[] titles = title.split("\\|");
			if (titles != null) {
				setTitleCN(titles[0]);
				// The second part replaces titleCN only if it is longer than 3 chars and the
				// default locale's language is English: 'X|Hello' gives 'Hello', while 'X|Hi'
				// keeps 'X'. titleEN is not set here.
				if (titles.length > 1 && titles[1].length() > 3 && Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
					setTitleCN(titles[1]);
				}
			}
		}
	}

	/**
	 * When playing from local, returns the full stored location instead of the bare file name.
	 */
	public String getFileName() {
		Global myGlobal = Global.getInstance();
		if (myGlobal.isPlayFromLocal){
			return fileLocation;
		}
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getLrc() {
		return lrc;
	}

	public void setLrc(String lrc) {
		this.lrc = lrc;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

}
