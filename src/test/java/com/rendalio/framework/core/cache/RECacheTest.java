/*
 * Tests the cache layer on files in a JUnit temporary folder. RECacheHandleImpl drops and deletes
 * an entry older than two hours. REDataServiceImpl serves a second fetch from its cache after the
 * page has gone from a local ContentServer. getBitmap finds an https bitmap saved under the MD5 of
 * its URL.
 */
package com.rendalio.framework.core.cache;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import com.rendalio.framework.core.files.REFileHandle;
import com.rendalio.framework.tools.RESecretUtility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class RECacheTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void cacheOlderThanTwoHoursIsDropped() {
		String f = tmp.getRoot() + "/c";
		REFileHandle.writeToObject("v", f);
		RECacheHandleImpl cache = new RECacheHandleImpl();
		assertEquals("v", cache.getCacheToObj(f));
		// 7,300,000 ms is 100 s past two hours (7,200,000 ms).
		new File(f).setLastModified(System.currentTimeMillis() - 7300000L);
		assertNull(cache.getCacheToObj(f));
		assertFalse(new File(f).exists());
	}

	@Test
	public void secondReadComesFromCache() throws Exception {
		File page = tmp.newFile("a.txt");
		Files.write(page.toPath(), "hello".getBytes());
		int port;
		// Binding port 0 picks a free port, which is released again so the server can take it.
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		ContentServer server = ContentServer.start(tmp.getRoot(), port);
		String url = "http://localhost:" + port + "/a.txt";
		REDataServiceImpl service = new REDataServiceImpl(tmp.newFolder() + "/");
		assertEquals("hello", service.getString(url, true));
		page.delete();
		assertEquals("hello", service.getString(url, true));
		// With the cache flag false, the page is fetched again and, since the file is deleted,
		// gives null.
		assertNull(service.getString(url, false));
		server.stop();
	}

	@Test
	public void httpsBitmapComesFromItsCache() throws Exception {
		String url = "https://localhost/a.png", dir = tmp.newFolder() + "/";
		Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		new RECacheHandleImpl().saveCacheBitmap(b, "png", dir + RESecretUtility.getMD5Str(url));
		assertNotNull(new REDataServiceImpl(dir).getBitmap(url, true));
	}
}
