/*
 * Startup screen that makes sure the shared Global state holds a song list before it opens
 * PlayerActivity. If Global already has a non-empty playlist it goes straight on. Otherwise
 * onResume reads the config, picks a language and server, and starts LoadTask. LoadTask fetches
 * songs and versions in the background, and its result code decides in onPostExecute whether
 * mHandler shows an error dialog or filterPlaylist trims the list before the player opens. onStop
 * clears stillRuning so that the dialog is not shown after the screen has stopped.
 */
package com.elnolia.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.elnolia.core.Config;
import com.elnolia.core.Song;
import com.elnolia.entity.ConfigEntity;
import com.elnolia.entity.Version;
import com.elnolia.service.PlayListService;
import com.elnolia.service.VersionService;

import java.util.List;
import java.util.Locale;

public class LoginActivity extends Activity {
	private TextView tvInfo;
	private LoadTask loadTask;
	/**
	 * The network country code read in onResume; it only decides whether an English locale
	 * switches to thirdServer.
	 */
	String countryCodeValue="";
	private Global myGlobal = Global.getInstance();
	private ConfigEntity configEntity=null;
	/**
	 * Set true in onResume and false in onStop; mHandler checks it before it shows the failure
	 * dialog.
	 */
	private boolean stillRuning=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
	}
	public static final int MSG_SHOW_TOAST = 20;

	@Override
	protected void onResume() {
		super.onResume();
		stillRuning=true;
		tvInfo = (TextView) findViewById(R.id.tvInfo);
		tvInfo.setVisibility(View.GONE);
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	    countryCodeValue = tm.getNetworkCountryIso();
		String local = Locale.getDefault().toString();
		// A playlist cached in Global from an earlier load skips the config read and all network
		// work.
		if (myGlobal.gotPlayList == true && myGlobal.playlist.size()!=0)
				gotoPlayer();
		else {
			Config myConfig=new Config(LoginActivity.this);
			myGlobal.packageName=getPackageName();
			// The next line reads myGlobal.configEntity instead of a return value, so readConfig
			// has to run first.
			myConfig.readConfig(getPackageName());
			configEntity=myGlobal.configEntity;
			myGlobal.App=configEntity.getApp();
			// Taiwan and Hong Kong both map to the key "zh_TR", so "zh_HK" is looked up in
			// getLangs() as "zh_TR".
			local = local.replace("zh_TW", "zh_TR").replace("zh_HK", "zh_TR");
			// Any English locale, such as "en_US", selects "en" when it is offered. Other locales
			// are looked up whole. With no match, currentLang keeps its earlier value.
			if (local.contains("en") && configEntity.getLangs().contains("en"))
				myGlobal.currentLang = "en";
			else if (configEntity.getLangs().contains(local))
				myGlobal.currentLang = local;
			// English locales move to thirdServer unless the network country is "sg"; for example
			// "en_SG" on a Singapore network keeps the current serverURL.
			if(local.toLowerCase().contains("en")){
				if(!countryCodeValue.equals("sg")){
					myGlobal.serverURL=myGlobal.thirdServer;
				}
			}
			tvInfo.setText(local + " Connecting to "
					+ myGlobal.serverURL);

			Log.d("LoginActivity", local);
			loadData();

		}

	}
	@Override
	protected void onStop() {
		super.onStop();
		stillRuning=false;
	}

	private void loadData() {
		loadTask = new LoadTask();
		loadTask.execute();
	}

	/**
	 * Result codes: 1 means songs and versions were loaded, 1002 means songs were loaded but no
	 * versions, 1000 means no songs came from any server or from local storage.
	 */
	private class LoadTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			PlayListService playListService = new PlayListService();
			List<Song> songList = playListService.getList();
			// Fallback order starting from primaryServer: primary, second, third, then the local
			// list. serverURL is left on the last server tried.
			if (songList.size() == 0) {
				changeServer();
				songList = playListService.getList();
				if (songList.size() == 0) {
					changeServer();
					songList = playListService.getList();
				}
				if (songList.size() == 0) {
					songList = playListService.getLocalList(LoginActivity.this);
				}
				if (songList.size() == 0) {
					return 1000;
				}
			}
			myGlobal.gotPlayList = true;
			// Both fields point to the same list object, so when filterPlaylist removes songs,
			// onlineList shrinks too.
			myGlobal.playlist = songList;
			myGlobal.onlineList=songList;
			VersionService versionService=new VersionService();
			List<Version> versions=versionService.getList();
			if (versions.size() == 0) {
				return 1002;
				} else {
				// If several versions match App, the last one wins. If none matches, AppVerson and
				// isHideSupport keep their previous values.
				for(Version entity:versions){
					if(entity.getApp().equals(myGlobal.App)){
						myGlobal.AppVerson=entity;
						myGlobal.isHideSupport= entity.isHideSupport();
					}
				}
			}
			return 1;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			Log.d("Login Progress", values.toString());
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Integer integer) {
			super.onPostExecute(integer);
			if (integer == 1000) {
				// Any queued copy of the message is dropped first, so only one dialog request is
				// pending at a time.
				mHandler.removeMessages(MSG_SHOW_TOAST);
				mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_TOAST));
			} else if (integer == 1||integer ==1002) {
				tvInfo.setText("Connected to " + myGlobal.serverURL);
				Log.d("LoginActivity", " Connected to " + myGlobal.serverURL);
				// With 1002 the status text reports the failure, but the player still opens.
				if(1002==integer){
					tvInfo.setText("Failed to get Versions");
				}
				// Clamps freeBGNumber to the last index of the '|'-separated theme list; with
				// theme "a|b|c", a value of 5 becomes 2.
				if(myGlobal.freeBGNumber>=configEntity.getTheme().split("\\|").length){
					myGlobal.freeBGNumber=configEntity.getTheme().split("\\|").length-1;
				}
				filterPlaylist();
				gotoPlayer();
			}
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_TOAST:
				android.app.AlertDialog.Builder helpBuilder = new android.app.AlertDialog.Builder( LoginActivity.this);
		        helpBuilder.setTitle("Error");
		        helpBuilder.setMessage(R.string.text_loadplaylistfailed);
		        helpBuilder.setNegativeButton("Ok",
		                new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                        finish();
		                    }

		                });
		        if(stillRuning){
		        	 android.app.AlertDialog helpDialog = helpBuilder.create();
			         helpDialog.show();
		        }

				break;
			}
		}
	};

	/**
	 * Moves serverURL one step along the cycle primary, second, third, then back to primary.
	 */
	void changeServer() {

		if (myGlobal.serverURL == myGlobal.primaryServer) {
			myGlobal.serverURL = myGlobal.secondServer;
		} else if (myGlobal.serverURL == myGlobal.secondServer) {
			myGlobal.serverURL = myGlobal.thirdServer;
		} else if (myGlobal.serverURL == myGlobal.thirdServer) {
			myGlobal.serverURL = myGlobal.primaryServer;
		}
	}

	/**
	 * Finishing after startActivity means Back from the player does not return to this screen.
	 */
	void gotoPlayer() {
		Intent intent = new Intent(LoginActivity.this, PlayerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("model", "login");
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	/**
	 * When offline and not playing from local, the shared playlist is scanned backwards so that
	 * removals don't shift the items still to be visited. freeItemNumber becomes the remaining
	 * count; otherwise it is the size minus two, so 10 songs give 8.
	 */
	public void filterPlaylist(){
		Helper myHelper=new Helper(this,LoginActivity.this);
		if(!myHelper.isNetworkAvailable()&&!myGlobal.isPlayFromLocal){
			for(int i=myGlobal.playlist.size()-1;i>=0;i--){
				Song song=myGlobal.playlist.get(i);
				if(!Helper.checkFileExists(song.getFileName())){
					myGlobal.playlist.remove(song);
				}
			}
			myGlobal.freeItemNumber=myGlobal.playlist.size();
		}else{
			myGlobal.freeItemNumber=myGlobal.playlist.size()-2;
		}
	}
}
