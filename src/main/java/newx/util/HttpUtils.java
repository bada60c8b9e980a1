/*
 * HTTP helpers over HttpURLConnection: a connectivity check, GET and POST calls that return the
 * response body as a string or pass it to Utils.fromJson, and downloads to a file, a stream or an
 * open InputStream. Downloads and GETs get their connection from openConnection, which applies the
 * Config timeouts and a fixed header; httpPost builds its own connection. Every httpGet overload
 * ends in downloadToString and every httpPost overload in the five-argument httpPost. Both of
 * those call the optional OnUrlConnectionListener before the request goes out and after the body
 * is read, and both finish in disconnectAndClose.
 */
package newx.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import newx.app.Config;
import newx.component.net.OnUrlConnectionListener;

/**
 * HttpUtils
 * 
 */
public class HttpUtils {
	private static String logTag = HttpUtils.class.getSimpleName();

	/**
	 * Reserved keys in an httpPost params map: a byte[] under STREAM is sent as the raw body, and
	 * a value under JSON is sent as a text/json body. STREAM wins if both are present, and all
	 * other keys are then ignored.
	 */
	public static final String STREAM = "stream_params";
	public static final String JSON = "json_params";

	/** 判断网络连接是否正常（仅限无线或移动网络） */
	public static boolean checkConnection(Context ctx) {
		// If the connectivity service is missing, the check returns false instead of failing.
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// True only for a connected Wi-Fi or mobile network; a connected network of any other
		// type, such as Ethernet, counts as no connection.
		return !(info == null || !info.isConnected() || (info.getType() != ConnectivityManager.TYPE_WIFI
				&& info.getType() != ConnectivityManager.TYPE_MOBILE));
	}

	/** GET数据 + JSON映射 */
	public static <T> T httpGet(String url, Class<? extends T> clazz) {
		if (Config.debug) {
			Log.d(logTag, url);
		}
		// No listener and an empty tag; a failed download gives an empty string, which is still
		// passed to Utils.fromJson.
		String json = downloadToString(url, null, "");
		if (Config.debug) {
			Log.d(logTag, json);
		}
		return Utils.fromJson(json, clazz);
	}

	/** GET数据 */
	public static String httpGet(String url, OnUrlConnectionListener listener, String tag) {
		if (Config.debug) {
			Log.d(logTag, url);
		}
		String result = downloadToString(url, listener, tag);
		if (Config.debug) {
			Log.d(logTag, result);
		}
		return result;
	}

	/** GET数据 + JSON映射 */
	public static <T> T httpGet(String url, Map<String, Object> postParams, Class<? extends T> clazz) {
		StringBuffer param = new StringBuffer("");
		if (postParams != null && !postParams.isEmpty()) {
			try {
				Iterator<String> keys = postParams.keySet().iterator();
				while (keys.hasNext()) {
					String key = keys.next();
					param.append("&").append(key).append("=")
							.append(URLEncoder.encode(String.valueOf(postParams.get(key)), Config.charset));
				}
				url = url + "?" + param.toString().substring(1);
			} catch (UnsupportedEncodingException e) {
				// An unsupported Config.charset name makes the whole call return null rather than
				// an empty result.
				return null;
			}
		}
		return httpGet(url, clazz);
	}

	/** GET数据 */
	public static String httpGet(String url, Map<String, Object> postParams, OnUrlConnectionListener listener,
			String tag) {
		// Same query building as the typed overload; a null or empty map leaves url unchanged.
		StringBuffer param = new StringBuffer("");
		if (postParams != null && !postParams.isEmpty()) {
			try {
				Iterator<String> keys = postParams.keySet().iterator();
				while (keys.hasNext()) {
					String key = keys.next();
					param.append("&").append(key).append("=")
							.append(URLEncoder.encode(String.valueOf(postParams.get(key)), Config.charset));
				}
				url = url + "?" + param.toString().substring(1);
			} catch (UnsupportedEncodingException e) {
				return null;
			}
		}
		return httpGet(url, listener, tag);
	}

