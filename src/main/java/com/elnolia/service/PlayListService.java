package com.elnolia.service;

import android.content.Context;

import com.elnolia.core.Song;
import com.elnolia.main.Common;
import com.elnolia.main.Global;
import com.elnolia.main.Helper;
import com.elnolia.service.base.BaseService;

import java.util.List;

/**
 * 播放列表，包含播放歌曲
 *
 */
public class PlayListService extends BaseService {
	
	public static final String LocalFile = "Playlist.json";
	public boolean update = false;
	
	public List<Song> getList() {
		String Service_URL = Helper.getPlaylistURL();		
		Common<Song> convert = new Common<Song>();
		
		// Only a response with more than one song overwrites the cache, so getLocalList keeps the
		// last longer list; its text is also kept for the player to save once storage is granted.
		String onlineData = getData(Service_URL);		
		List<Song> list =  convert.toList(onlineData, new Song());
		
		//多于一首歌时才保存到本地
		if(list.size()>1){
			Helper.writeStringAsFile(onlineData, LocalFile);
			Global.getInstance().playlistString = onlineData;
		}
		
		return list;
	}
	

	public List<Song> getLocalList(Context context) {
		String localData = Helper.readFileAsString(LocalFile);
		// A cached file under 20 characters counts as missing, and the copy bundled in assets is
		// used instead.
		if(localData.length()<20){
			localData = Helper.readFileFromAssetAsString(context, LocalFile);
		}
		
		Common<Song> convert = new Common<Song>();
		List<Song> list =  convert.toList(localData, new Song());		
		return list;
	}
	
}
