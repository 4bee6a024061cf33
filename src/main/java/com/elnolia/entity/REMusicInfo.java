/*
 * Carries a track's name, file path, length and lyric name between screens, either packed into a
 * Parcel or through Java serialization.
 */
package com.elnolia.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The playing track as handed to the ringtone cutter (extra "musicInfo"). musicTime is in ms.
 */
public class REMusicInfo implements Parcelable, Serializable {
	private String musicName;
	private String musicPath;
	private int musicTime;
	private String LRCName;

	public REMusicInfo() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them (name, path, time, LRC
	 * name); changing one order without the other shifts every later field.
	 */
	private REMusicInfo(Parcel in) {
		musicName = in.readString();
		musicPath = in.readString();
		musicTime = in.readInt();
		LRCName = in.readString();
	}

	public String getMusicName() {
		return musicName;
	}

	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}

	public String getMusicPath() {
		return musicPath;
	}

	public void setMusicPath(String musicPath) {
		this.musicPath = musicPath;
	}

	public int getMusicTime() {
		return musicTime;
	}

	public void setMusicTime(int musicTime) {
		this.musicTime = musicTime;
	}

	public String getLRCName() {
		return LRCName;
	}

	public void setLRCName(String LRCName) {
		this.LRCName = LRCName;
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written into the Parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(musicName);
		dest.writeString(musicPath);
		dest.writeInt(musicTime);
		dest.writeString(LRCName);
	}

	/**
	 * Android looks up this static field by name to rebuild the object from a Parcel, as
	 * getParcelableExtra does.
	 */
	public static final Parcelable.Creator<REMusicInfo> CREATOR = new Parcelable.Creator<REMusicInfo>() {
		@Override
		public REMusicInfo createFromParcel(Parcel in) {
			return new REMusicInfo(in);
		}

		@Override
		public REMusicInfo[] newArray(int size) {
			return new REMusicInfo[size];
		}
	};
}
