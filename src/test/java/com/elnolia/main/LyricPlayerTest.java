/*
 * Robolectric test of the lyric view inside PlayerActivity. It plays songs from the AppHost server
 * and checks which line is highlighted at chosen playback times. It also checks that a vertical
 * drag on the view seeks the player, and that a song whose lrc is "none" still plays with nothing
 * highlighted. awaitLyric waits, by reflection, for the private curMusicLyric. mp() reads the
 * static MediaPlayer field. line() keeps the last text drawn in the highlight colour.
 */
package com.elnolia.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;

import com.elnolia.lyric.LyricUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LyricPlayerTest {
	/**
	 * This player is built once in the test and read by every helper.
	 */
	private PlayerActivity player;

	/** Cached, server and duration-matched lyrics follow the song; a drag seeks; no lyric, no lines. */
	@Test
	public void lyricFollowsSongAndDragSeeks() throws Exception {
		AppHost.resetGlobal();
		AppHost.startServer();
		final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AppHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 30000);
		AppHost.registerSongs();
		player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		// the randomly picked first song may match a lyric by duration and record it
		awaitLyric();
		// Clearing the record after the first song means the check on displayedLRCs below sees
		// only what the later plays record.
		Global.getInstance().displayedLRCs = "";
		// LYRIC_PATH is the app folder as it was when LyricUtil loaded
		new File(LyricUtil.LYRIC_PATH).mkdirs();
		// Song index 2 finds this cached file. The text is written as GBK bytes, so the Chinese
		// lines come back only if the loader reads that encoding.
		FileOutputStream out = new FileOutputStream(LyricUtil.LYRIC_PATH + "song3lrc.lrc");
		out.write("[00:00.50]一\n[00:03.00]二\n[00:06.00]三\n[00:09.00]四\n".getBytes("GBK"));
		out.close();

		play(2);
		// The lines start at 0.5, 3, 6 and 9 s. At 1000 ms the first line is current, and at 4000
		// ms the second is.
		assertEquals("一", lineAt(1000));
		assertEquals("二", lineAt(4000));
		View view = player.findViewById(R.id.play_small_lyric);
		// Dragging up by twice the view's height moves the highlight to the 9 s line. The player
		// position reaching 9000 shows that the drag also seeks.
		drag(view, -2 * view.getHeight());
		assertEquals("四", line());
		AppHost.play(100);
		assertTrue(mp().getCurrentPosition() >= 9000);

		play(0);
		assertEquals("High Mountain Flowing Water", lineAt(1000));
		assertEquals("Vast as the flowing water", lineAt(3500));
		play(1);
		assertEquals("春江潮水连海平", lineAt(1000));
		assertEquals("滟滟随波千万里", lineAt(4000));
		assertEquals(",1001", Global.getInstance().displayedLRCs);

		// With lrc set to "none", no line is highlighted, but playback must go on.
		Global.getInstance().playlist.get(2).setLrc("none");
		play(2);
		assertNull(lineAt(2000));
		assertTrue(mp().isPlaying());
	}

	private void play(int song) throws Exception {
		player.playSong(song);
		// Every play waits for a lyric object, including the "none" song, so curMusicLyric is
		// expected to be set even then.
		awaitLyric();
	}

	private void awaitLyric() throws Exception {
		// Playback first runs 300 ms, then the loop waits up to 10 s for the private field to
		// become non-null.
		AppHost.play(300);
		final Field f = PlayerActivity.class.getDeclaredField("curMusicLyric");
		f.setAccessible(true);
		assertTrue(AppHost.waitFor(() -> f.get(player) != null, 10000));
	}

	private MediaPlayer mp() throws Exception {
		Field f = PlayerActivity.class.getDeclaredField("mp");
		f.setAccessible(true);
		// The field is static, so it is read with a null instance.
		return (MediaPlayer) f.get(null);
	}

	private String lineAt(long ms) throws Exception {
		// Advances by the target minus the current position. For example, at 300 ms, lineAt(1000)
		// plays 700 ms more.
		AppHost.play(ms - mp().getCurrentPosition());
		return line();
	}

	private void drag(View view, float dy) {
		// Every event is at x 10, starting at y 300. A negative dy drags upward.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 300 + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 300 + dy, 0));
	}

	/** The highlighted line as drawn now. */
	private String line() {
		View view = player.findViewById(R.id.play_small_lyric);
		// The bitmap takes the view's own size. Unlike the desktop test, the last highlighted text
		// drawn wins, not the first.
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		ShadowCanvas c = shadowOf(canvas);
		String s = null;
		for (int i = 0; i < c.getTextHistoryCount(); i++) {
			if (c.getDrawnTextEvent(i).paint.getColor() == 0xFFFFCC00) s = c.getDrawnTextEvent(i).text;
		}
		return s;
	}
}
