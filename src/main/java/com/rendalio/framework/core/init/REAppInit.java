/*
 * Work meant for a background thread. If external storage is not mounted, it reports -1 and
 * returns. Otherwise it fills RendaLioApp's context and app, sets isInit and reports 1. A stop()
 * from another thread suppresses any later message and, if it lands before app is created, skips
 * the rest of the setup.
 */
package com.rendalio.framework.core.init;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.rendalio.framework.core.RendaLioApp;
import com.rendalio.framework.core.app.REApplication;

/**
 * 初始化应用程序的线程：未装载SD卡时发送-1，成功时发送1
 * 
 * 
 */
public class REAppInit implements Runnable {
	private Context context;
	private Handler handler;
	/**
	 * volatile so that a stop() made on the caller's thread is seen by the running thread.
	 */
	private volatile boolean stop = false;

	public REAppInit(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (!stop) {
				handler.sendEmptyMessage(-1);
			}
			return;
		}
		REApplication.PackageName = context.getPackageName();
		// Storing the application context means the static field does not keep the passed-in
		// Activity.
		RendaLioApp.context = context.getApplicationContext();
		if (stop) {
			return;
		}
		RendaLioApp.app = new REApplication();
		RendaLioApp.isInit = true;
		if (!stop) {
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * 停止初始化，之后不再发送消息
	 */
	public void stop() {
		stop = true;
	}
}
