package com.elnolia.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

public class FileUtil {
	/**
	 * Charset name of a text file: "UTF-8" when it starts with the UTF-8 BOM or all its bytes are
	 * valid UTF-8, else "GBK".
	 */
	public static String getFileEncoder(String path) throws IOException {
		byte[] b = new byte[(int) new File(path).length()];
		DataInputStream in = new DataInputStream(new FileInputStream(path));
		try {
			in.readFully(b);
		} finally {
			in.close();
		}
		if (b.length >= 3 && b[0] == (byte) 0xEF && b[1] == (byte) 0xBB && b[2] == (byte) 0xBF) {
			return "UTF-8";
		}
		try {
			// 新建的解码器遇到非法字节会抛异常
			Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(b));
			return "UTF-8";
		} catch (CharacterCodingException e) {
			return "GBK";
		}
	}
}
