/*
 * Robolectric tests of Playlist, each against a fresh Global with App set to ExampleGuZheng. One
 * test covers reading the catalogue from the app folder, from the local server started by AppHost
 * and from the bundled raw text, including BOM and plain encodings. The other covers the size
 * cut-off for songs found in MediaStore.
 */
package com.elnolia.core;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.provider.MediaStore;

import com.elnolia.main.AppHost;
import com.elnolia.main.Global;
import com.elnolia.main.Helper;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
	Global g;
	Playlist playlist;

	@Before
	public void setUp() throws Exception {
		// A new Global for each test, so state from one test cannot leak into the next.
		g = AppHost.resetGlobal();
		g.App = "ExampleGuZheng";
		playlist = new Playlist(RuntimeEnvironment.getApplication());
	}

	@Test
	public void readsPlaylistFromFileServerAndRaw() throws Exception {
		AppHost.startServer();
		// Reads the catalogue file that the local server serves, then uses it to seed the app
		// folder.
		String json = new String(Files.readAllBytes(new File(AppHost.DATA, AppHost.SONGS + "Playlist.json").toPath()), "UTF-8");
		Helper.writeStringAsFile(json, "Playlist.json");
		List<Song> a = playlist.getPlayListFromFile(), b = playlist.getPlayList();
		assertEquals(56, a.size());
		assertEquals(56, b.size());
		assertEquals("High Mountain Flowing Water", a.get(0).getTitleCN());
		// With the local copy deleted, getPlayList_old must fetch the list itself and write
		// Playlist.json, which the length check two lines below reads.
		new File(Helper.getPackageFolder(), "Playlist.json").delete();
		List<Song> c = playlist.getPlayList_old();
		assertEquals(56, c.size());
		assertEquals(56, new JSONArray(Helper.readFileAsString("Playlist.json")).length());
		Helper.writeStringAsFile("\uFEFF" + json, "bom.json");
		// The BOM is stripped and newlines removed, so the BOM file and the plain file must give
		// the same text.
		assertEquals(json.replace("\n", ""), playlist.loadPlayList(Helper.getPackageFolder() + "bom.json"));
		Helper.writeStringAsFile(json, "plain.json");
		assertEquals(json.replace("\n", ""), playlist.loadPlayList(Helper.getPackageFolder() + "plain.json"));
		JSONArray raw = new JSONArray(Playlist.readTxt(RuntimeEnvironment.getApplication()));
		// The bundled raw list holds 3 songs, not the 56 the server offers.
		assertEquals(3, raw.length());
		assertEquals("High Mountain Flowing Water", Song.fromJson(raw.getJSONObject(0)).getTitleCN());
	}

	@Test
	public void localSongsOnlyOver600KB() {
		// Exactly 614400 bytes is excluded and one byte more is included, so only songs strictly
		// larger than 600 KB are kept.
		int[] sizes = {600 * 1024, 600 * 1024 + 1};
		for (int i = 0; i < 2; i++) {
			ContentValues v = new ContentValues();
			v.put(MediaStore.Audio.Media.DISPLAY_NAME, "s" + i + ".mp3");
			v.put(MediaStore.Audio.Media.SIZE, sizes[i]);
			v.put(MediaStore.Audio.Media.DURATION, 5000);
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
		}
		List<Song> local = playlist.syncLocalSongList();
		assertEquals(1, local.size());
		// The title is taken from the display name without its .mp3 extension.
		assertEquals("s1", local.get(0).getTitleCN());
		assertEquals(5000, local.get(0).getDuration());
	}
}
