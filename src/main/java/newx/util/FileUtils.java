/*
 * Static file helpers that write bytes or text to a file, read a file or stream fully into memory
 * through an 8 KB buffer, delete directory trees recursively, and resolve a content Uri to a
 * filesystem path. The File-based readers open a FileInputStream, hand it to the matching stream
 * reader, then close it. The stream readers close only their own buffer, so a stream passed in
 * directly stays the caller's to close. IOExceptions are logged or swallowed and reported as
 * false, null or an empty string rather than thrown.
 */
package newx.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * FileUtils
 * 
 */
public class FileUtils {
	private static String logTag = FileUtils.class.getSimpleName();

	/** 将字符串写入到文本文件中 */
	public static boolean saveToFile(String content, File file) {
		// String.getBytes() with no argument encodes in the platform default charset, while
		// read(File) decodes as UTF-8, so the two match only where the default is UTF-8.
		return saveToFile(content.getBytes(), file);
	}

	/** 将字节数组保存到文件中 */
	public static boolean saveToFile(byte[] bytes, File file) {
		FileOutputStream fos = null;
		try {
			// The result of mkdirs is not checked; if it fails, the FileOutputStream constructor
			// throws FileNotFoundException, an IOException, and the method returns false.
			File dir = file.getParentFile(); // 创建上级目录
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Opening without the append flag truncates an existing file, so afterwards it holds
			// exactly these bytes.
			fos = new FileOutputStream(file); // 覆盖写入
			fos.write(bytes);
			return true;
		} catch (IOException e) {
			Log.e(logTag, "Error while write to file - " + e);
			return false;
		} finally {
			// Runs on both the success and the failure return; closeStreams accepts the null fos
			// left when the constructor threw.
			closeStreams(null, fos);
		}
	}

	/** 读文件转换成数据 */
	public static String read(File file) {
		String result = "";
		// A null, missing or directory argument skips reading and returns the empty string, the
		// same as a file that cannot be opened.
		if (file != null && file.isFile()) {
			InputStream fis = null;
			try {
				fis = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return result;
			}
			result = read(fis, "UTF-8");
			closeStreams(fis, null);
		}
		return result;
	}

	/** 读文件转换成字节数组 */
	public static byte[] toByteArray(File file) {
		byte[] result = null;
		// Unlike read(File), a null, missing or unopenable file yields null, not an empty array;
		// an existing empty file yields a zero-length array.
		if (file != null && file.isFile()) {
			InputStream fis = null;
			try {
				fis = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return result;
			}
			result = toByteArray(fis);
			closeStreams(fis, null);
		}
		return result;
	}

	/** 读文件转换成字节数组 */
	public static byte[] toByteArray(InputStream is) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8 * 1024];
		int len = 0;
		byte[] result = null;
		try {
			if (is != null) {
				// read returns -1 only at end of stream, so every chunk is copied; a 20 KB stream
				// arrives as 8192, 8192 and 4096 bytes, or in smaller pieces if the stream returns
				// fewer.
				while ((len = is.read(buf)) != -1) {
					bos.write(buf, 0, len);
				}
				// A null stream, or an IOException part-way through, leaves result null and
				// discards any bytes already buffered.
				result = bos.toByteArray();
			}
		} catch (IOException e) {
		} finally {
			closeStreams(null, bos);
		}
		return result;
	}

	/** 输入流转换成字符串 */
	public static String read(InputStream is, String charset) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8 * 1024];
		int len = 0;
		String result = "";
		try {
			if (is != null) {
				while ((len = is.read(buf)) != -1) {
					bos.write(buf, 0, len);
				}
				// Bytes are collected first and decoded once, so a multi-byte character split
				// across two reads still decodes correctly; an unknown charset name throws
				// UnsupportedEncodingException, and the empty string is returned.
				result = new String(bos.toByteArray(), charset);
			}
		} catch (IOException e) {
		} finally {
			closeStreams(null, bos);
		}
		return result;
	}

	/** 删除单个文件或目录 */
	public static void delete(File file) {
		// Children go before their directory because File.delete fails on a non-empty directory;
		// return values are ignored, so a partly deleted tree gives no signal.
		if (file != null && file.exists()) {
			if (file.isFile()) {
				file.delete(); // 删除文件
			} else {
				// listFiles returns null when the directory cannot be listed, and then only the
				// directory delete itself is tried.
				File[] files = file.listFiles();
				if (files != null) {
					int length = files.length;
					for (int i = 0; i < length; i++) {
						delete(files[i]); // 递归删除文件
					}
				}
				file.delete(); // 删除文件夹
			}
		}
	}

	/** 清空一个文件夹 */
	public static void clearFolder(File dir) {
		// Only the contents are removed; dir itself is kept, and a null or non-directory argument
		// is ignored.
		if (dir != null && dir.isDirectory()) {
			// 删除它的所有子项
			File[] files = dir.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					delete(files[i]); // 删除子文件或子文件夹
				}
			}
		}
	}

	/** 关闭所有流 */
	private static void closeStreams(InputStream is, OutputStream os) {
		try {
			if (os != null) {
				os.close();
			}
			if (is != null) {
				is.close();
			}
		} catch (IOException e) {
		}
	}

	/** 根据URI获取图片绝对路径 */
	public static String getAbsoluteImagePath(Context ctx, Uri uri) {
		return queryMediaPath(ctx, uri, MediaStore.Images.Media.DATA);
	}

	/** 根据URI获取视频绝对路径 */
	public static String getAbsoluteVideoPath(Context ctx, Uri uri) {
		return queryMediaPath(ctx, uri, MediaStore.Video.Media.DATA);
	}

	/** 查询媒体文件绝对路径 */
	private static String queryMediaPath(Context ctx, Uri uri, String column) {
		// only a document URI (KitKat on) has a document_id for the fallback lookup below
		boolean isDocument = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(ctx, uri);
		// document_id is asked for only on document Uris, so projection[1] exists exactly when
		// isDocument is true.
		String[] projection = isDocument ? new String[] { column, "document_id" } : new String[] { column };
		Cursor cursor = ctx.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return "";
		}
		// getColumnIndexOrThrow throws IllegalArgumentException if the provider lacks the
		// requested column.
		int column_index = cursor.getColumnIndexOrThrow(projection[0]);
		// An empty cursor means nothing matched the Uri; it is closed before the empty-string
		// return.
		if (!cursor.moveToFirst()) {
			cursor.close();
			return "";
		}
		String path = cursor.getString(column_index);
		String document_id = "";
		if (isDocument) { // android sdk 19(KITKAT)
			document_id = cursor.getString(cursor.getColumnIndexOrThrow(projection[1]));
		}
		cursor.close();
		// Fallback for a document Uri whose row has no path: the same kind of media is looked up
		// again by id in the external media table.
		if (Utils.isEmpty(path) && isDocument) {
			// Keeps the part after the last colon, so "image:42" becomes "42"; with no colon,
			// lastIndexOf gives -1 and the whole id is kept.
			document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
			// The column decides the table: the image data column selects the image table, and any
			// other column selects the video table.
			Uri queryUri = MediaStore.Images.Media.DATA.equals(column) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
					: MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			cursor = ctx.getContentResolver().query(queryUri, null, "_id = ? ", new String[] { document_id }, null);
			if (cursor == null) {
				return path;
			}
			if (cursor.moveToFirst()) {
				// If no row has that id, path keeps the empty value from the first query.
				path = cursor.getString(cursor.getColumnIndex(column));
			}
			cursor.close();
		}
		return path;
	}

}
