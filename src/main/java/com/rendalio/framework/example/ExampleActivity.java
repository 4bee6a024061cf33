/*
 * onCreate calls initBack(1) directly when the framework is already initialized, and otherwise
 * starts initialization, which calls initBack later with a status. Network and cache reads run on
 * a worker thread. Only the view is built back on the UI thread.
 */
package com.rendalio.framework.example;

import android.os.Bundle;

import com.rendalio.framework.core.REActivity;
import com.rendalio.framework.core.RendaLioApp;
import com.rendalio.framework.core.cache.REDataServiceImpl;
import com.rendalio.framework.view.RESearchFrame;

import java.util.ArrayList;

/**
 * 示例：初始化框架后经REDataServiceImpl读取一个地址两次（第二次来自缓存），
 * 把其中的单词显示在RESearchFrame里。
 * 
 * 
 */
public class ExampleActivity extends REActivity {
	private static final String URL = "http://localhost:8090/android/versions.json";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (RendaLioApp.isInit) {
			initBack(1);
		} else {
			initialization();
		}
	}

	@Override
	public void initBack(int status) {
		// -1：未装载SD卡，REActivity已退出
		if (status == -1) {
			return;
		}
		// Network and cache reads must stay off the main thread. Only showWords is posted back to
		// it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				REDataServiceImpl service = new REDataServiceImpl();
				// 第一次从网络读取并写入缓存，第二次从缓存读取
				service.getString(URL, true);
				RendaLioApp.d("Example", "cached: " + (service.readCacheObj(URL) != null));
				final String text = service.getString(URL, true);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showWords(text);
					}
				});
			}
		}).start();
	}

	private void showWords(String text) {
		ArrayList<String> words = new ArrayList<String>();
		// A null text gives an empty frame.
		if (text != null) {
			// Splits on runs of characters that are not letters or digits. A leading separator
			// leaves an empty first element, which the length check drops. For example, {"v": 2}
			// gives ["", "v", "2"], which becomes [v, 2].
			for (String word : text.split("[^\\p{L}\\p{N}]+")) {
				if (word.length() > 0) {
					words.add(word);
				}
			}
		}
		// initData要在触摸事件之前调用，所以数据到达后才创建并显示RESearchFrame
		RESearchFrame frame = new RESearchFrame(this);
		frame.initData(words);
		setContentView(frame);
	}
}
