package com.elnolia.main;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.ContentServer;

/**
 * The host's part under Robolectric: the stand-in content server, the served songs' lengths for
 * Robolectric's MediaPlayer, and the main looper.
 */
public class AppHost {
	public static final File DATA = new File("stubs/server-data");
	public static final String SONGS = "Product/app/ExampleGuZheng/mp3/";
	private static boolean serving;

	/** Starts the stand-in server on localhost 8090, 8091 and 8092 once for this JVM. */
	public static void startServer() throws IOException {
		if (serving) return;
		try {
			ContentServer.start(DATA);
		} catch (BindException e) {
			// already serving from another sandbox of this JVM
		}
		serving = true;
	}

	/** Fresh app state: a new Global, as a new process would have. */
	public static Global resetGlobal() throws Exception {
		java.lang.reflect.Field f = Global.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		return Global.getInstance();
	}

	/**
	 * Tells Robolectric's MediaPlayer the length of each served song, at every server address and
	 * in the app's folder. The served songs are 32 kbit/s MP3, so 4 bytes make a millisecond.
	 */
	public static void registerSongs() {
		Global g = Global.getInstance();
		for (File f : new File(DATA, SONGS).listFiles()) {
			if (!f.getName().endsWith(".mp3")) continue;
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo((int) (f.length() / 4), 200);
			for (String base : new String[]{g.primaryServer, g.secondServer, g.thirdServer}) {
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + SONGS + f.getName()), info);
			}
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Helper.getPackageFolder() + f.getName()), info);
		}
	}

	/** Runs the main looper, letting background threads work, until the condition holds. */
	public static boolean waitFor(Callable<Boolean> condition, long realMillis) throws Exception {
		long end = System.currentTimeMillis() + realMillis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return true;
			Thread.sleep(10);
		}
		return false;
	}

	/** Moves the main looper's clock on, in small steps so that posted work runs in order. */
	public static void play(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Thread.sleep(1);
		}
	}
}
