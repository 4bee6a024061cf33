/*
 * Holds app-wide state in one shared instance that getInstance creates on first use: song lists,
 * server addresses, config values read from assets, and purchase and display flags. Every field is
 * public and mutable with no locking, so any thread can change it; only getInstance is
 * synchronized.
 */
package com.elnolia.main;

import android.content.Context;
import android.graphics.Typeface;

import com.elnolia.core.Song;
import com.elnolia.entity.ConfigEntity;
import com.elnolia.entity.Version;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局状态: the app's singleton state, read through getInstance().
 */
public class Global {
	public enum PlayerStates {
		PLAYING, PREPARING, STOPPED
	}

	public enum MuiscOrSong {
		music, song
	}

	private static Global instance;

	public List<Song> playlist = new ArrayList<Song>();
	public List<Song> onlineList = new ArrayList<Song>();
	public List<Song> LocalPlaylist = new ArrayList<Song>();
	public boolean gotPlayList;

	// LoginActivity.changeServer compares these by reference.
	public String primaryServer = "http://localhost:8090/";
	public String secondServer = "http://localhost:8091/";
	public String thirdServer = "http://localhost:8092/";
	/**
	 * Starts as the very same String object as primaryServer, so a reference comparison against
	 * primaryServer is true until the server is switched.
	 */
	public String serverURL = primaryServer;
	public String ServiceURL = "http://localhost:8090/";

	public String App = "";
	public Version AppVerson = new Version();
	public String currentLang = "zh_CN";
	public ConfigEntity configEntity = new ConfigEntity();
	public MuiscOrSong isMuiscOrSong = MuiscOrSong.music;
	public String packageName = "";
	public String base64EncodedPublicKey = "";

	public int freeItemNumber;
	public int tempItemNumber = 15;
	public int freeBGNumber = 10;
	public int flowerCount;
	public int BGIndex;
	public int PBGSize;
	public int CurrentSongIndex;
	public int installedDays;

	public boolean alertPrompted;
	public boolean isAlreadyBuy;
	public boolean isHideSupport;
	public boolean isPlayFromLocal;
	public boolean hideLRC;

	public String displayedLRCs = "";
	public String playlistString = "";
	// dd-MM-yyyy
	public String ShowSupportInfoDate = "01-01-2018";

	public Global() {
	}

	/**
	 * Synchronized so that two threads calling it for the first time at once cannot create two
	 * instances.
	 */
	public static synchronized Global getInstance() {
		if (instance == null) {
			instance = new Global();
		}
		return instance;
	}

	public static Typeface getTypeFace(Context context) {
		// Ignores the context and returns the platform default typeface.
		return Typeface.DEFAULT;
	}
}
