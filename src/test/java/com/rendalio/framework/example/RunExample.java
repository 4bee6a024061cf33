/*
 * Runs ExampleActivity for watching. With AppHost's server started and storage reported as
 * mounted, it waits up to 20 seconds for init to finish and for the content view to get a child.
 * It then prints whether init happened and the words on the visible panels.
 */
package com.rendalio.framework.example;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnolia.main.AppHost;
import com.rendalio.framework.core.RendaLioApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Runs the framework's example: mvn test -Dtest=RunExample. */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
	@Test
	public void run() throws Exception {
		AppHost.startServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the SD card
		ExampleActivity a = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		ViewGroup content = a.findViewById(android.R.id.content);
		// The wait's result is not checked, so a timeout still prints, showing false or an empty
		// list of words.
		AppHost.waitFor(() -> RendaLioApp.isInit && content.getChildAt(0) != null, 20000);
		System.out.println("init: " + RendaLioApp.isInit);
		System.out.println("shown: " + shown((ViewGroup) content.getChildAt(0)));
	}

	/** The words on the frame's visible panel. */
	static String shown(ViewGroup frame) {
		StringBuilder sb = new StringBuilder();
		// A null frame gives an empty string.
		for (int p = 0; frame != null && p < frame.getChildCount(); p++) {
			ViewGroup panel = (ViewGroup) frame.getChildAt(p);
			// The visibility check sits in the loop condition, so a hidden panel adds no words.
			for (int i = 0; panel.getVisibility() == View.VISIBLE && i < panel.getChildCount(); i++) {
				sb.append(((TextView) panel.getChildAt(i)).getText()).append(' ');
			}
		}
		return sb.toString().trim();
	}
}
