/*
 * Contract for a named cache. Callers check an entry, then read it back as a deserialized object
 * or a stream, and store objects, streams or bitmaps under a name.
 */
package com.rendalio.framework.core.cache;

import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * 缓存操作接口
 * 
 * 
 */
public interface RECacheHandle {
	/** 缓存文件存在且未过期时返回true，过期的缓存被删除 */
	boolean checkCache(String cacherName);

	Object getCacheToObj(String cacherName);

	InputStream getCacheToStream(String cacherName);

	void saveCacher(Object data, String cacherName);

	void saveCacher(InputStream in, String cacherName);

	void saveCacheBitmap(Bitmap resource, String fileType, String cacherName);
}
