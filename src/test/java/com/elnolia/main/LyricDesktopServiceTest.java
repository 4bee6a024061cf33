/*
 * Robolectric tests for the desktop lyric strip that LyricDesktopService adds to the window
 * manager. The strip should appear only while the top task's activity is the launcher class. It
 * should show the line for the time given by broadcasts or by PlayerActivity's playback, move when
 * dragged, and open the player when tapped. top() sets the task list, which the Tasks shadow hands
 * out as copies. strip() finds the strip among the window manager's views, and line() draws a view
 * and reads the text painted in the highlight colour. Every test must assign service, because
 * tearDown destroys it without a null check.
 */
package com.elnolia.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.elnolia.entity.LyricEntity;
import com.elnolia.entity.MusicLyric;
import com.elnolia.lyric.LyricDesktopView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LyricDesktopServiceTest.Tasks.class)
public class LyricDesktopServiceTest {
	/** A device hands out a fresh task list; Robolectric's own list would be emptied by the service. */
	@Implements(ActivityManager.class)
	public static class Tasks extends ShadowActivityManager {
		@Implementation
		protected List<RunningTaskInfo> getRunningTasks(int max) {
			// The caller gets a new list each time, so later reads still see the task that top()
			// stored.
			return new ArrayList<>(super.getRunningTasks(max));
		}
	}

	/**
	 * This application context sends the broadcasts, supplies the system services and records the
	 * started activities and services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Each test sets this, because tearDown calls destroy on it unconditionally.
	 */
	private ServiceController<LyricDesktopService> service;

	@Before
	public void setUp() throws Exception {
		// Each test starts from a reset Global with the AppHost server running.
		AppHost.resetGlobal();
		AppHost.startServer();
	}

