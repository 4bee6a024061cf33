/*
 * Serializable holder for one song's lyric data: a name, a countTime value, a list of LyricEntity
 * items and an isLyric flag. Every field is set through setters without checks, so the list may be
 * null.
 */
package com.elnolia.entity;

import java.io.Serializable;
import java.util.List;

public class MusicLyric implements Serializable{
	private String name;
	private long countTime;
	private List<LyricEntity> entities;
	private boolean isLyric;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public long getCountTime() {
		return countTime;
	}
	public void setCountTime(long countTime) {
		this.countTime = countTime;
	}
	public List<LyricEntity> getEntities() {
		return entities;
	}
	public void setEntities(List<LyricEntity> entities) {
		this.entities = entities;
	}
	public boolean isLyric() {
		return isLyric;
	}
	public void setLyric(boolean isLyric) {
		this.isLyric = isLyric;
	}
}
