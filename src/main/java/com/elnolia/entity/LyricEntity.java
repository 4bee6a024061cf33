package com.elnolia.entity;

import java.io.Serializable;

/**
 * One lyric line. Times are in ms: begintime is when the line starts, endtime when it ends and
 * timeline the gap to the next line.
 */
public class LyricEntity implements Serializable{
	private String lrc;
	private long begintime;
	private long endtime;
	private long timeline;
	public LyricEntity() {
	}
	public LyricEntity(String lrc, long begintime) {
		this.lrc = lrc;
		this.begintime = begintime;
	}
	public String getLrc() {
		return lrc;
	}
	public void setLrc(String lrc) {
		this.lrc = lrc;
	}
	public long getBegintime() {
		return begintime;
	}
	public void setBegintime(long begintime) {
		this.begintime = begintime;
	}
	public long getEndtime() {
		return endtime;
	}
	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}
	public long getTimeline() {
		return timeline;
	}
	public void setTimeline(long timeline) {
		this.timeline = timeline;
	}
}
