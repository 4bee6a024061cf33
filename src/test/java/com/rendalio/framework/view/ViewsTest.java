/*
 * Checks two framework views inside a plain activity fixed at 320 dp wide and mdpi.
 * RESearchFrame's two panels show five words each, wrap round the list, and move on both on a
 * timer and on a fling. REViewFlipper reports a left fling as next and a right fling as previous.
 * fling synthesises a down, five moves and an up, each 10 ms apart.
 */
package com.rendalio.framework.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.*;
import android.view.*;
import android.widget.*;

import java.time.Duration;
import java.util.*;

import com.elnolia.main.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-mdpi")
public class ViewsTest {
	private final Activity a = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void searchFramePagesRoundItsWords() throws Exception {
		RESearchFrame f = new RESearchFrame(a);
		f.initData(new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e", "f", "g")));
		a.setContentView(f);
		// Seven words at five a panel: panel 0 shows a to e, and panel 1 continues with f and g,
		// then wraps to a, b, c.
		assertEquals("abcde", words(f, 0));
		assertEquals("fgabc", words(f, 1));
		AppHost.play(1000);
		// After a second the panels have moved on, and panel 0 now starts at d, where panel 1 left
		// off.
		assertEquals("defga", words(f, 0));
		// A rightward fling (x from 100 to 400) moves on again, so panel 1 now starts at b.
		fling(f, 100, 400, 100, 50);
		AppHost.play(1000);
		assertEquals("bcdef", words(f, 1));
		ArrayList<String> l = new ArrayList<>(Arrays.asList("x", "y"));
		f.initData(l);
		// Calling initData twice with the same list leaves the list unchanged and the frame still
		// at two panels.
		f.initData(l);
		assertEquals(Arrays.asList("x", "y"), l);
		assertEquals(2, f.getChildCount());
		// Two words repeat to fill five places.
		assertEquals("xyxyx", words(f, 0));
	}

	@Test
	public void flipperFlingsLeftToNextRightToPrevious() {
		REViewFlipper v = new REViewFlipper(a);
		for (int i = 0; i < 3; i++) v.addView(new Button(a));
		a.setContentView(v);
		StringBuilder heard = new StringBuilder();
		v.setOnViewFlipperListener(new REViewFlipper.OnViewFlipperListener() {
			public void showNextView() { heard.append("next "); }
			public void showPreviousView() { heard.append("previous "); }
		});
		fling(v, 300, 100, 50, 100);
		fling(v, 50, 100, 300, 100);
		fling(v, 50, 100, 300, 100);
		// The displayed child goes 0, 1, 0, then wraps from the first child to the last, 2.
		assertEquals(2, v.getDisplayedChild());
		assertEquals("next previous previous ", heard.toString());
	}

	private static void fling(View v, float x0, float y0, float x1, float y1) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a new gesture
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 6; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// k runs 0, 0.2, 0.4, 0.6, 0.8, 1 and stays 1 for the up event, so the last move and
			// the up share the end point.
			float k = Math.min(i, 5) / 5f;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, x0 + (x1 - x0) * k, y0 + (y1 - y0) * k, 0));
		}
	}

	private static String words(ViewGroup frame, int panel) {
		StringBuilder sb = new StringBuilder();
		ViewGroup p = (ViewGroup) frame.getChildAt(panel);
		for (int i = 0; i < p.getChildCount(); i++) sb.append(((TextView) p.getChildAt(i)).getText());
		return sb.toString();
	}
}
