/*
 * File-backed cache in which each entry is a file named by its full path. Existence and age are
 * checked through REFileHandle, and expired entries are deleted on read. Objects, streams and
 * bitmaps are written after any old file is removed. Failures are printed rather than thrown, so
 * callers see null or nothing saved.
 */
package com.rendalio.framework.core.cache;

import android.graphics.Bitmap;

import com.rendalio.framework.core.files.REFileHandle;
import com.rendalio.framework.tools.RESecretUtility;

import java.io.IOException;
import java.io.InputStream;

/**
 * 缓存操作接口具体实现
 * 
 * 
 */
public class RECacheHandleImpl implements RECacheHandle {
	// 默认的缓存时间
	public static final long CacheExpiredTime = 2;

	/**
	 * 检查缓存
	 * 
	 * @param cacherName
	 *            缓存名称
	 * @return 是否可以从缓存中读取
	 */
	@Override
	public boolean checkCache(String cacherName) {
		boolean isReadCache = false;
		// A missing file and an expired file both give false; the expired one is also deleted so
		// the next save writes a fresh file.
		if (REFileHandle.fileIsExists(cacherName)) {
			if (!REFileHandle.checkCacheFileIsExpired(cacherName,
					CacheExpiredTime)) {
				isReadCache = true;
			} else {
				REFileHandle.deleteFile(cacherName);
			}
		}
		return isReadCache;
	}

	@Override
	public Object getCacheToObj(String cacherName) {
		Object data = null;
		if (checkCache(cacherName)) {
			try {
				data = REFileHandle.getObjectfromFile(cacherName);
				// A file that exists but reads back as null is removed so it is not loaded again
				// on the next call.
				if (data == null) {
					REFileHandle.deleteFile(cacherName);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	@Override
	public InputStream getCacheToStream(String cacherName) {
		InputStream fileStream = null;
		if (checkCache(cacherName)) {
			try {
				fileStream = REFileHandle.getFileStream(cacherName);
				if (fileStream == null) {
					REFileHandle.deleteFile(cacherName);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return fileStream;
	}

	@Override
	public void saveCacher(Object data, String cacherName) {
		if (data != null && cacherName != null
				&& !cacherName.equals("")) {
			REFileHandle.deleteFile(cacherName);
			REFileHandle.writeToObject(data, cacherName);
		}
	}

	@Override
	public void saveCacher(InputStream in, String cacherName) {
		if (in != null && cacherName != null
				&& !cacherName.equals("")) {
			try {
				REFileHandle.deleteFile(cacherName);
				REFileHandle.writeFile(in, cacherName);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void saveCacheBitmap(Bitmap resource, String fileType,
			String cacherName) {
		try {
			REFileHandle.storeImageToFile(resource, fileType, cacherName);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void saveCacheImg(Bitmap bitmap, String path,
			String imageName) {
		// The extension is the text after the last dot, e.g. "logo.png" gives "png"; with no dot
		// the whole name is used. The file is stored as path plus the MD5 of the name, without the
		// extension.
		if (bitmap != null) {
			// 获取扩展名
			String fileType = imageName.substring(
					imageName.lastIndexOf(".") + 1, imageName.length());
			// md5加密
			String cacherName = path + RESecretUtility.getMD5Str(imageName);
			try {
				REFileHandle
						.storeImageToFile(bitmap, fileType, cacherName);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