	/** POST数据 + JSON映射 */
	public static <T> T httpPost(String url, Map<String, Object> postParams, Class<? extends T> clazz) {
		return httpPost(url, postParams, clazz, Config.charset);
	}

	/** POST数据 */
	public static String httpPost(String url, Map<String, Object> postParams, OnUrlConnectionListener listener,
			String tag) {
		String json = httpPost(url, postParams, Config.charset, listener, tag);
		if (Config.debug) {
			Log.d(logTag, json);
		}
		return json;
	}

	/** POST数据 + JSON映射 + 独立字符集 */
	public static <T> T httpPost(String url, Map<String, Object> postParams, Class<? extends T> clazz, String charset) {
		String json = httpPost(url, postParams, charset, null, "");
		if (Config.debug) {
			Log.d(logTag, json);
		}
		return Utils.fromJson(json, clazz);
	}

	/** POST数据 */
	public static String httpPost(String url, Map<String, Object> params, String charset,
			OnUrlConnectionListener listener, String tag) {
		// Set only on the JSON branch; it selects the Content-Type header below.
		boolean jsonType = false;
		HttpURLConnection conn = null;
		OutputStream out = null;
		String result = "";
		try {
			byte[] data = null;
			StringBuffer body = new StringBuffer("");
			if (params == null) {
				// A null map posts an empty body with Content-Length 0.
				data = body.toString().getBytes();
			} else if (params.get(STREAM) != null) {// 附件
				data = (byte[]) params.get(STREAM);
			} else if (params.get(JSON) != null) {// JSON数据
				body.append(params.get(JSON));
				data = body.toString().getBytes();
				jsonType = true;
			} else {// FORM数据
				Iterator<String> keys = params.keySet().iterator();
				while (keys.hasNext()) {
					String key = keys.next();
					// The value under the key "param" is appended raw, with no URL encoding, so
					// any encoding it needs is up to the caller. Every other value goes through
					// URLEncoder with the given charset.
					body.append("&").append(key).append("=")
							.append("param".equals(key) ? params.get(key)
									: URLEncoder.encode(String.valueOf(params.get(key)), charset));
				}
				// Removes the leading ampersand. An empty map leaves the body empty, so this
				// throws StringIndexOutOfBoundsException, which the catch below turns into an
				// empty result.
				body.deleteCharAt(0);
				// getBytes() without a charset encodes in the platform default, and Content-Length
				// is taken from these bytes, not from the string length.
				data = body.toString().getBytes();
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(Config.connectTimeout);
			conn.setReadTimeout(Config.readTimeout);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					jsonType ? "text/json" : "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			// The listener runs after the default headers are set and before getOutputStream
			// connects, which is the last point where request properties can still be changed.
			if (listener != null) {
				listener.beforeConnect(conn, tag); // ※调用前处理
			}
			out = conn.getOutputStream();
			out.write(data, 0, data.length); // 写入参数
			if (Config.debug) {
				Log.d(logTag, "url: " + url + ", params: " + body.toString());
			}
			// getResponseCode completes the request and waits for the status line.
			int code = conn.getResponseCode();
			if (Config.debug) {
				Log.d(logTag, "responseCode: " + code);
			}
			// Only status 200 yields a body; any other code, including other 2xx codes, gives an
			// empty string, and afterConnect still runs.
			result = code == 200 ? FileUtils.read(conn.getInputStream(), charset) : "";
			if (listener != null) {
				listener.afterConnect(conn, tag); // ※调用后处理
			}
		} catch (Exception e) {
			Log.e(logTag, "Error in httpPost - " + e);
			result = "";
		} finally {
			disconnectAndClose(conn, null, out);
		}
		return result;
	}

	/** 下载文件 */
	public static boolean downloadToFile(String url, File file) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// The file is created or truncated before the download starts, so a failed download
			// leaves an empty or partial file. The finally close covers the case where
			// openConnection returned null and downloadToStream never wrapped fos.
			return downloadToStream(url, fos);
		} catch (FileNotFoundException e) {
			return false;
		} finally {
			disconnectAndClose(null, null, fos);
		}
	}

	/** 下载流 */
	public static boolean downloadToStream(String url, OutputStream os) {
		HttpURLConnection conn = openConnection(url);
		boolean success = false;
		if (conn != null) {
			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;
			try {
				// Closing bos in disconnectAndClose also flushes and closes the caller's os, so
				// the caller cannot keep writing to it after this returns.
				bis = new BufferedInputStream(conn.getInputStream());
				bos = new BufferedOutputStream(os);
				byte[] buf = new byte[8 * 1024];
				int len = 0;
				while ((len = bis.read(buf)) != -1) {
					bos.write(buf, 0, len);
				}
				// Set only after the whole body is copied; a status of 400 or above makes
				// getInputStream throw, which is logged and returns false.
				success = true;
			} catch (IOException e) {
				Log.e(logTag, "Error in downloadToStream - " + e);
			} finally {
				disconnectAndClose(conn, bis, bos);
			}
		}
		return success;
	}

	/** 获取下载流 */
	public static InputStream getInputStream(String url) {
		InputStream is = null;
		HttpURLConnection conn = openConnection(url);
		// The connection is never disconnected here: the caller owns the returned stream and must
		// close it, and gets null if the URL was bad or the request failed.
		if (conn != null) {
			try {
				is = conn.getInputStream();
			} catch (IOException e) {
				Log.e(logTag, "Error in getInputStream - " + e);
			}
		}
		return is;
	}

	/** 下载并转化成字符串 */
	public static String downloadToString(String url, OnUrlConnectionListener listener, String tag) {
		HttpURLConnection conn = openConnection(url);
		if (conn == null) {
			return "";
		}
		String result = "";
		try {
			if (listener != null) {
				listener.beforeConnect(conn, tag); // ※调用前处理
			}
			// The response code is not checked. A status that makes getInputStream throw ends in
			// the catch with an empty string, while other statuses return their body.
			result = FileUtils.read(conn.getInputStream(), Config.charset);
			if (listener != null) {
				listener.afterConnect(conn, tag); // ※调用后处理
			}
		} catch (IOException e) {
			Log.e(logTag, "Error in downloadToString - " + e);
			result = "";
		} finally {
			disconnectAndClose(conn, null, null);
		}
		return result;
	}

	/** 获取网络连接 */
	private static HttpURLConnection openConnection(String url) {
		HttpURLConnection conn = null;
		try {
			// openConnection only creates the connection object. The request starts later at
			// getInputStream or getResponseCode, so the header set here still goes out.
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(Config.connectTimeout); // 连接超时
			conn.setReadTimeout(Config.readTimeout); // 读取超时
			// Every connection made here carries this fixed version header; httpPost builds its
			// own connection and does not send it.
			String key = "FL_CUSTOMER_APP_VERSION";
			String value = "1.4.0";
			conn.setRequestProperty(key, value);
		} catch (Exception e) {
			// A malformed URL or unsupported protocol fails before conn is assigned, so null is
			// returned; each caller checks for null.
			Log.e(logTag, "Error in getUrlConnection - " + e);
		}
		return conn;
	}

	/** 2.2以前的系统，关闭http长连接 */
	private static void disableKeepAliveOnOldDevices() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			// Setting http.keepAlive to false turns off connection reuse for the whole process,
			// not just for this class.
			System.setProperty("http.keepAlive", Boolean.FALSE.toString());
		}
	}

	/** 断开并关闭 */
	private static void disconnectAndClose(HttpURLConnection conn, InputStream is, OutputStream os) {
		// Close errors are caught, so disconnect below still runs.
		try {
			if (os != null) {
				os.close();
			}
			if (is != null) {
				is.close();
			}
		} catch (IOException e) {
		}
		if (conn != null) {
			conn.disconnect();
		}
	}

}
