/*
 * Robolectric tests for PlayListActivity and for the storage permission flow in PlayerActivity.
 * Picking a row returns result code 100 to the player, which then plays that row. The list toggle
 * switches between online and local songs. The adapter colours rows by free limit and current
 * song, and places ads at fixed rows. Denying WRITE_EXTERNAL_STORAGE leads through dialogs to the
 * app's settings page. player() logs in against the AppHost server and builds the player from
 * LoginActivity's next intent. answer() hands the player a permission result shaped like the
 * system's.
 */
package com.elnolia.main;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnolia.core.Song;
import com.elnolia.entity.AndroidPermission;
import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PlayListTest {
	/**
	 * This is the title view id of the support AlertDialog, used to read dialog titles.
	 */
	static final int TITLE = android.support.v7.appcompat.R.id.alertTitle;
	static final String WES = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	Global g;

	@Before
	public void setUp() throws Exception {
		// Each test gets a freshly reset Global.
		g = AppHost.resetGlobal();
	}

	private PlayerActivity player() throws Exception {
		AppHost.startServer();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(AppHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 20000));
		AppHost.registerSongs();
		return Robolectric.buildActivity(PlayerActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	private PlayListActivity list(PlayerActivity p) {
		p.findViewById(R.id.btnPlaylist).performClick();
		// The list is built from the intent the player started for a result, because Robolectric
		// only records that start.
		return Robolectric.buildActivity(PlayListActivity.class, shadowOf(p).peekNextStartedActivityForResult().intent).setup().get();
	}

	private void pick(PlayerActivity p, PlayListActivity l, int row) throws Exception {
		// A null view is enough for the list's click handler. The list must set result 100, which
		// is then delivered to the player with the list's result intent.
		l.getListView().performItemClick(null, row, row);
		assertEquals(100, shadowOf(l).getResultCode());
		shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, 100, shadowOf(l).getResultIntent());
		// After 300 ms of playback, the player must be PLAYING the picked row, with its title
		// shown.
		AppHost.play(300);
		assertEquals(row, g.CurrentSongIndex);
		assertEquals(Global.PlayerStates.PLAYING, p.playerStates);
		assertEquals(g.playlist.get(row).getTitleCN(), text(p.findViewById(R.id.songTitle)));
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void pickSecondSongFromServerList() throws Exception {
		PlayerActivity p = player();
		assertTrue(g.playlist.size() >= 3);
		p.playSong(0);
		AppHost.play(300);
		PlayListActivity l = list(p);
		ViewGroup row = (ViewGroup) l.getListView().getChildAt(1);
		// Row numbers are shown one-based, so row 1 reads "2".
		assertEquals("2", text(row.findViewById(R.id.songNumTextView)));
		assertEquals(g.playlist.get(1).getTitleCN(), text(row.findViewById(R.id.songTitle)));
		pick(p, l, 1);
		// The test songs hold 4 bytes per millisecond, so the duration is the file length divided
		// by 4.
		assertEquals(new java.io.File(AppHost.DATA, AppHost.SONGS + "song2.mp3").length() / 4, p.totalDuration);
		l = list(p);
		l.findViewById(R.id.btnPlayer).performClick();
		assertTrue(l.isFinishing());
	}

	@Test
	public void grantedLocalSongsPlayFromTheirPaths() throws Exception {
		for (int i = 0; i < 2; i++) {
			// Two audio rows of 700 KB each are put into the media store before the player starts,
			// to serve as local songs.
			ContentValues v = new ContentValues();
			v.put(MediaStore.Audio.Media.SIZE, 700 * 1024);
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
		}
		PlayerActivity p = player();
		File saved = new File(Helper.getPackageFolder(), "Playlist.json");
		// Deleting the saved playlist forces the grant below to write it again. The rewritten file
		// must then match the served Playlist.json byte for byte.
		assertTrue(saved.delete());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WES);
		// A result of 0 is PERMISSION_GRANTED, which makes the player load the two local songs and
		// start caching.
		answer(p, 0);
		assertEquals(2, g.LocalPlaylist.size());
		assertArrayEquals(Files.readAllBytes(new File(AppHost.DATA, AppHost.SONGS + "Playlist.json").toPath()), Files.readAllBytes(saved.toPath()));
		assertTrue(p.isCachingMp3);
		PlayListActivity l = list(p);
		TextView toggle = l.findViewById(R.id.btnPlaylist);
		// The toggle reads "Local songs" after the first click. The second click goes back online,
		// with playlist the same object as onlineList. The third click returns to local.
		toggle.performClick();
		assertEquals("Local songs", text(toggle));
		toggle.performClick();
		assertEquals("Online songs", text(toggle));
		assertSame(g.onlineList, g.playlist);
		toggle.performClick();
		// Registering 4321 ms for local song 1 lets the pick below show that duration, taken from
		// its path.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(g.LocalPlaylist.get(1).getFileName()), new ShadowMediaPlayer.MediaInfo(4321, 0));
		pick(p, l, 1);
		assertEquals(4321, p.totalDuration);
	}

	@Test
	public void toggleRefusedWhenNoLocalSongs() throws Exception {
		PlayerActivity p = player();
		TextView toggle = list(p).findViewById(R.id.btnPlaylist);
		toggle.performClick();
		// With no local songs, the toggle only toasts. The label stays "Playlist" and the player
		// stays online.
		assertEquals("No music found on this device", ShadowToast.getTextOfLatestToast());
		assertEquals("Playlist", text(toggle));
		assertFalse(g.isPlayFromLocal);
	}

	@Test
	public void greyPastFreeCurrentRedAdsAt79And157() throws Exception {
		// With 160 songs, 2 free and song 3 current, row 3 is red, row 2 is grey because it is
		// past the free limit, and row 1 is black.
		for (int i = 0; i < 160; i++) g.playlist.add(new Song(false));
		g.freeItemNumber = 2;
		g.CurrentSongIndex = 3;
		PlayListActivity l = Robolectric.buildActivity(PlayListActivity.class).setup().get();
		ListView lv = l.getListView();
		PlayListAdapter a = (PlayListAdapter) lv.getAdapter();
		TextView v = a.getView(3, null, lv).findViewById(R.id.songTitle);
		assertEquals(Color.RED, v.getCurrentTextColor());
		// The same row view is passed back as convertView, so each colour must be set again, not
		// left over from the row before.
		a.getView(2, (View) v.getParent(), lv);
		assertEquals(Color.GRAY, v.getCurrentTextColor());
		a.getView(1, (View) v.getParent(), lv);
		assertEquals(Color.BLACK, v.getCurrentTextColor());
		// Rows 78 and 156 are zero-based, rows 79 and 157 as shown. Each must hold a
		// NativeExpressAdView.
		for (int row : new int[]{78, 156}) {
			ViewGroup ad = a.getView(row, null, lv).findViewById(R.id.llAds);
			assertTrue(ad.getChildAt(0) instanceof NativeExpressAdView);
		}
	}

	private void answer(PlayerActivity p, int result) {
		// Takes the player's permission request, checks that it asks for storage write first, and
		// replies as RESULT_OK. A result of 0 grants the permission and -1 denies it.
		Intent asked = shadowOf(p).getNextStartedActivity();
		assertEquals(WES, asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
		shadowOf(p).receiveResult(asked, -1, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{WES})
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
	}

	private static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Idling runs whatever the button handler posted, such as a new request or a new dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AlertDialog deny(PlayerActivity p, boolean rationale) {
		// The rationale flag decides which dialog a denial brings up. True gives "Permission
		// denied", false gives "Unable to access storage".
		shadowOf(p.getPackageManager()).setShouldShowRequestPermissionRationale(WES, rationale);
		answer(p, -1);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	@Test
	public void deniedOnceAsksToConfirmOrRetry() throws Exception {
		PlayerActivity p = player();
		AlertDialog d = deny(p, true);
		assertEquals("Permission denied", text(d.findViewById(TITLE)));
		assertEquals(p.getString(R.string.sdcardpermission), text(d.findViewById(android.R.id.message)));
		assertEquals("Retry", d.getButton(BUTTON_NEGATIVE).getText());
		// Retry sends a new request, so a second denial shows the dialog again.
		click(d, BUTTON_NEGATIVE);
		d = deny(p, true);
		assertEquals("I'm sure", d.getButton(BUTTON_POSITIVE).getText());
		click(d, BUTTON_POSITIVE);
		assertTrue(p.accesSDCardDenied);
	}

	@Test
	public void writeSettingsIsAskedOnItsSettingsPageAndCheckedThere() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final boolean[] confirmed = {false};
		PermissionHelper.PermissionAffirmativeCallback cb = new PermissionHelper.PermissionAffirmativeCallback() {
			public void onPermissionConfirmed() { confirmed[0] = true; }
			public void onPermissionDenied() {}
		};
		ShadowAppOpsManager ops = shadowOf((AppOpsManager) a.getSystemService(Context.APP_OPS_SERVICE));
		// WRITE_SETTINGS is judged by its app op. While the op is ignored, the helper opens the
		// settings page and does not confirm.
		ops.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), a.getPackageName(), AppOpsManager.MODE_IGNORED);
		new PermissionHelper(AndroidPermission.WRITE_SETTINGS, a, cb);
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		assertFalse(confirmed[0]);
		// Once the op is allowed, a new helper confirms at once.
		ops.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), a.getPackageName(), AppOpsManager.MODE_ALLOWED);
		new PermissionHelper(AndroidPermission.WRITE_SETTINGS, a, cb);
		assertTrue(confirmed[0]);
	}

	@Test
	public void dontAskAgainLeadsToSettings() throws Exception {
		PlayerActivity p = player();
		for (int i = 0; i < 2; i++) {
			// The first pass denies without a rationale. The second pass uses a new player built
			// from the same intent, which must show the same dialog with no new denial answered.
			AlertDialog d = i == 0 ? deny(p, false) : (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("Unable to access storage", text(d.findViewById(TITLE)));
			assertEquals(p.getString(R.string.deniedsdcard), text(d.findViewById(android.R.id.message)));
			click(d, BUTTON_POSITIVE);
			assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(p).getNextStartedActivity().getAction());
			if (i == 0) p = Robolectric.buildActivity(PlayerActivity.class, p.getIntent()).setup().get();
		}
	}
}
