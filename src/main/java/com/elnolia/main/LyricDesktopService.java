/*
 * Shows a floating lyric strip over the home screen while music plays. onCreate builds a
 * full-width overlay 90 pixels high, registers for the player's lyric, pause and resume
 * broadcasts, and starts a thread that checks the top task every 500 ms. That thread posts message
 * 1 (show) to handler h when a Launcher is in front, and message 2 (hide) otherwise. The handler
 * attaches or detaches the view on the main thread. The receiver keeps musicLyric and currentTime
 * current, so a newly shown view starts at the right line. onDestroy posts message 3, which stops
 * the thread and removes the view.
 */
package com.elnolia.main;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.WindowManager;

import com.elnolia.entity.MusicLyric;
import com.elnolia.lyric.LyricDesktopView;

import java.util.List;

/**
 * 音乐桌面歌词服务
 */
public class LyricDesktopService extends Service {

	public static final String ACTION_SLEEPMODE = "com.olive.ecfsearch.action.sleep";
	private MusicLyric musicLyric;
	private MainBroadcast broadcast;
	/**
	 * The last playback position received with MUSIC_DESKTOP_CURRENT; handler case 1 uses it to
	 * place the lyric when the view is attached again.
	 */
	int currentTime=0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Only an attached view is resized, so after a rotation the strip takes the new screen
		// width.
		if(isViewAdded) updateView();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isRunning = true;
		am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		createView();

		broadcast = new MainBroadcast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.replayer.action.MUSIC_DESKTOP_CURRENT");
		intentFilter.addAction("com.replayer.action.MUSIC_DESKTOP_UPDATE");
		intentFilter.addAction("com.replayer.action.MUSIC_PAUSE");
		intentFilter.addAction("com.replayer.action.MUSIC_RESUME");
		registerReceiver(broadcast, intentFilter);
		Thread th_monitor = new Thread(new Runnable() {

			@Override
			public void run() {
				List<ActivityManager.RunningTaskInfo> task_info;
				// This loop ends only when message 3, sent from onDestroy, clears isRunning.
				while (isRunning) {
					// Up to 20 tasks are fetched, but only the first one, the task in front, is
					// checked.
					task_info = am.getRunningTasks(20);
					if (task_info.size() > 0) {
						// Any activity class whose name ends in ".Launcher", for example
						// "x.y.Launcher", counts as the home screen and shows the lyrics; any
						// other activity in front hides them.
						if (task_info.get(0).topActivity.getClassName()
								.endsWith(".Launcher")) {
							h.sendEmptyMessage(1);
						} else {
							h.sendEmptyMessage(2);
						}
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					task_info.clear();
				}
			}
		});
		th_monitor.start();
	}

	/**
	 * Re-reads the screen size and passes the width and a vertical offset to the view; on a screen
	 * 1920 pixels high the offset is (1920 - 90) / 2 = 915.
	 */
	private void updateView() {
		if (wm == null) {
				wm=((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
		}
		wmParams=LyricDesktopView.getMywmParams();
		int screenHeight=wm.getDefaultDisplay().getHeight();//屏幕高度

		//y轴位于中间
		wmParams.y=0;
	    wmParams.width=wm.getDefaultDisplay().getWidth();
		wmParams.height = 90;
		desktopView.updateView(wmParams.width, (screenHeight - wmParams.height) / 2);
		desktopView.invalidate();
	}

	/**
	 * TYPE_SYSTEM_ALERT draws above other apps. NOT_FOCUSABLE together with NOT_TOUCH_MODAL sends
	 * key input and touches outside the strip to the app below. The view is only built here;
	 * handler case 1 attaches it.
	 */
	private void createView() {
		wm = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
		wmParams =LyricDesktopView.getMywmParams();
	      wmParams.type =WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
	      wmParams.format  = PixelFormat.RGBA_8888;

	      wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
	        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
	      wmParams.gravity = Gravity.CENTER;
		  int screenHeight=wm.getDefaultDisplay().getHeight();//屏幕高度

		//y轴位于中间
		wmParams.y=0;
	    wmParams.width=wm.getDefaultDisplay().getWidth();
		wmParams.height = 90;
		desktopView = new LyricDesktopView(getApplicationContext(),wmParams.width, wmParams.height,(screenHeight - wmParams.height) / 2);
		}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		// Stopping goes through the handler queue, so any show or hide message posted earlier is
		// handled first, and then message 3 removes the view on the main thread.
		h.sendEmptyMessage(3);
		unregisterReceiver(broadcast);

		super.onDestroy();
	}



    private boolean isRunning;
    private WindowManager.LayoutParams wmParams = null;
    private WindowManager wm = null;
    private ActivityManager am = null;
    private LyricDesktopView desktopView;
	/**
	 * True while desktopView is attached to the window manager; cases 1, 2 and 3 all read or reset
	 * it.
	 */
	private boolean isViewAdded = false;
	private Handler h = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				try {
					// isViewAdded makes the repeated 500 ms messages add or remove the view only
					// once per change; after message 3 (isRunning false) the view is not added again.
					if (isRunning && wm != null && desktopView != null&&!isViewAdded) {
						desktopView.setVisible(true);
						desktopView.invalidate();
						// When checkLyric accepts musicLyric, the full list is loaded at
						// currentTime; otherwise only the position is moved.
						if (desktopView.checkLyric(musicLyric)){
							desktopView.setLyricList(musicLyric,(long)currentTime);
						}
						else
							desktopView.updatePos(currentTime);
						wm.addView(desktopView, wmParams);
						// Called after addView so the size fits the current screen, even if the
						// orientation changed while the view was hidden.
						updateView();
						isViewAdded = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 2:
				if (wm != null && desktopView != null && isViewAdded) {
					try {
						// The flag is cleared before removeView, so a removal that throws still
						// leaves the handler treating the view as detached.
						isViewAdded = false;
						desktopView.setVisible(false);
						wm.removeView(desktopView);
					} catch (Exception e) {
					}
				}

				break;

			case 3:
				if (wm != null && desktopView != null) {
					isRunning = false;
					try {
						isViewAdded = false;
						desktopView.setVisible(false);
						wm.removeView(desktopView);
					} catch (Exception e) {
					}
				}
				break;
			}
		}
	};

	/**
	 * Registered without its own handler, so onReceive runs on the main thread, the same as h, and
	 * the two never touch desktopView at the same time.
	 */
	private class MainBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.replayer.action.MUSIC_DESKTOP_UPDATE")) {
				musicLyric = (MusicLyric) intent.getExtras().get("musicLrc");
				// UPDATE passes a null time and sets only the lyric list. If the extras lack
				// "musicLrc", musicLyric becomes null.
				desktopView.setLyricList(musicLyric, null);
				desktopView.invalidate();
			} else if (action.equals("com.replayer.action.MUSIC_DESKTOP_CURRENT")) {
				musicLyric = (MusicLyric) intent.getExtras().get("musicLrc");
				currentTime = intent.getExtras().getInt("currentTime");
				// With no lyric in the view, only the position advances. Otherwise the list is
				// reloaded at currentTime, which is skipped when the broadcast carried no lyric.
				if (!desktopView.isLyric())
					desktopView.checkCurPos(currentTime);
				else{
					if(musicLyric!=null)
					desktopView.setLyricList(musicLyric,(long)currentTime);
				}
			} else if (action.equals("com.replayer.action.MUSIC_PAUSE")) {
				desktopView.stop();
			} else if (action.equals("com.replayer.action.MUSIC_RESUME")) {
				desktopView.start();
			}
		}
	}

}
