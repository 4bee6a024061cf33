/*
 * Static state shared across the framework. REAppInit fills context and app and then sets isInit,
 * which ExampleActivity checks before doing its work.
 */
package com.rendalio.framework.core;

import android.content.Context;
import android.util.Log;

import com.rendalio.framework.core.app.REApplication;

/**
 * 框架的全局状态
 * 
 * 
 */
public class RendaLioApp {
	/** 是否已初始化（由REAppInit置为true） */
	public static boolean isInit = false;
	/** 初始化后创建的应用路径信息 */
	public static REApplication app;
	/** 应用的Context（由REAppInit设置），用来按名称查找资源 */
	public static Context context;

	/**
	 * 调试日志
	 */
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
