/*
 * Drives three parts of the app under Robolectric against the server that AppHost starts:
 * PlayerActivity's private download path, the message that LoadInitRunnable sends, and LyricUtil's
 * lyric loading and search. Before every test, setUp starts the server, takes a fresh Global from
 * AppHost.resetGlobal and reads the package's Config. The player test reaches private members by
 * reflection. It then reads the request back from Robolectric's shadow DownloadManager and waits
 * for the lyric file, which arrives by another path.
 */
package com.elnolia.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.elnolia.core.Config;
import com.elnolia.entity.MusicLyric;
import com.elnolia.entity.REMusicInfo;
import com.elnolia.lyric.LyricUtil;
import com.elnolia.service.PlayListService;
import com.elnolia.thread.LoadInitRunnable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Song download from the player, the init runnable and the lyric search. */
@RunWith(RobolectricTestRunner.class)
public class PublicPartsTest {
	private Context ctx = RuntimeEnvironment.getApplication();
	private Global g;

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
		g = AppHost.resetGlobal();
		new Config(ctx).readConfig(ctx.getPackageName());
	}

	@Test
	public void playerDownloadsSongAndLyric() throws Exception {
		g.playlist = new PlayListService().getList();
		g.gotPlayList = true;
		AppHost.registerSongs();
		PlayerActivity a = Robolectric.buildActivity(PlayerActivity.class).setup().get();
		Field index = PlayerActivity.class.getDeclaredField("currentSongIndex");
		index.setAccessible(true);
		// Index 2 is the third song, so the expected names below are song3.mp3 and song3lrc.lrc.
		index.set(a, 2);
		g.isMuiscOrSong = Global.MuiscOrSong.song;
		Method m = PlayerActivity.class.getDeclaredMethod("startDownload");
		m.setAccessible(true);
		m.invoke(a);
		// startDownload is expected to store its DownloadManager id under DOWNLOAD_ID in the
		// default preferences; -1 is the value when nothing was stored.
		long id = PreferenceManager.getDefaultSharedPreferences(a).getLong("DOWNLOAD_ID", -1);
		DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
		// The shadow DownloadManager keeps each enqueued request, so its URL, destination and
		// title can be checked without any download taking place.
		ShadowDownloadManager.ShadowRequest r = shadowOf(shadowOf(dm).getRequest(id));
		assertEquals(g.serverURL + AppHost.SONGS + "song3.mp3", r.getUri().toString());
		assertEquals(Uri.fromFile(new File(Helper.getPackageFolder(), "song3.mp3")), r.getDestination());
		assertEquals(g.playlist.get(2).getTitleCN(), r.getTitle().toString());
		final File lrc = new File(Helper.getPackageFolder(), "song3lrc.lrc");
		// The shadow DownloadManager downloads nothing, so the lyric comes some other way; the
		// test polls for up to 5 seconds for it to appear.
		assertTrue(AppHost.waitFor(() -> lrc.exists(), 5000));
		// Matching the length of the server's copy under AppHost.DATA shows the whole file was
		// written.
		assertEquals(new File(AppHost.DATA, "Product/app/ExampleGuZheng/lrc/song3lrc.lrc").length(), lrc.length());
	}

	@Test
	public void loadInitSendsOneWithServerAndZeroWithout() throws Exception {
		assertEquals(1, init());
		// Nothing is expected to listen on localhost port 1, so the same runnable should report 0
		// instead of 1.
		g.serverURL = "http://localhost:1/";
		assertEquals(0, init());
	}

	/**
	 * Runs the runnable on the test thread, then idles the main looper so that the messages it
	 * posted reach the handler; only the first message's what is returned, and if no message was
	 * sent, get(0) throws.
	 */
	private int init() {
		final List<Integer> what = new ArrayList<Integer>();
		new LoadInitRunnable(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				what.add(msg.what);
			}
		}, ctx).run();
		shadowOf(Looper.getMainLooper()).idle();
		return what.get(0);
	}

	@Test
	public void searchLyricPicksNearestWideningThenFallsBack() throws Exception {
		File dir = new File(Helper.getPackageFolder(), "lrc/");
		dir.mkdirs();
		// Short One's last tag is at 40 s and long's at 3:00, so a 220 s song is nearest long (40
		// s off), and a 100 s song is nearest Short One (60 s off, against 80 s).
		write(new File(dir, "Short One.lrc"), "[ti:a]\n[00:01.00]x\n[00:20.00]y\n[00:40.00]end\n");
		write(new File(dir, "long.lrc"), "[ti:b]\n[00:01.00]x\n[02:00.00]y\n[03:00.00]end\n");
		List<MusicLyric> lyrics = LyricUtil.loadLyricsByList(dir.getPath() + "/");
		assertEquals("long", search(220000, lyrics).getName());
		// The loaded name has lost both the space and the .lrc extension of the file name.
		assertEquals("ShortOne", search(100000, lyrics).getName());
		assertNull(search(40000, new ArrayList<MusicLyric>()));
		// A folder that does not exist gives an empty list, not an exception.
		assertTrue(LyricUtil.loadLyrics(dir.getPath() + "/missing/").isEmpty());
	}

	private MusicLyric search(int ms, List<MusicLyric> lyrics) {
		REMusicInfo info = new REMusicInfo();
		info.setMusicTime(ms);
		return LyricUtil.searchLyric(info, lyrics);
	}

	private void write(File f, String s) throws Exception {
		FileWriter w = new FileWriter(f);
		w.write(s);
		w.close();
	}
}
