/*
 * Contract for network reads that return strings, object lists, bitmaps or SAX-parsed lists, each
 * optionally served from the cache. readCacheObj and saveCacheObj reach the cache by url directly,
 * and getCachePath and setCachePath expose the cache directory.
 */
package com.rendalio.framework.core.cache;

import android.graphics.Bitmap;

import com.rendalio.framework.module.xml.REXMLHandler;

import java.io.Serializable;
import java.util.List;

/**
 * 数据服务接口：从网络读取数据，isCacher为true时先读缓存
 * 
 * 
 */
public interface REDataService {
	List<Object> getArray(String url, boolean isCacher);

	String getString(String url, boolean isCacher);

	Object getObject(String url, boolean isCacher);

	Bitmap getBitmap(String url, boolean isCache);

	Bitmap getBitmap(String url, boolean isCache, int[] size);

	<T extends Serializable> List<T> readData(REXMLHandler<T> handler,
			String url, boolean isCacher);

	Object readCacheObj(String url);

	void saveCacheObj(String url, Object data);

	String getCachePath();

	void setCachePath(String cachePath);
}
