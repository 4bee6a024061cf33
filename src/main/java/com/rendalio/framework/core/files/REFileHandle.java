/*
 * Static helpers keyed by file path. They create directories, test whether a file exists and how
 * old it is, and delete files. They also move data in and out of files as Java serialization, raw
 * streams or bitmaps. Writers create or overwrite the target file. Readers that return a stream
 * leave closing it to the caller; the others close their own streams.
 */
package com.rendalio.framework.core.files;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 文件操作
 * 
 * 
 */
public class REFileHandle {

	public static void makeDirs(String path) {
		// mkdirs returns false both when the directory already exists and when it cannot be made.
		// The result is ignored here.
		new File(path).mkdirs();
	}

	public static boolean fileIsExists(String path) {
		return new File(path).exists();
	}

	/**
	 * 文件最后修改时间是否已超过 expiredHours 小时
	 */
	public static boolean checkCacheFileIsExpired(String path, long expiredHours) {
		// lastModified is 0 for a missing file, so a missing path counts as expired. With
		// expiredHours 2, a file is expired once more than 7,200,000 ms have passed since its last
		// write.
		return System.currentTimeMillis() - new File(path).lastModified() > expiredHours * 3600000L;
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}

	/**
	 * 读取序列化保存的对象
	 */
	public static Object getObjectfromFile(String path) throws IOException,
			ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
		try {
			// Throws ClassNotFoundException when the stored class is not on the classpath. The
			// stream is closed in either case.
			return in.readObject();
		} finally {
			in.close();
		}
	}

	/**
	 * 序列化保存对象（对象须实现Serializable）
	 */
	public static void writeToObject(Object data, String path) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(
					new FileOutputStream(path));
			try {
				out.writeObject(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// The error is printed and not rethrown, so the caller gets no signal that the write
			// failed.
			e.printStackTrace();
		}
	}

	public static InputStream getFileStream(String path)
			throws FileNotFoundException {
		return new FileInputStream(path);
	}

	/**
	 * 把输入流写入文件，输入流由调用者关闭
	 */
	public static void writeFile(InputStream in, String path) throws IOException {
		// Creates the file or truncates an existing one, then copies 4096-byte chunks until read
		// returns -1.
		FileOutputStream out = new FileOutputStream(path);
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			out.close();
		}
	}

	/**
	 * 通过文件描述符读取图片，文件不存在或无法解码时返回null
	 */
	public static Bitmap getBitmapFD(String path) {
		try {
			FileInputStream in = new FileInputStream(path);
			try {
				// decodeFileDescriptor returns null when the bytes are not an image. The stream is
				// closed after decoding.
				return BitmapFactory.decodeFileDescriptor(in.getFD());
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 保存图片，扩展名为png时存为PNG，否则存为JPEG
	 */
	public static void storeImageToFile(Bitmap bitmap, String fileType,
			String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			// The compare ignores case, so "PNG" also selects PNG. Quality 100 matters only for
			// JPEG, since PNG is lossless.
			bitmap.compress("png".equalsIgnoreCase(fileType) ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
		}
	}
}
