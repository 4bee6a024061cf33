package com.rendalio.framework.util;

import com.rendalio.framework.core.RendaLioApp;

/**
 * 按名称查找应用的资源id（框架本身不带R类）
 * 
 * 
 */
public class REMappingUtil {
	/**
	 * 在应用的资源中查找 type 类型、名为 name 的资源
	 * 
	 * @return 资源id，找不到时返回0
	 */
	public static int getResId(String packageName, String type, String name) {
		return RendaLioApp.context.getResources().getIdentifier(name, type,
				packageName);
	}
}
