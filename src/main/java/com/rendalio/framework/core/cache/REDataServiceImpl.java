/*
 * Fetches strings, objects, bitmaps and XML-parsed lists by URL, with an optional file cache in
 * front. Each method keys its cache file as cachePath plus the MD5 of the URL and reads through
 * RECacheHandle when caching is requested. On a miss it goes to REHttpUtility or RELoadXmlDAO and
 * writes a non-null result back. The default constructor reads RendaLioApp.app.CachePath, so that
 * object must exist first.
 */
package com.rendalio.framework.core.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rendalio.framework.core.RendaLioApp;
import com.rendalio.framework.core.files.REFileHandle;
import com.rendalio.framework.module.xml.REXMLHandler;
import com.rendalio.framework.module.xml.dao.RELoadXmlDAO;
import com.rendalio.framework.tools.REHttpUtility;
import com.rendalio.framework.tools.RESecretUtility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

/**
 * DataService接口实现接口
 * 
 * 
 */
public class REDataServiceImpl implements REDataService {

	private RECacheHandle cacheHandle;
	private String cachePath;

	public REDataServiceImpl() {
		cacheHandle = new RECacheHandleImpl();
		cachePath = RendaLioApp.app.CachePath;
	}

	public REDataServiceImpl(String cachePath) {
		cacheHandle = new RECacheHandleImpl();
		this.cachePath = cachePath;
	}

	@Override
	public List<Object> getArray(String url, boolean isCacher) {
		return null;
	}

	@Override
	public String getString(String url, boolean isCacher) {
		String result_str = null;
		String encryptUrl = cachePath
				+ RESecretUtility.getMD5Str(url);
		// isCacher only controls reading; a fetched result is written to the cache either way. Any
		// entry already stored under this URL's key must be a String or the cast fails.
		if (isCacher) {
			result_str = (String) cacheHandle.getCacheToObj(encryptUrl);
		}
		if (result_str == null) {
			try {
				result_str = REHttpUtility.httpGetString(url);
				if (result_str != null) {
					cacheHandle.saveCacher(result_str, encryptUrl);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result_str;
	}

	@Override
	public Object getObject(String url, boolean isCacher) {
		Object result_object = null;
		String encryptUrl = cachePath
				+ RESecretUtility.getMD5Str(url);
		if (isCacher) {
			result_object = cacheHandle.getCacheToObj(encryptUrl);
		}
		if (result_object == null) {
			try {
				// As in getString, the network result here is the response text, so the cached
				// object is that string.
				result_object = REHttpUtility.httpGetString(url);
				if (result_object != null) {
					cacheHandle.saveCacher(result_object, encryptUrl);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result_object;
	}

	@Override
	public Bitmap getBitmap(String url, boolean isCache) {
		return getBitmap(url, isCache, null);
	}

	@Override
	public Bitmap getBitmap(String url, boolean isCache, int[] size) {
		Bitmap result_bitmap = null;
		String encryptUrl = null;
		// 获取网络文件没有则通过网络下载
		boolean isRemote = false;
		InputStream in = null;
		// 获取扩展名
		String fileType = url.substring(url.lastIndexOf(".") + 1, url.length());
		// Only http and https URLs use the cache and the network; anything else is decoded
		// directly as a local file path.
		if (url.startsWith("http://") || url.startsWith("https://")) {
			isRemote = true;
			encryptUrl = cachePath
					+ RESecretUtility.getMD5Str(url);
			if (isCache) {
				File file = new File(encryptUrl);
				// An empty cache file is deleted instead of decoded, and a failed decode also
				// removes the file so the next call downloads again.
				if (file.exists() && file.length() < 1) {
					REFileHandle.deleteFile(encryptUrl);
				} else {
					result_bitmap = REFileHandle
							.getBitmapFD(encryptUrl);
				}
				if (result_bitmap == null) {
					REFileHandle.deleteFile(encryptUrl);
				}
			}
		} else {
			result_bitmap = REFileHandle.getBitmapFD(url);

		}
		if (result_bitmap == null) {
			if (isRemote) {
				try {
					in = REHttpUtility.httpGetInputStream(url);
					result_bitmap = BitmapFactory.decodeStream(in);
					// The decoded image is saved with the extension taken from the URL, e.g.
					// ".../a.jpg" gives "jpg".
					if (result_bitmap != null && isRemote) {
						cacheHandle.saveCacheBitmap(result_bitmap, fileType,
								encryptUrl);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return result_bitmap;
	}

	@Override
	public <T extends Serializable> List<T> readData(REXMLHandler<T> handler,
			String url, boolean isCacher) {
		RELoadXmlDAO<T> xd = new RELoadXmlDAO<T>();
		List<T> mList = new ArrayList<T>();
		String encryptUrl = cachePath
				+ RESecretUtility.getMD5Str(url);
		mList.clear();
		if (isCacher && encryptUrl != null && !encryptUrl.equals("")) {
			mList = (List<T>) cacheHandle.getCacheToObj(encryptUrl);
		}
		// An empty cached list counts as a miss, and an empty parse result is not written to the
		// cache.
		if (mList == null || mList.size() < 1) {
			mList = xd.readXML(handler, url);
			if (mList != null && mList.size() > 0) {
				cacheHandle.saveCacher(mList, encryptUrl);
			}
		}
		// Callers get either null or a non-empty list, never an empty one.
		if (mList != null && mList.size() < 1) {
			mList = null;
		}
		return mList;
	}

	@Override
	public Object readCacheObj(String url) {
		// readCacheObj and saveCacheObj use the same key as the fetch methods, without any network
		// access.
		String encryptStr = cachePath
				+ RESecretUtility.getMD5Str(url);
		if (encryptStr != null && !encryptStr.equals("")) {
			return cacheHandle.getCacheToObj(encryptStr);
		} else {
			return null;
		}

	}

	@Override
	public void saveCacheObj(String url, Object data) {
		String encryptStr = cachePath
				+ RESecretUtility.getMD5Str(url);
		if (encryptStr != null && !encryptStr.equals("")) {
			cacheHandle.saveCacher(data, encryptStr);
		}
	}

	@Override
	public String getCachePath() {
		return cachePath;
	}

	@Override
	public void setCachePath(String cachePath) {
		// Changing the path redirects later keys, so entries written under the old path are no
		// longer found.
		this.cachePath = cachePath;
	}

}
