/*
 * Drives LoginActivity under Robolectric against AppHost's local servers on ports 8090 to 8092.
 * The tests check where the activity sends the user, which server it picked, what catalogue it
 * loaded into Global, and the dialog shown when nothing loads. Each run resets Global, builds the
 * activity with a chosen network country and waits up to 20 s of real time for a started activity
 * or an alert dialog. Server fields are pointed at localhost ports 1 to 3, where nothing answers,
 * to force fallback.
 */
package com.elnolia.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.elnolia.service.VersionService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private Global g;
	private Intent next;
	private ActivityController<LoginActivity> ctl;

	@Before
	public void setUp() throws Exception {
		// Starts once per JVM and is shared by every test.
		AppHost.startServer();
		g = AppHost.resetGlobal();
		// VersionService.Service_URL is fixed at first use: fix it on the live primary server.
		new VersionService();
	}

	@After
	public void tearDown() {
		// Tests change the JVM default Locale. Restoring US keeps the next test from choosing
		// another language.
		Locale.setDefault(Locale.US);
	}

	/** Runs the start screen until it opens the player or shows a dialog. */
	private LoginActivity start(String country) throws Exception {
		ActivityController<LoginActivity> c = ctl = Robolectric.buildActivity(LoginActivity.class).create();
		final LoginActivity a = c.get();
		// Set before start(), so the lifecycle steps that follow see this country.
		shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso(country);
		c.start().postCreate(null).resume().visible();
		// waitFor runs the main looper while the loading threads work. Peeking leaves the intent
		// in place for getNextStartedActivity below.
		assertTrue(AppHost.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null
				|| ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
		// Null when a dialog, not an activity, ended the wait.
		next = shadowOf(a).getNextStartedActivity();
		return a;
	}

	private String info(LoginActivity a) {
		return ((TextView) a.findViewById(R.id.tvInfo)).getText().toString();
	}

	@Test
	public void loadsCatalogueAndOpensPlayer() throws Exception {
		LoginActivity a = start("");
		assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("login", next.getStringExtra("model"));
		assertTrue(a.isFinishing());
		// With an empty country and the US locale, the third server on port 8092 answers first.
		assertEquals("Connected to http://localhost:8092/", info(a));
		assertEquals("ExampleGuZheng", g.App);
		assertEquals("en", g.currentLang);
		assertEquals(56, g.playlist.size());
		// Checks that the playlist and the online list are the same object.
		assertSame(g.playlist, g.onlineList);
		assertEquals("High Mountain Flowing Water", g.playlist.get(0).getTitleCN());
		assertEquals("Guqin Piece 5", g.playlist.get(4).getTitleCN());
		// In this catalogue, 54 of the 56 songs and 2 backgrounds are free.
		assertEquals(54, g.freeItemNumber);
		assertEquals(2, g.freeBGNumber);
		assertEquals("ExampleGuZheng", g.AppVerson.getApp());
		assertEquals("1", g.AppVerson.getVersion());
		// The loaded catalogue is also saved as Playlist.json in the app folder.
		assertTrue(Helper.readFileAsString("Playlist.json").length() > 7000);
	}

	@Test
	public void fallsBackFromThirdToPrimaryThenSecond() throws Exception {
		// Nothing answers on port 1, so the activity falls back to the primary server. assertSame
		// then checks that serverURL is that very string.
		g.thirdServer = "http://localhost:1/";
		start("");
		assertSame(g.primaryServer, g.serverURL);
		assertEquals(56, g.playlist.size());

		g = AppHost.resetGlobal();
		g.thirdServer = "http://localhost:1/";
		// serverURL is set too, because it starts equal to the primary server.
		g.primaryServer = g.serverURL = "http://localhost:2/";
		LoginActivity a = start("");
		assertSame(g.secondServer, g.serverURL);
		assertEquals("Connected to http://localhost:8091/", info(a));
		assertEquals(56, g.playlist.size());
	}

	private void noServer() {
		g.primaryServer = g.serverURL = "http://localhost:1/";
		g.secondServer = "http://localhost:2/";
		g.thirdServer = "http://localhost:3/";
	}

	@Test
	public void readsCachedThenBundledListWhenNoServerAnswers() throws Exception {
		noServer();
		start("");
		// With no server answering and no saved Playlist.json, the 3-song bundled list is used,
		// with 1 free song.
		assertEquals(3, g.playlist.size());
		assertEquals("Fishing Boat Song at Dusk", g.playlist.get(2).getTitleCN());
		assertEquals(1, g.freeItemNumber);

		g = AppHost.resetGlobal();
		noServer();
		g.App = "ExampleGuZheng";
		// A saved copy of the full catalogue takes precedence over the bundled list.
		Files.copy(new java.io.File(AppHost.DATA, AppHost.SONGS + "Playlist.json").toPath(),
				new java.io.File(Helper.getPackageFolder() + "Playlist.json").toPath());
		start("");
		assertEquals(56, g.playlist.size());
	}

	@Test
	public void showsErrorWhenThereIsNoList() throws Exception {
		noServer();
		g.App = "ExampleGuZheng";
		// A saved file that is not JSON leaves no list, so an Error dialog appears and no activity
		// starts.
		Helper.writeStringAsFile("<html>Service unavailable</html>", "Playlist.json");
		LoginActivity a = start("");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error", shadowOf(d).getTitle().toString());
		assertEquals(a.getString(R.string.text_loadplaylistfailed), shadowOf(d).getMessage().toString());
		assertNull(next);
		assertFalse(a.isFinishing());
		// leaving the screen and coming back loads again, and its failure shows again
		ctl.pause().stop().restart().start().resume();
		// Waits for a new dialog object, not the one already checked.
		assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != d, 20000));
		// After the looper runs, the negative button finishes the activity.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void offlineKeepsOnlyDownloadedSongsAsFree() throws Exception {
		g.App = "ExampleGuZheng";
		// A file named song2.mp3 in the app folder counts as a downloaded song.
		Helper.writeStringAsFile("mp3", "song2.mp3");
		// No active network puts the activity on its offline path.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start("");
		// the stand-in catalogue names each of its 4 files 14 times
		assertEquals(14, g.playlist.size());
		for (com.elnolia.core.Song s : g.playlist) assertEquals("song2.mp3", s.getFileName());
		assertEquals(14, g.freeItemNumber);
		assertNotNull(next);
	}

	@Test
	public void choosesLanguageAndStartServer() throws Exception {
		// Country sg gives English and starts from the primary server.
		start("sg");
		assertEquals("en", g.currentLang);
		assertSame(g.primaryServer, g.serverURL);

		g = AppHost.resetGlobal();
		Locale.setDefault(Locale.UK);
		start("");
		assertEquals("en", g.currentLang);
		// The UK locale starts from the third server instead.
		assertSame(g.thirdServer, g.serverURL);

		g = AppHost.resetGlobal();
		Locale.setDefault(Locale.TAIWAN);
		start("");
		// The Taiwan locale gives zh_TR and Chinese titles.
		assertEquals("zh_TR", g.currentLang);
		assertEquals("高山流水", g.playlist.get(0).getTitleCN());
		assertSame(g.primaryServer, g.serverURL);

		g = AppHost.resetGlobal();
		Locale.setDefault(Locale.FRANCE);
		start("");
		// The France locale gives zh_CN.
		assertEquals("zh_CN", g.currentLang);
	}
}
