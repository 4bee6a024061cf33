/*
 * Exercises the framework's activity base classes under Robolectric. With storage mounted,
 * ExampleActivity's init runs against AppHost's server, sets RendaLioApp.isInit and shows a
 * RESearchFrame whose first two panels hold app names. The same test then checks the progress
 * dialog and that exit() finishes both open activities. With storage removed, init shows a toast
 * and the activity finishes. Paged, a minimal REListActivity over 40 rows, checks when the scroll
 * listener asks for another page.
 */
package com.rendalio.framework.core;

import static org.junit.Assert.*;

import android.os.*;
import android.view.ViewGroup;
import android.widget.*;
import android.widget.AbsListView.OnScrollListener;

import com.elnolia.main.AppHost;
import com.elnolia.main.R;
import com.rendalio.framework.example.ExampleActivity;
import com.rendalio.framework.view.RESearchFrame;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class REActivityTest {
	@Test
	public void initShowsDataThenDialogAndExit() throws Exception {
		AppHost.startServer();
		// isInit is static, so it is cleared first; the assertion below then proves that this run
		// set it.
		RendaLioApp.isInit = false;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ExampleActivity a = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		ViewGroup content = a.findViewById(android.R.id.content);
		assertTrue(AppHost.waitFor(() -> content.getChildAt(0) instanceof RESearchFrame, 20000));
		assertTrue(RendaLioApp.isInit);
		ViewGroup frame = (ViewGroup) content.getChildAt(0);
		String words = "";
		for (int p = 0; p < 2; p++) {
			ViewGroup panel = (ViewGroup) frame.getChildAt(p);
			for (int i = 0; i < panel.getChildCount(); i++) words += ((TextView) panel.getChildAt(i)).getText() + " ";
		}
		assertTrue(words, words.contains("ExampleGuZheng") && words.contains("OtherApp"));

		assertFalse(a.isProgress());
		assertFalse(Robolectric.buildActivity(REFragmentActivity.class).setup().get().isProgress());
		a.showDialog(REActivity.DIALOG_LOAD);
		assertTrue(a.isProgress());
		// The dialog's content holds a bar whose second child carries the loading text.
		ViewGroup bar = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(a.getString(R.string.loading), ((TextView) bar.getChildAt(1)).getText());

		REActivity b = Robolectric.buildActivity(REActivity.class).setup().get();
		b.exit();
		// b.exit() also finishes a, so exit closes other running activities, not only its own.
		assertTrue(a.isFinishing() && b.isFinishing());
	}

	@Test
	public void withoutSdCardInitToastsAndExits() throws Exception {
		RendaLioApp.isInit = false;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ExampleActivity a = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		assertTrue(AppHost.waitFor(a::isFinishing, 5000));
		assertEquals("未检测到SD卡", ShadowToast.getTextOfLatestToast());
		// Init failed, so the flag stays cleared.
		assertFalse(RendaLioApp.isInit);
	}

	/**
	 * The loading hooks are overridden so that only pageLoadData counts calls; with 40 rows,
	 * setSelection(39) reaches the last one.
	 */
	public static class Paged extends REListActivity {
		int loads;
		@Override protected void onCreate(Bundle b) {
			super.onCreate(b);
			setContentView(listView = new ListView(this));
			listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, Collections.nCopies(40, "x")));
		}
		@Override protected void initVal() {}
		@Override protected void loadData() {}
		@Override protected void pageLoadData() { loads++; }
	}

	@Test
	public void listLoadsNextPageOnceAtBottomUntilLast() throws Exception {
		Paged a = Robolectric.buildActivity(Paged.class).setup().get();
		OnScrollListener s = a.scrollLoadListener;
		int idle = OnScrollListener.SCROLL_STATE_IDLE;
		// At the top of the list, an idle scroll state asks for no page.
		s.onScrollStateChanged(a.listView, idle);
		assertEquals(0, a.loads);
		a.listView.setSelection(39);
		AppHost.play(100);
		// Two idle events at the bottom give a single load; isLoad has to be cleared below before
		// another load could start.
		s.onScrollStateChanged(a.listView, idle);
		s.onScrollStateChanged(a.listView, idle);
		assertEquals(1, a.loads);
		// With isLoad cleared but isLast set, reaching the bottom no longer triggers a load.
		a.isLoad = false;
		a.isLast = true;
		s.onScrollStateChanged(a.listView, idle);
		assertEquals(1, a.loads);
	}
}