	@After
	public void tearDown() {
		service.destroy();
		// Idling after destroy runs any main-thread work the destroy posted, so none of it leaks
		// into the next test.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void lyricFollowsPlayerOverLauncher() throws Exception {
		// The login posts its next activity asynchronously, so the test waits up to 20 s for it
		// and then builds the player from that intent.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(AppHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 20000));
		AppHost.registerSongs();
		PlayerActivity p = Robolectric.buildActivity(PlayerActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		// Opening the player must start LyricDesktopService. Robolectric only records the start,
		// so the test builds the service itself.
		assertEquals(LyricDesktopService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		service = Robolectric.buildService(LyricDesktopService.class).create();
		View lyric = p.findViewById(R.id.play_small_lyric);
		top("com.android.launcher3.Launcher");
		// Each check plays 50 ms more, until the strip and the player's small lyric view highlight
		// the same line.
		assertTrue(AppHost.waitFor(() -> { AppHost.play(50); return strip() != null && line(lyric) != null && line(lyric).equals(line(strip())); }, 30000));
		String first = line(strip());
		SeekBar bar = p.findViewById(R.id.songProgressBar);
		// The jump is chosen so the line surely changes. Below 3 s it seeks to 4.6 s; otherwise it
		// seeks back to 0.
		bar.setProgress(bar.getProgress() < 3000 ? 4600 : 0);
		// Calling onStopTrackingTouch applies the seek as a finger release on the bar would.
		p.onStopTrackingTouch(bar);
		assertTrue(AppHost.waitFor(() -> { AppHost.play(50); return !first.equals(line(strip())) && line(strip()).equals(line(lyric)); }, 5000));
		// paused at 1.5 s, the strip keeps the paused line; played again, it moves on with the song
		bar.setProgress(1500);
		p.onStopTrackingTouch(bar);
		// The strip must match the player at 1.5 s before the pause, so the paused line is a known
		// one.
		assertTrue(AppHost.waitFor(() -> { AppHost.play(50); return line(strip()).equals(line(lyric)); }, 5000));
		p.findViewById(R.id.btnPlay).performClick();
		String paused = line(strip());
		// The condition never holds, so this only lets 3 s go by without advancing playback, and
		// its false result is ignored.
		AppHost.waitFor(() -> false, 3000);
		assertEquals(paused, line(strip()));
		p.findViewById(R.id.btnPlay).performClick();
		assertTrue(AppHost.waitFor(() -> { AppHost.play(50); return !paused.equals(line(strip())) && line(strip()).equals(line(lyric)); }, 5000));
		View v = strip();
		// Moving from (10,10) to (110,210) is expected to leave the window at x 100, the
		// horizontal distance moved, and y 10.
		touch(v, MotionEvent.ACTION_DOWN, 10, 10);
		touch(v, MotionEvent.ACTION_MOVE, 110, 210);
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
		assertEquals("100,10", lp.x + "," + lp.y);
		// A down and up at the same point with no move counts as a tap and starts PlayerActivity.
		touch(v, MotionEvent.ACTION_DOWN, 10, 10);
		touch(v, MotionEvent.ACTION_UP, 10, 10);
		assertEquals(PlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// With the player as the top activity, the strip must leave the window manager.
		top(PlayerActivity.class.getName());
		assertTrue(AppHost.waitFor(() -> strip() == null, 5000));
	}

	@Test
	public void showsOnlyWhileLauncherOnTop() throws Exception {
		service = Robolectric.buildService(LyricDesktopService.class).create();
		// The lyric holds A at 0, B at 10000 and C at 20000. Time 15000 falls between B and C, so
		// B is highlighted.
		send(LyricDesktopView.ACTION_DESKTOP_UPDATE, 0);
		send(LyricDesktopView.ACTION_DESKTOP_CURRENT, 15000);
		top("com.android.launcher3.Launcher");
		assertTrue(AppHost.waitFor(() -> strip() != null, 5000));
		assertEquals("B", line(strip()));
		// A different activity from the launcher's package is enough to remove the strip, so only
		// the exact launcher class shows it.
		top("com.android.launcher3.LauncherSettings");
		assertTrue(AppHost.waitFor(() -> strip() == null, 5000));
		// This time is sent while the strip is hidden. At 25000, past the last entry at 20000, C
		// must show once the launcher returns.
		send(LyricDesktopView.ACTION_DESKTOP_CURRENT, 25000);
		top("com.android.launcher3.Launcher");
		assertTrue(AppHost.waitFor(() -> strip() != null, 5000));
		assertEquals("C", line(strip()));
	}

	@Test
	public void currentWithoutLoadedLyricOnlyMovesPosition() throws Exception {
		service = Robolectric.buildService(LyricDesktopService.class).create();
		top("com.android.launcher3.Launcher");
		assertTrue(AppHost.waitFor(() -> strip() != null, 5000));
		// Before any UPDATE there is no lyric to highlight, so line() finds no highlighted text
		// and returns null.
		send(LyricDesktopView.ACTION_DESKTOP_CURRENT, 25000);
		assertNull(line(strip()));
		// The UPDATE carries time 0, yet C is shown, so the 25000 from the earlier CURRENT is kept
		// and only the lyric is loaded.
		send(LyricDesktopView.ACTION_DESKTOP_UPDATE, 0);
		assertEquals("C", line(strip()));
	}

	private void top(String activity) {
		// The task list is replaced by a single task whose top activity has the given class name.
		RunningTaskInfo task = new RunningTaskInfo();
		task.topActivity = new ComponentName("p", activity);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
	}

	private void send(String action, int time) {
		MusicLyric l = new MusicLyric();
		l.setName("L");
		// There are three lines, at 0, 10000 and 20000, matching the times the tests send as
		// currentTime.
		l.setEntities(new ArrayList<>(Arrays.asList(new LyricEntity("A", 0), new LyricEntity("B", 10000), new LyricEntity("C", 20000))));
		app.sendBroadcast(new Intent(action).putExtra("musicLrc", l).putExtra("currentTime", time));
		// Idling the main looper delivers the broadcast to the service's receivers before send
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View strip() {
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		// Returns the first attached LyricDesktopView, or null when the service has not added it
		// or has removed it.
		for (View v : wm.getViews()) if (v instanceof LyricDesktopView) return v;
		return null;
	}

	private static void touch(View v, int action, float x, float y) {
		// The event has down time, event time and meta state all 0; only the action and position
		// matter here.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** The highlighted line the view draws. */
	private static String line(View v) {
		// A fixed 320 by 90 bitmap is used, and the first text drawn in the highlight colour is
		// returned. The result is null when nothing is highlighted, for example when no lyric is
		// loaded.
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 90, Bitmap.Config.ARGB_8888));
		v.draw(canvas);
		ShadowCanvas c = shadowOf(canvas);
		for (int i = 0; i < c.getTextHistoryCount(); i++) {
			if (c.getDrawnTextEvent(i).paint.getColor() == 0xFFFFCC00) return c.getDrawnTextEvent(i).text;
		}
		return null;
	}
}
