/*
 * Runs start-up work outside the handler's thread. It picks a server, reads the config and loads
 * the playlist online if none is held yet, then fills free-item and background defaults and
 * reports to the handler. Message 1 carries an empty MusicLyric list when a playlist is held;
 * message 0 means none was loaded.
 */
package com.elnolia.thread;

import android.content.Context;
import android.os.Handler;

import com.elnolia.core.Config;
import com.elnolia.core.Song;
import com.elnolia.entity.MusicLyric;
import com.elnolia.main.Global;
import com.elnolia.service.PlayListService;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 初始化应用程序的线程
 *
 */
public class LoadInitRunnable implements Runnable {
	private Handler handler;
	private Context context;
	private boolean isStop;
	
	
	public LoadInitRunnable(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}
	
	@Override
	public void run() {
		// 加载资源
		Config myConfig = new Config(context);
		Global myGlobal = new Global();
		myGlobal.packageName = context.getPackageName();
		
		//switch two servers
		int selector = 0;
		
		Random r = new Random(); 
		// nextInt(3) returns 0, 1 or 2, and only 0 selects primaryServer, so about one start in
		// three uses it and two in three use secondServer.
		selector = r.nextInt(3);
		
		if(selector<1){
			myGlobal.serverURL = myGlobal.primaryServer;
		}else{
			myGlobal.serverURL = myGlobal.secondServer;
		}		
		
		myConfig.readConfig(context.getPackageName());
		
		// gotPlayList becomes true only when the fetched list is non-empty, so an empty result
		// leaves it false and a later run fetches again.
		if(!myGlobal.gotPlayList || myGlobal.playlist.size()==0 ) {
			
			PlayListService _PlayListService = new PlayListService();
			List<Song> list = _PlayListService.getList();
			
			myGlobal.playlist = list;
			
			if (list.size()>0) myGlobal.gotPlayList = true;
		}
		
		if(myGlobal.isAlreadyBuy){
			// Buying unlocks every playlist item; if the playlist is empty this sets 0 and the
			// fallback below applies.
			myGlobal.freeItemNumber = myGlobal.playlist.size();
		}
		
		if(myGlobal.freeBGNumber==0){
			myGlobal.freeBGNumber = 10;
		}
		
		// Zero means the count is unset or the playlist is empty, and tempItemNumber then supplies
		// it.
		if(myGlobal.freeItemNumber==0){
			myGlobal.freeItemNumber = myGlobal.tempItemNumber;
		}
		
		List<MusicLyric> backupLyrics = new ArrayList<MusicLyric>();
				
		// stop() only suppresses this message; the loading above still runs to the end.
		if(!isStop){
			if(myGlobal.gotPlayList){			
				handler.sendMessage(handler.obtainMessage(1, backupLyrics));
			}else{
				handler.sendMessage(handler.obtainMessage(0));
			}
		}
		
	}
	
	public void stop(){
		 isStop = true;
	}
}
