/*
 * Static file and stream helpers: write a string or bytes to a file after creating its parent
 * folders, read a file or stream fully into bytes or a URL-decoded string, delete trees
 * recursively or empty a folder, and resolve a content URI to a file path through MediaStore.
 * Failures are mostly reported as false, null or an empty string rather than thrown. closeQuietly
 * closes streams and swallows their close errors.
 */
package com.mibezo.c.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;

public class FileUtils {
	private static String TAG = "FileUtils";

	public static boolean saveToFile(String data, File path) {
		// Encodes the string with the platform default charset before writing.
		return saveToFile(data.getBytes(), path);
	}

	public static boolean saveToFile(byte[] data, File file) {
		boolean ret = true;
		FileOutputStream fos = null;
		try {
			File parent = file.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
			fos = new FileOutputStream(file);
			fos.write(data);
		} catch (IOException e) {
			ret = false;
			// An IO failure only turns the result to false; the stream is still closed in finally.
			Log.e(TAG, "Error while write to file - " + e);
		} finally {
			closeQuietly(null, fos);
		}
		return ret;
	}

	public static String read(File file) {
		// Stays empty when the argument is not a regular file or cannot be opened; otherwise holds
		// the URL-decoded contents.
		String data = "";
		if (file != null && file.isFile()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				data = read(fis, "UTF-8");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				closeQuietly(fis, null);
			}
		}
		return data;
	}

	public static byte[] toByteArray(File file) {
		byte[] data = null;
		if (file != null && file.isFile()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				data = toByteArray(fis);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				closeQuietly(fis, null);
			}
		}
		return data;

	}

	public static byte[] toByteArray(InputStream is) {
		// Stays null when the stream is null or a read fails, so partial data is discarded on an
		// IOException.
		byte[] data = null;
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		byte[] buffer = new byte[8 * 1024];
		int bytes;
		try {
			if (is != null) {
				while ((bytes = is.read(buffer)) != -1) {
					result.write(buffer, 0, bytes);
				}

				data = result.toByteArray();
			}
		} catch (IOException e) {
		} finally {
			// Only the in-memory buffer is closed here; the caller's stream stays open, and the
			// file overloads close it themselves.
			closeQuietly(null, result);
		}

		return data;
	}

	public static String read(InputStream is, String encoding) {
		String data = "";
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		byte[] buffer = new byte[8 * 1024];
		int bytes;
		try {
			if (is != null) {
				while ((bytes = is.read(buffer)) != -1) {
					result.write(buffer, 0, bytes);
				}

				// Bytes become text in the default charset and are then URL-decoded, so "a%20b+c"
				// reads as "a b c"; an UnsupportedEncodingException is an IOException and leaves
				// the undecoded text as the result.
				data = new String(result.toByteArray());
				data = URLDecoder.decode(data, encoding);
			}
		} catch (IOException e) {
		} finally {
			closeQuietly(null, result);
		}
		return data;
	}

	/**
	 * Children are removed first, depth-first, because File.delete only removes empty directories.
	 */
	public static void delete(File path) {
		if (path == null || !path.exists()) {
			return;
		}

		if (path.isFile()) {
			path.delete();
		} else {
			File[] files = path.listFiles();
			if (files != null) {
				for (File f : files) {
					delete(f);
				}
			}
			path.delete();
		}
	}

	/**
	 * Deletes everything inside the folder but keeps the folder itself.
	 */
	public static void clearFolder(File folder) {
		if (folder == null || !folder.isDirectory())
			return;

		File[] files = folder.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				delete(files[i]);
			}
		}
	}

	private static void closeQuietly(InputStream in, OutputStream out) {
		try {
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * get absolute image path
	 */
	public static String getAbsoluteImagePath(Context context, Uri uri) {
		return getDataColumn(context, uri, MediaStore.Images.ImageColumns.DATA);
	}

	/**
	 * get absolute video path
	 */
	public static String getAbsoluteVideoPath(Context context, Uri uri) {
		return getDataColumn(context, uri, MediaStore.Video.VideoColumns.DATA);
	}

	/**
	 * get data column; falls back to a lookup by document id when the column is empty
	 */
	private static String getDataColumn(Context context, Uri uri, String column) {
		boolean isDocument = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri);
		// A document URI (KitKat on) also gives its document_id for the fallback lookup below.
		String[] columns = isDocument ? new String[] { column, "document_id" } : new String[] { column };
		Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null);
		String result = "";
		if (cursor == null) {
			return result;
		}
		// Throws if the provider does not expose the requested column.
		int column_index = cursor.getColumnIndexOrThrow(columns[0]);
		String document_id = "";
		if (cursor.moveToFirst()) {
			result = cursor.getString(column_index);
			if (isDocument) {
				document_id = cursor.getString(cursor.getColumnIndexOrThrow(columns[1]));
			}
		}
		cursor.close();
		if (TextUtils.isEmpty(result) && isDocument) {
			// A document id such as "image:1234" becomes "1234"; with no colon, pos is -1 and
			// substring(0) keeps the whole id.
			int pos = document_id.lastIndexOf(":");
			document_id = document_id.substring(pos + 1);
			// The fallback table is chosen by the column name: the image data column queries
			// external images, and any other column queries external video.
			Uri update_uri = MediaStore.Images.ImageColumns.DATA.equals(column) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
					: MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			cursor = context.getContentResolver().query(update_uri, null, "_id = ? ", new String[] { document_id },
					null);
			if (cursor != null) {
				// getColumnIndex returns -1 when the column is missing, which leaves the result
				// empty instead of throwing.
				int index = cursor.getColumnIndex(column);
				if (index >= 0 && cursor.moveToFirst())
					result = cursor.getString(index);
				cursor.close();
			}
		}
		return result;
	}

}
