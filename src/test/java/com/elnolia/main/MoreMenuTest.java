/*
 * Robolectric tests of PlayerActivity's "more" popup menu and of FileCutActivity. They cover the
 * ringtone entry, which opens the cutter only once the current song's file is cached, and the
 * cutter writing a time span of bytes into the ringtones folder. They also cover the save-photo
 * entry, which depends on how long ago the first run was, together with the background rotation
 * whose shown image it saves, and the three entries that send VIEW intents. player() writes
 * firstRunDate before each build and reuses the login's intent within a test. menu() opens the
 * popup and returns its content view, whose children are the entries by position.
 */
package com.elnolia.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.elnolia.entity.REMusicInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest {
	/**
	 * One day in milliseconds, used to age the first-run date.
	 */
	private static final long DAY = 86400000L;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Holds the login's intent to the player, so only the first player() call in a test logs in
	 * and registers songs.
	 */
	private Intent toPlayer;

	@Before
	public void setUp() throws Exception {
		AppHost.resetGlobal();
		AppHost.startServer();
		// Storage write permission is granted up front, so saving ringtones and photos goes ahead
		// without a prompt.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** The player as LoginActivity opens it, first run the given time ago. */
	private PlayerActivity player(long age) throws Exception {
		// Storing now minus age makes the app look first run that long ago. The preference is
		// rewritten before every build, even when the login is reused.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("firstRunDate", System.currentTimeMillis() - age).commit();
		if (toPlayer == null) {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			assertTrue(AppHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 20000));
			toPlayer = shadowOf(login).getNextStartedActivity();
			AppHost.registerSongs();
		}
		return Robolectric.buildActivity(PlayerActivity.class, toPlayer).setup().get();
	}

	private ViewGroup menu(PlayerActivity p) {
		p.findViewById(R.id.btnShowMoreSpinner).performClick();
		return (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
	}

	private File song4() throws Exception {
		// Puts the served song4 into the package folder as the player's cache would, and returns
		// it. Files.copy throws if the file already exists, so the cached copy must be gone first.
		File f = new File(Helper.getPackageFolder() + "song4.mp3");
		Files.copy(new File(AppHost.DATA, AppHost.SONGS + "song4.mp3").toPath(), f.toPath());
		return f;
	}

	private FileCutActivity cutter() throws Exception {
		REMusicInfo info = new REMusicInfo();
		info.setMusicName("s4");
		info.setMusicPath(song4().getPath());
		// The duration, 12068 ms, is the one PlayerActivity passes for song4, and the cutter sizes
		// spans by it.
		info.setMusicTime(12068);
		return Robolectric.buildActivity(FileCutActivity.class, new Intent().putExtra("musicInfo", (android.os.Parcelable) info)).setup().get();
	}

	private String save(FileCutActivity c, int start, int end) {
		((SeekBar) c.findViewById(R.id.cut_start)).setProgress(start);
		((SeekBar) c.findViewById(R.id.cut_end)).setProgress(end);
		// The bars hold whole seconds. The toast shown on save is the outcome the tests check.
		c.findViewById(R.id.cut_save).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void createRingtoneOpensCutterWithCachedSongAndPauses() throws Exception {
		PlayerActivity p = player(0);
		AppHost.play(300);
		// The first song must finish caching before song index 3 is played, so the two downloads
		// do not overlap.
		assertTrue(AppHost.waitFor(() -> !p.isCachingMp3, 10000));
		p.playSong(3);
		AppHost.play(300);
		File f = new File(Helper.getPackageFolder() + "song4.mp3");
		assertTrue(AppHost.waitFor(f::exists, 10000));
		// With the cached file deleted, the ringtone entry only toasts "please wait" and starts
		// nothing.
		assertTrue(f.delete());
		menu(p).getChildAt(0).performClick();
		assertEquals(app.getString(R.string.pleasewaitforfewseconds), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(p).getNextStartedActivity());

		// Restoring the file makes the same entry open the cutter with the cached path and
		// duration, and the player must then be paused.
		song4();
		menu(p).getChildAt(0).performClick();
		Intent cut = shadowOf(p).getNextStartedActivity();
		assertEquals(FileCutActivity.class.getName(), cut.getComponent().getClassName());
		REMusicInfo info = cut.getParcelableExtra("musicInfo");
		assertEquals(f.getPath(), info.getMusicPath());
		assertEquals(12068, info.getMusicTime());
		assertFalse(p.isPlaying);
	}

	@Test
	public void cutterSavesSpanSizedByTimeAsRingtone() throws Exception {
		FileCutActivity c = cutter();
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
		// File names join the music name with the start and end seconds, for example s4_2-4.mp3.
		File a = new File(dir, "s4_2-4.mp3"), b = new File(dir, "s4_1-9.mp3");
		assertEquals(app.getString(R.string.cut_saved, a.getAbsolutePath()), save(c, 2, 4));
		save(c, 1, 9);
		// 48274 bytes for 12068 ms: 4 bytes a millisecond
		assertEquals(8000, a.length());
		assertEquals(32001, b.length());
		// The saved file is handed to the media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(b.getAbsolutePath()));
	}

	@Test
	public void cutterRefusesEmptySpan() throws Exception {
		// When start equals end, the cutter refuses with a toast and the ringtones folder stays
		// empty.
		assertEquals(app.getString(R.string.cut_endNotAfterStart), save(cutter(), 5, 5));
		assertEquals(0, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).list().length);
	}

	/** The theme "bg1|bg2|bg3" changes in turn through its last entry, a start on that entry shows it, and save photo saves the one shown. */
	@Test
	public void savePhotoSavesShownBackgroundUnderItsThemeName() throws Exception {
		// Two days and a minute makes the save-photo entry appear. The test waits until the second
		// background view is showing.
		PlayerActivity p = player(2 * DAY + 60000);
		ImageView v = p.findViewById(R.id.backgroundImageView2);
		assertTrue(AppHost.waitFor(() -> v.getVisibility() == View.VISIBLE, 10000));
		Global.getInstance().BGIndex = 0;
		// Starting from index 0, the entries shown run 0, 1, 2, then wrap to 0.
		for (int entry : new int[]{0, 1, 2, 0}) assertEquals(entry, change(p));
		Global.getInstance().BGIndex = 2; // as a random start on the last entry
		assertEquals(2, change(p));
		// Entry 4 is save photo. The DCIM folder must then hold only bg3.jpg, the name of the
		// entry shown last.
		menu(p).getChildAt(4).performClick();
		assertEquals(app.getString(R.string.SavedPhotoSuccessfully), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(new String[]{"bg3.jpg"}, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).list());
	}

	/** Changes the background as the player's timer does; returns the theme entry then shown, told by its colour. */
	private int change(PlayerActivity p) throws Exception {
		ImageView first = p.findViewById(R.id.backgroundImageView);
		// The two background views take turns. The test notes which one is visible, changes the
		// background, and waits until visibility flips.
		boolean was = first.getVisibility() == View.VISIBLE;
		p.changeBGImage();
		assertTrue(AppHost.waitFor(() -> was != (first.getVisibility() == View.VISIBLE), 10000));
		// The newly shown view is the second one if the first was visible before, and the first
		// otherwise.
		ImageView v = was ? p.findViewById(R.id.backgroundImageView2) : first;
		// The pixel at (99,99) is compared with the same pixel of bg1 to bg3. The result is the
		// index that matches, or -1 when none does.
		int pixel = ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(99, 99);
		for (int i = 0; i < 3; i++) {
			if (BitmapFactory.decodeFile(new File(AppHost.DATA, "playerbgimages/bg" + (i + 1) + ".jpg").getPath()).getPixel(99, 99) == pixel) return i;
		}
		return -1;
	}

	@Test
	public void savePhotoEntryOnlyAfterMoreThanOneDay() throws Exception {
		// Counting entries, one day plus a minute gives 4 and two days plus a minute gives 5, the
		// extra one being save photo.
		assertEquals(4, menu(player(DAY + 60000)).getChildCount());
		assertEquals(5, menu(player(2 * DAY + 60000)).getChildCount());
	}

	@Test
	public void reviewStoresFlagAndMarketAndWebsiteItemsSendViews() throws Exception {
		PlayerActivity p = player(0);
		// Entries 1 to 3, in order, should view a market search, this app's market page and the
		// server URL.
		String[] uris = {"market://search?q=Example Music", "market://details?id=" + app.getPackageName(), Global.getInstance().serverURL};
		Helper prefs = new Helper(p, p);
		String flag = "review" + Global.getInstance().packageName;
		// The review flag is stored under "review" plus the package name. It reads 0 before the
		// clicks and must read 1 after them.
		assertEquals(0, prefs.loadIntData(flag));
		for (int i = 1; i <= 3; i++) {
			menu(p).getChildAt(i).performClick();
			Intent view = shadowOf(p).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(uris[i - 1], view.getDataString());
		}
		assertEquals(1, prefs.loadIntData(flag));
	}
}
