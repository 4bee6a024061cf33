/*
 * Loads a song's lyrics on a background thread and posts the result to a Handler: message what 1
 * carries the MusicLyric when one is found, and what 0 is sent when none is. The constructor used
 * picks the lookup, either by lyric file name or by song duration together with the lyric text
 * shown so far.
 */
package com.elnolia.main;

import android.os.Handler;

import com.elnolia.entity.MusicLyric;
import com.elnolia.lyric.LyricUtil;

/**
 * Get LRC Text from file(s) that match the song.
 */
public class SearchLyricRunnable implements Runnable {

	private Handler handler;
	private String lrcName;
	private String app;
	private boolean isStop;
	private String displayedLRCs;
	private String musicDuration;

	public SearchLyricRunnable(Handler handler, String lrcName, String App) {
		this.handler = handler;
		this.lrcName = lrcName;
		this.app = App;
	}

	public SearchLyricRunnable(Handler handler, String musicDuration, String displayedLRCs, String App) {
		this.handler = handler;
		this.musicDuration = musicDuration;
		this.displayedLRCs = displayedLRCs;
		this.app = App;
	}

	@Override
	public void run() {
		MusicLyric musicLyric;
		// Only the second constructor sets displayedLRCs, so null selects the lookup by file name.
		if (displayedLRCs == null) {
			musicLyric = LyricUtil.loadSingleLrc(LyricUtil.LYRIC_PATH, lrcName, app);
		} else {
			musicLyric = LyricUtil.matchLric(musicDuration, displayedLRCs, app);
		}

		// stop() suppresses the message only when it is called before this check; the lookup
		// itself is not interrupted.
		if (!isStop) {
			if (musicLyric != null) {
				handler.sendMessage(handler.obtainMessage(1, musicLyric));
			} else {
				handler.sendMessage(handler.obtainMessage(0));
			}
		}

	}

	public void stop() {
		isStop = true;
	}
}
