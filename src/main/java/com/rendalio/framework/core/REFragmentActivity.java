/*
 * FragmentActivity counterpart of the base activity. onCreate hides the title unless
 * REContant.IS_Title is set and registers the instance with REActivityManager. onCreateDialog
 * lazily builds one horizontal ProgressDialog for DIALOG_LOAD, with its layout looked up by name
 * through REMappingUtil under REApplication.PackageName.
 */
package com.rendalio.framework.core;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.rendalio.framework.core.app.REApplication;
import com.rendalio.framework.core.contant.REContant;
import com.rendalio.framework.util.REMappingUtil;

/**
 * 父FragmentActivity
 * 
 * 
 */
public class REFragmentActivity extends FragmentActivity {
	public static final int DIALOG_ERROR = 0;
	public static final int DIALOG_LOAD = 2;
	protected ProgressDialog dialogProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!REContant.IS_Title) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		REActivityManager.getActivityManager().add(this);
	}
	

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ERROR:
			
			break;
		case DIALOG_LOAD:
			// Only the first DIALOG_LOAD request builds and shows the dialog; later ones return
			// the same object, and isProgress reports whether it is currently showing.
			if(dialogProgress == null){
				dialogProgress = new ProgressDialog(this);
				dialogProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//设置style  
				dialogProgress.setIndeterminate(false);//设置progress进度为确定模式   
				dialogProgress.setCancelable(true);
				dialogProgress.show();
				dialogProgress.setContentView(REMappingUtil.getResId(REApplication.PackageName, "layout", "progressbar_layout"));  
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
