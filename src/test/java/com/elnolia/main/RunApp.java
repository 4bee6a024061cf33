/*
 * Runs the app for watching, not for asserting. It silences stdout and stderr, then polls the
 * launcher activity's info text until that activity starts another one or 20 seconds pass. If an
 * activity was started, it registers the songs, builds PlayerActivity from that intent, and
 * creates LyricDesktopService when a started service is queued. It then steps time 400 times,
 * printing the player's labels and highlighted lyric each time they change.
 */
package com.elnolia.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

/**
 * Starts the program: the stand-in server, then the manifest's launcher activity under
 * Robolectric, printing what each screen shows as it changes. Run with mvn test -Dtest=RunApp.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
	/**
	 * The last line printed; show prints again only when its new line differs from this one.
	 */
	private String shown = "";
	/** The console; Robolectric's own chatter and stack traces are dropped. */
	private final PrintStream console = System.out;

	@Test
	public void run() throws Exception {
		// The stream discards every byte; console captured the original System.out when the object
		// was built, so only show's output still reaches the screen.
		PrintStream quiet = new PrintStream(new OutputStream() {
			public void write(int b) {
			}
		});
		System.setOut(quiet);
		System.setErr(quiet);
		AppHost.startServer();
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Intent launch = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		final Activity login = Robolectric.buildActivity(launcher, launch).setup().get();
		show(login, R.id.tvInfo);
		// Because of the ||, show runs only on polls where no activity has been started yet; it
		// always returns false, so the wait ends only on a started activity or after 20 s.
		AppHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || show(login, R.id.tvInfo), 20000);
		Intent next = shadowOf(login).getNextStartedActivity();
		// When no activity was started, login never got past its info screen, and nothing else
		// runs.
		if (next == null) return;
		AppHost.registerSongs();
		Activity player = Robolectric.buildActivity(PlayerActivity.class, next).setup().get();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// startCommand gets no flags and start id 1.
		if (service != null) Robolectric.buildService(LyricDesktopService.class, service).create().startCommand(0, 1);
		// Each of the 400 rounds calls AppHost.play(100), waits 20 ms of real time and reprints
		// the player's labels if they changed.
		for (int i = 0; i < 400; i++) {
			AppHost.play(100);
			Thread.sleep(20);
			show(player, R.id.statusText, R.id.songTitle, R.id.songCurrentDurationLabel, R.id.songTotalDurationLabel);
		}
	}

	/** Prints the screen's texts and the highlighted lyric line when they changed. */
	private boolean show(Activity activity, int... ids) {
		StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName()).append(':');
		for (int id : ids) {
			sb.append(" [").append(((TextView) activity.findViewById(id)).getText()).append(']');
		}
		View lyric = activity.findViewById(R.id.play_small_lyric);
		// The view is drawn only once it has been laid out; a width of zero would make
		// createBitmap throw.
		if (lyric != null && lyric.getWidth() > 0) {
			Canvas canvas = new Canvas(Bitmap.createBitmap(lyric.getWidth(), lyric.getHeight(), Bitmap.Config.ARGB_8888));
			lyric.draw(canvas);
			ShadowCanvas c = shadowOf(canvas);
			// ShadowCanvas records each drawText call, and the text drawn with paint color
			// 0xFFFFCC00 is taken as the highlighted line.
			for (int i = 0; i < c.getTextHistoryCount(); i++) {
				if (c.getDrawnTextEvent(i).paint.getColor() == 0xFFFFCC00) sb.append(" lyric: ").append(c.getDrawnTextEvent(i).text);
			}
		}
		if (!sb.toString().equals(shown)) {
			shown = sb.toString();
			console.println(shown);
		}
		// Always false, so that when show is used as a waitFor condition, printing never ends the
		// wait.
		return false;
	}
}
