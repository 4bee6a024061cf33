/*
 * Keeps two song lists: one filled from a JSON playlist read through Helper under the name
 * Playlist.json, which can first be downloaded from a server, and one built from the device's
 * MediaStore audio entries. A single shared instance is handed out by getInstance.
 * getPlayListFromFile, getPlayList_old and syncLocalSongList clear their list before refilling it.
 * Playlist songs are built through Song's JSON constructors or fromJson, which decrypt titles,
 * while local songs are built field by field from cursor columns. Most getters return copies of
 * the held lists, but getPlayListFromFile returns the held list itself.
 */
package com.elnolia.core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.elnolia.main.Global;
import com.elnolia.main.Helper;
import com.elnolia.main.R;
import com.elnolia.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Playlist {
	/**
	 * Size threshold in bytes, 600 × 1024 = 614400; syncLocalSongList drops MediaStore entries at
	 * or below it.
	 */
	private final static int MIN_FILE_SIZE = 600 * 1024;
	/**
	 * Guards creation of the shared instance in getInstance.
	 */
	private final static ReentrantLock reentrantLock = new ReentrantLock();
	private static Playlist instance = null;
	private final String PlaylistFileName = "Playlist.json";
	/**
	 * Songs parsed from the JSON playlist; addSong, delSong and clear also change it directly.
	 */
	private final ArrayList<Song> songListInServer = new ArrayList<Song>();
	/**
	 * Songs from the last syncLocalSongList call; handed out only as copies.
	 */
	private final ArrayList<Song> songListLocal = new ArrayList<Song>();
	private Context mContext = null;

	public Playlist(Context context) {
		mContext = context;
	}

	/**
	 * Locking makes concurrent first calls create a single instance; the Context from the first
	 * call is kept and later contexts are ignored.
	 */
	public static Playlist getInstance(Context context) {
		reentrantLock.lock();
		if (instance == null) {
			instance = new Playlist(context);
		}
		reentrantLock.unlock();
		return instance;
	}

	/**
	 * Reads the raw playlist resource and joins its lines without separators; returns null if
	 * reading fails.
	 */
	public static String readTxt(Context context){
		InputStream inputStream = context.getResources().openRawResource(R.raw.playlist);
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder content = new StringBuilder();
		try {  
	        String line = reader.readLine();
	        while (line != null) {  
	            content.append(line);  
	            line = reader.readLine();
	        }   
	        reader.close();
	    } 
	    catch (Exception e) {  
	        Log.e("Stubs", "Unable to read stub data from file", e);
            return null;
		}  
		return content.toString();
	}
	public ArrayList<Song> getServerSongList() {
		// Returns a copy, so edits to the returned list do not reach the held list, though the
		// Song objects are shared.
		return new ArrayList<Song>(songListInServer);
	}

	public void addSong(Song song) {
		this.songListInServer.add(song);
	}

	public void delSong(Song song) {
		this.songListInServer.remove(song);
	}

	public void clear() {
		this.songListInServer.clear();
	}

	public ArrayList<Song> syncLocalSongList() {
		// Cleared first so repeated syncs do not pile up duplicates.
		songListLocal.clear();

		ContentResolver contentResolver = mContext.getContentResolver();
		// Queries every column of all external audio entries; a null cursor or an empty result
		// leaves the list empty.
		Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				long fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
				// skip small audio files such as ringtones and notification sounds
				if (fileSize > MIN_FILE_SIZE) {

					// Built with isServer false so setTitle stores the raw title without splitting
					// on '|'.
					Song song = new Song(false);
					song.setId(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
					song.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
					// DISPLAY_NAME may be null, in which case titleCN stays unset and titleEN
					// copies that null; otherwise, for example, 'track.mp3' becomes 'track'.
					if (cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)) != null)
						song.setTitleCN(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)).replace(".mp3", ""));
					song.setTitleEN(song.getTitleCN());
					song.setFileName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)));
					song.setPlayer(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
					song.setFileLocation(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
					song.setFileSize(fileSize);
					song.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));

					songListLocal.add(song);
				}
			} while (cursor.moveToNext());
		}
		// Closed outside the loop so an empty cursor is closed too.
		if (cursor != null)
			cursor.close();

		return getLocalSongList();
	}

	private ArrayList<Song> getLocalSongList() {
		return new ArrayList<Song>(songListLocal);
	}

	public ArrayList<Song> getPlayListFromFile() {
		songListInServer.clear();
		String playlist = Helper.readFileAsString("Playlist.json");

		// Content shorter than 10 characters counts as no playlist and yields the emptied list.
		if (playlist == null || playlist.length() < 10) {
			return songListInServer;
		}

		// Parsing stops at the first bad entry or failed title decryption; songs added before it
		// are kept.
		try {
			JSONArray jRep = new JSONArray(playlist);
			int size = jRep.length();
			for (int i = 0; i < size; i++) {
				JSONObject jObj = (JSONObject) jRep.get(i);
				songListInServer.add(Song.fromJson(jObj));
			}
		}
		catch (Exception e) {
			Log.e("Playlist.java", "Parsing playlist.json error", e);
			e.printStackTrace();
		}

		// Returns the held list itself, unlike getServerSongList, so later calls that clear or
		// refill it change what the caller sees.
		return songListInServer;
	}
	/**
	 * Builds a fresh list on each call and leaves songListInServer unchanged.
	 */
	public List<Song> getPlayList() {
		List<Song> list = new ArrayList<Song>();
		String dataStr = Helper.readFileAsString("Playlist.json");
		try {
			if (dataStr == null || dataStr.equals(""))
				return list;
			JSONArray jsonArray = new JSONArray(dataStr);
			if (jsonArray == null)
				return list;
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// This constructor catches its own errors, so an entry whose title cannot be
				// decrypted is still added with the fields set before the failure.
				Song entity = new Song(jsonObject, true);
				list.add(entity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Works like getPlayListFromFile, but when the stored text is empty it downloads the playlist
	 * first, and it returns a copy.
	 */
	public ArrayList<Song> getPlayList_old() {
		songListInServer.clear();
		String playlist = Helper.readFileAsString("Playlist.json");

		if (playlist.length() == 0) {
			playlist = loadPlaylistFromServer_old();
		}

		try {
			JSONArray jRep = new JSONArray(playlist);
			int size = jRep.length();
			for (int i = 0; i < size; i++) {
				JSONObject jObj = (JSONObject) jRep.get(i);
				songListInServer.add(Song.fromJson(jObj));
			}
		}
		catch (Exception e) {
			Log.e("Playlist.java", "Parsing playlist.json error", e);
			e.printStackTrace();
		}

		return getServerSongList();
	}

	/**
	 * Downloads the playlist, saves it under the same name the readers load, and returns its text;
	 * it returns an empty string when the response is not 200 or reading fails, and then leaves
	 * the stored file untouched.
	 */
	public String loadPlaylistFromServer_old() {
		StringBuilder content = new StringBuilder();
		String contentString = "";
		HttpURLConnection con = null;
		try {
			// Built as serverURL + 'Product/app/' + App + '/mp3/Playlist.json', so with App 'x'
			// the path ends in 'Product/app/x/mp3/Playlist.json'.
			String url = Global.getInstance().serverURL + "Product" + "/app/" + Global.getInstance().App + "/mp3/" + PlaylistFileName;
			URL u = new URL(url);
			con = (HttpURLConnection) u.openConnection();
			con.connect();
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
				String line = bufferedReader.readLine();
				while (line != null) {
					// Lines are trimmed and joined without separators.
					content.append(line.trim());
					line = bufferedReader.readLine();
				}
				bufferedReader.close();
				contentString = content.toString();
				// remove BOM char if the file is save as UTF-8 with BOM
				if (contentString != null && contentString.startsWith("\uFEFF")) {
					contentString = contentString.substring(1);
				}
				Helper.writeStringAsFile(contentString, PlaylistFileName);
			}
		}
		catch (MalformedURLException e) {
            Log.e("Playlist", "Unable to get playlist from the server", e);
		} catch (IOException e) {
			e.printStackTrace();
            Log.e("Playlist", "Unable to read playlist from the server", e);
		} finally {
			// Disconnects on every path, including failures.
			if (con != null)
				con.disconnect();
		}
		return contentString;
	}
	/**
	 * Reads the file at the given path in the encoding FileUtil detects for it, joins its lines
	 * without separators and strips a leading U+FEFF; returns null if any step throws.
	 */
	public String loadPlayList(String file) {
        StringBuilder content = new StringBuilder();
        try {
        	File saveFile = new File(file);
        	String enString = FileUtil.getFileEncoder(file);
			FileInputStream stream  = new FileInputStream(saveFile);
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, enString));
            String line = reader.readLine();
            while (line != null) {
            	content.append(line);
                line = reader.readLine();
            }
            reader.close();
        } 
        catch (Exception e) {
            Log.e("Stubs", "Unable to read stub data from file", e);
            return null;
        }
        char[] arrayTemp = content.toString().toCharArray();
        String contentString = "";
        // Starts at index 1 only when the first char is U+FEFF, so content of U+FEFF followed by
        // '[]' yields '[]', and empty content yields an empty string.
        for ( int i = arrayTemp.length > 0 && arrayTemp[0] == '\uFEFF' ? 1 : 0; i < arrayTemp.length; ++ i) {
        	contentString += arrayTemp[i]; 
        }
        //remove character which encode by UTF-8 SIG(Byte Order Mark)
        return contentString;
    }
}
