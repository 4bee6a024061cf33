/*
 * Robolectric tests of PlayerActivity playback: play and pause, next and previous, completion
 * moving on, the free-song limit, repeat modes, seeking by dragging the bar, the update dialog,
 * replay from the cached file, and the one-second timer stopping on destroy. setUp fills Global as
 * an online login would, with all songs but the last two free. In the served 56-song list this
 * makes index 53 the last free song and 55 the last song. Helpers read the static MediaPlayer by
 * reflection and check its shadow's data source and state.
 */
package com.elnolia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnolia.core.Config;
import com.elnolia.service.PlayListService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
	/**
	 * Global is reset in setUp and shared with the player under test.
	 */
	private Global g;
	/**
	 * This is the current player. It stays null until open() is called, and tearDown cancels its
	 * timer.
	 */
	private PlayerActivity p;

	/** Global as LoginActivity leaves it online: config, the served catalogue, all but two songs free. */
	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
		g = AppHost.resetGlobal();
		Application app = RuntimeEnvironment.getApplication();
		new Config(app).readConfig(app.getPackageName());
		g.playlist = new PlayListService().getList();
		g.gotPlayList = true;
		// For example, a 56-song list gives 54 free songs, indices 0 to 53.
		g.freeItemNumber = g.playlist.size() - 2;
		AppHost.registerSongs();
	}

	@After
	public void tearDown() {
		// The player's timer is cancelled so it cannot tick into later tests.
		if (p != null) p.timer.cancel();
	}

	@Test
	public void playsASongAndNextPreviousMoveTheTitle() throws Exception {
		open();
		play(0);
		assertEquals(served("song1.mp3"), source());
		assertEquals("High Mountain Flowing Water", text(R.id.songTitle));
		// The labels must reach a total of 0:06 and a current time of 0:01, with the bar at 1000
		// or more.
		assertTrue(until(() -> text(R.id.songTotalDurationLabel).equals("0:06") && text(R.id.songCurrentDurationLabel).equals("0:01")));
		assertTrue(bar().getProgress() >= 1000);
		click(R.id.btnPlay);
		assertFalse(mp().isPlaying());
		assertEquals(R.drawable.ic_play_arrow_black_36dp, icon(R.id.btnPlay));
		click(R.id.btnPlay);
		assertTrue(mp().isPlaying());
		assertEquals(R.drawable.ic_pause_black_36dp, icon(R.id.btnPlay));
		click(R.id.btnNext);
		assertEquals("Moonlit River in Spring", text(R.id.songTitle));
		assertEquals(served("song2.mp3"), source());
		click(R.id.btnPrevious);
		assertEquals("High Mountain Flowing Water", text(R.id.songTitle));
		assertTrue(mp().isPlaying());
	}

	@Test
	public void completionPlaysNextButNextAndCompletionStopAtTheFreeLimit() throws Exception {
		open();
		play(0);
		// Reaching PREPARING means song 0 ended and the next one began, so the index must be 1.
		assertTrue(reaches(ShadowMediaPlayer.State.PREPARING));
		assertEquals(1, g.CurrentSongIndex);
		assertTrue(mp().isPlaying());
		play(53); // the last free song
		// Next from the last free song stops playback and shows the play icon instead of moving
		// past the limit.
		click(R.id.btnNext);
		assertFalse(mp().isPlaying());
		assertEquals(R.drawable.ic_play_arrow_black_36dp, icon(R.id.btnPlay));
		play(53);
		// Completion on the last free song also stops, staying on index 53.
		assertTrue(reaches(ShadowMediaPlayer.State.STOPPED));
		assertEquals(53, g.CurrentSongIndex);
		assertEquals("Zither Piece 54", text(R.id.songTitle));
	}

	/** On the last song with every song free: repeat replays it, and without repeat song 0 follows. */
	@Test
	public void repeatOneReplaysTheSongUntilTurnedOff() throws Exception {
		g.freeItemNumber = g.playlist.size();
		open();
		// The first repeat click sets repeat-one, so song 55 ending replays 55.
		click(R.id.btnRepeat);
		assertEquals("Repeat this song", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_repeat_one_black_24dp, icon(R.id.btnRepeat));
		play(55);
		assertTrue(reaches(ShadowMediaPlayer.State.PREPARING));
		assertEquals(55, g.CurrentSongIndex);
		assertTrue(mp().isPlaying());
		// The second click sets loop-all, so the end of 55 wraps to song 0.
		click(R.id.btnRepeat);
		assertEquals("Loop all songs", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_loop_black_24dp, icon(R.id.btnRepeat));
		assertTrue(reaches(ShadowMediaPlayer.State.PREPARING));
		assertEquals(0, g.CurrentSongIndex);
		assertEquals("High Mountain Flowing Water", text(R.id.songTitle));
	}

	@Test
	public void previousFromTheFirstSongWrapsToTheLast() throws Exception {
		g.freeItemNumber = g.playlist.size();
		open();
		play(0);
		// With every song free, previous from index 0 wraps to 55 and plays it.
		click(R.id.btnPrevious);
		assertEquals(55, g.CurrentSongIndex);
		assertEquals("Long Song 56", text(R.id.songTitle));
		assertEquals(served("song4.mp3"), source());
		assertTrue(mp().isPlaying());
	}

	@Test
	public void draggingTheBarSeeks() throws Exception {
		open();
		play(2); // song3 lasts 10 s
		final SeekBar bar = bar();
		assertTrue(until(() -> bar.getMax() > 10000));
		// Touching at 70% of a bar whose max exceeds 10000 must put progress above 5000. After 300
		// ms the player must have reached it.
		float x = bar.getWidth() * 0.7f, y = bar.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		}
		int to = bar.getProgress();
		assertTrue(to > 5000);
		AppHost.play(300);
		assertTrue(mp().getCurrentPosition() >= to);
	}

	@Test
	public void newerVersionPromptsUpdateOrNoAndAForcedUpdateCannotBeCancelled() throws Exception {
		g.AppVerson.setApp(g.App);
		// Version "2" is newer than the package's, so opening shows a cancellable update prompt.
		// Its negative button views nothing.
		g.AppVerson.setVersion("2"); // the package is version 1
		open();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(p.getString(R.string.newversionfound), shadowOf(d).getMessage());
		assertTrue(shadowOf(d).isCancelable());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.play(100);
		assertFalse(d.isShowing());
		assertNull(viewed());
		open();
		// The positive button views the app's own market page.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.play(100);
		assertEquals("market://details?id=" + p.getPackageName(), viewed().getDataString());
		// Setting a new URL turns the prompt into the dated-version message, which cannot be
		// cancelled.
		g.AppVerson.setNewURL("market://details?id=new.app");
		open();
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(p.getString(R.string.datedversion), shadowOf(d).getMessage());
		assertFalse(shadowOf(d).isCancelable());
	}

	@Test
	public void secondPlayOfASongComesFromTheCachedFile() throws Exception {
		open();
		play(1);
		assertEquals(served("song2.mp3"), source());
		final File cached = new File(Helper.getPackageFolder(), "song2.mp3");
		// The first play streams from the server while the file is cached. The cached copy must
		// match the served length, and the second play must use it.
		assertTrue(AppHost.waitFor(cached::exists, 10000));
		assertEquals(new File(AppHost.DATA, AppHost.SONGS + "song2.mp3").length(), cached.length());
		play(1);
		assertEquals(DataSource.toDataSource(cached.getPath()), source());
		assertTrue(mp().isPlaying());
	}

	@Test
	public void destroyEndsTheOneSecondTimer() throws Exception {
		// The test destroys the player, then sleeps 1.5 s of real time. flowerCount is read as the
		// tick count, and it must stay unchanged.
		ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class, new Intent()).setup();
		p = c.get();
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		int ticks = g.flowerCount;
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ticks, g.flowerCount);
	}

	/** Builds the player; its start index is random, so each test then plays a song of its own. */
	private void open() {
		// The previous player's timer is cancelled before another player is built.
		tearDown();
		p = Robolectric.buildActivity(PlayerActivity.class, new Intent()).setup().get();
	}

	/** Plays on until the player reaches the state (PREPARING: the song ended and another play began). */
	private boolean reaches(ShadowMediaPlayer.State state) throws Exception {
		// The loop checks up to 300 times, 50 ms of play each, over 15 s. Once the state is
		// reached, another 300 ms lets the follow-on work settle.
		for (int t = 0; t < 15000; t += 50) {
			AppHost.play(50);
			if (shadowOf(mp()).getState() == state) {
				AppHost.play(300);
				return true;
			}
		}
		return false;
	}

	private void play(int index) throws InterruptedException {
		p.playSong(index);
		AppHost.play(300);
	}

	private void click(int id) throws InterruptedException {
		p.findViewById(id).performClick();
		AppHost.play(300);
	}

	/** Runs the player's clock at about real speed until the condition holds. */
	private boolean until(final Callable<Boolean> condition) throws Exception {
		return AppHost.waitFor(() -> {
			// Each check idles the main looper by 10 ms, for up to 5 s.
			shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
			return condition.call();
		}, 5000);
	}

	private Intent viewed() {
		// Started activities are drained until a VIEW intent is found. Others are consumed, and
		// the result is null when none remain.
		for (Intent i; (i = shadowOf(p).getNextStartedActivity()) != null; ) {
			if (Intent.ACTION_VIEW.equals(i.getAction())) return i;
		}
		return null;
	}

	private static MediaPlayer mp() throws Exception {
		java.lang.reflect.Field f = PlayerActivity.class.getDeclaredField("mp");
		f.setAccessible(true);
		return (MediaPlayer) f.get(null);
	}

	private DataSource source() throws Exception {
		return shadowOf(mp()).getDataSource();
	}

	private DataSource served(String file) {
		// A served song's URL is serverURL followed by AppHost.SONGS and the file name.
		return DataSource.toDataSource(g.serverURL + AppHost.SONGS + file);
	}

	private String text(int id) {
		return ((TextView) p.findViewById(id)).getText().toString();
	}

	private SeekBar bar() {
		return (SeekBar) p.findViewById(R.id.songProgressBar);
	}

	private int icon(int id) {
		// Returns the drawable resource id the image was created from, which tells the play, pause
		// and repeat icons apart.
		return shadowOf(((ImageView) p.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
