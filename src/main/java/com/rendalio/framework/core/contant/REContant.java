package com.rendalio.framework.core.contant;

/**
 * 框架常量
 * 
 * 
 */
public class REContant {
	/** 是否显示标题栏，false时Activity去掉标题栏 */
	public static boolean IS_Title = false;
}
