/*
 * Writes bytes to a temporary .lrc file and checks FileUtil.getFileEncoder's guess: the same
 * Chinese lyric line gives "UTF-8" with or without the EF BB BF byte order mark, and "GBK" when
 * encoded as GBK.
 */
package com.elnolia.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
	private String encoding(byte[] bytes) throws Exception {
		File f = File.createTempFile("enc", ".lrc");
		FileOutputStream out = new FileOutputStream(f);
		out.write(bytes);
		out.close();
		return FileUtil.getFileEncoder(f.getPath());
	}

	@Test
	public void guessesUtf8WithOrWithoutBomElseGbk() throws Exception {
		byte[] utf8 = "[00:01.00]高山流水".getBytes("UTF-8");
		// The array is three bytes longer to hold the mark ahead of the copied text.
		byte[] bom = new byte[utf8.length + 3];
		bom[0] = (byte) 0xEF;
		bom[1] = (byte) 0xBB;
		bom[2] = (byte) 0xBF;
		System.arraycopy(utf8, 0, bom, 3, utf8.length);
		assertEquals("UTF-8", encoding(bom));
		assertEquals("UTF-8", encoding(utf8));
		assertEquals("GBK", encoding("[00:01.00]高山流水".getBytes("GBK")));
	}
}
