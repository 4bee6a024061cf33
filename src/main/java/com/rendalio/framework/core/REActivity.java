/*
 * Base activity that hides the title bar unless REContant.IS_Title is set, registers each instance
 * with REActivityManager, and offers a shared progress dialog. initialization() starts REAppInit
 * on a background thread only while RendaLioApp.isInit is false. The init handler routes the
 * resulting status into initBack, which subclasses override. exit() hands shutdown to
 * REActivityManager.
 */
package com.rendalio.framework.core;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import com.rendalio.framework.core.app.REApplication;
import com.rendalio.framework.core.contant.REContant;
import com.rendalio.framework.core.init.REAppInit;
import com.rendalio.framework.util.REMappingUtil;

/**
 * 父Activity
 * 
 * 
 */
public class REActivity extends Activity {
	public static final int DIALOG_ERROR = 0;
	public static final int DIALOG_LOAD = 2;
	private REAppInit appInit;
	protected ProgressDialog dialogProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title request has to come before any content view is set, so it runs here in
		// onCreate right after super.
		if (!REContant.IS_Title) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		REActivityManager.getActivityManager().add(this);
	}

	/**
	 * 结束应用程序
	 */
	public void exit() {
		REActivityManager.getActivityManager().exit();
	}

	/**
	 * 初始化app
	 */
	protected void initialization() {
		if (!RendaLioApp.isInit) {
			// An earlier initializer is told to stop before a new one is created and started on
			// its own thread.
			if (appInit != null) {
				appInit.stop();
			}
			appInit = new REAppInit(REActivity.this, reInitHandler);
			new Thread(appInit).start();
		}
	}

	private Handler reInitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Status -1 shows the missing-SD-card toast and calls exit(), yet initBack still
			// receives -1 afterwards.
			if (msg.what == -1) {
				Toast.makeText(REActivity.this, "未检测到SD卡", 3)
						.show();
				exit();
			}

			initBack(msg.what);
		}
	};

	public void initBack(int status) {

	}

	/**
	 * 是否初始化成功
	 */
	public void isInit() {
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onRestart() {

		super.onRestart();
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ERROR:

			break;
		case DIALOG_LOAD:
			// The dialog is built once and reused, so later DIALOG_LOAD requests return the same
			// instance; DIALOG_ERROR and unknown ids yield null.
			if (dialogProgress == null) {
				dialogProgress = new ProgressDialog(this);
				dialogProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialogProgress.setIndeterminate(false);
				dialogProgress.setCancelable(true);
				dialogProgress.show();
				dialogProgress
						.setContentView(REMappingUtil.getResId(
								REApplication.PackageName, "layout",
								"progressbar_layout"));
			}
			dialog = dialogProgress;
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	public boolean isProgress() {
		return dialogProgress != null && dialogProgress.isShowing();
	}
}
