// Stand-in for xUtils' HttpUtils: a small HTTP client on HttpURLConnection. send() calls onStart on
// the calling thread, runs the request on a worker thread and posts onSuccess/onFailure to the main
// looper. The cache setting is accepted and ignored.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One cached pool of daemon worker threads and one in-flight counter are shared by every instance,
 * so requests from separate HttpUtils objects are counted together. Responses with a status under
 * 300 reach onSuccess as the UTF-8 body text; other statuses reach onFailure, and so does any
 * exception, with code 0. POST bodies are form-encoded unless some value is a File, which switches
 * the whole body to multipart.
 */
public class HttpUtils {

	private static final int TIMEOUT_MS = 15000;
	private static final AtomicInteger IN_FLIGHT = new AtomicInteger();
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpUtils");
			t.setDaemon(true);
			return t;
		}
	});

	private final String userAgent;

	public HttpUtils() {
		this(null);
	}

	public HttpUtils(String userAgent) {
		this.userAgent = userAgent;
	}

	/**
	 * The expiry is ignored in this stub, unlike xUtils, where it sets how long cached responses
	 * stay valid.
	 */
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		return this;
	}

	/**
	 * Seam for tests: the number of sent requests whose onSuccess/onFailure has not yet run on the
	 * main looper. A callback that sends the next request raises the count before its own request is
	 * counted off, so a chain of requests does not read 0 midway. With a paused main looper, idle it
	 * until this reads 0.
	 */
	public static int inFlight() {
		return IN_FLIGHT.get();
	}

	public <T> void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		callBack.onStart();
		IN_FLIGHT.incrementAndGet();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Runnable delivery;
				try {
					HttpURLConnection conn = connect(method, url, params, userAgent);
					final int status = conn.getResponseCode();
					final String message = conn.getResponseMessage();
					if (status < 300) {
						InputStream in = conn.getInputStream();
						final String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
						in.close();
						delivery = new Runnable() {
							@Override
							@SuppressWarnings("unchecked")
							public void run() {
								callBack.onSuccess(new ResponseInfo<T>((T) body, status));
							}
						};
					} else {
						delivery = failure(callBack, status, message);
					}
					conn.disconnect();
				} catch (Exception e) {
					delivery = failure(callBack, 0, e.toString());
				}
				final Runnable deliver = delivery;
				main.post(new Runnable() {
					@Override
					public void run() {
						try {
							deliver.run();
						} finally {
							IN_FLIGHT.decrementAndGet();
						}
					}
				});
			}
		});
	}

	private static Runnable failure(final RequestCallBack<?> callBack, final int code, final String message) {
		return new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(new HttpException(code, message), message);
			}
		};
	}

	/** Opens the connection and sends the request line, headers and (for POST) the body. */
	static HttpURLConnection connect(HttpMethod method, String url, RequestParams params, String userAgent)
			throws IOException {
		if (params != null && !params.queryParams.isEmpty()) {
			url += (url.contains("?") ? "&" : "?") + encode(params.queryParams);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		conn.setRequestMethod(method.name());
		if (userAgent != null) {
			conn.setRequestProperty("User-Agent", userAgent);
		}
		if (params != null) {
			for (Map.Entry<String, String> h : params.headers.entrySet()) {
				conn.setRequestProperty(h.getKey(), h.getValue());
			}
		}
		if (method == HttpMethod.POST) {
			conn.setDoOutput(true);
			List<Object[]> body = params == null ? null : params.bodyParams;
			boolean multipart = false;
			if (body != null) {
				for (Object[] p : body) {
					multipart |= p[1] instanceof File;
				}
			}
			if (multipart) {
				writeMultipart(conn, body);
			} else {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				if (body != null) {
					out.write(encode(body).getBytes(StandardCharsets.UTF_8));
				}
				out.close();
			}
		}
		return conn;
	}

	private static String encode(List<? extends Object[]> pairs) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Object[] p : pairs) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(String.valueOf(p[0]), "UTF-8")).append('=');
			if (p[1] != null) {
				sb.append(URLEncoder.encode(p[1].toString(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static void writeMultipart(HttpURLConnection conn, List<Object[]> body) throws IOException {
		String boundary = "----HttpUtils" + Long.toHexString(System.nanoTime());
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		for (Object[] p : body) {
			StringBuilder head = new StringBuilder("--").append(boundary)
					.append("\r\nContent-Disposition: form-data; name=\"").append(p[0]).append('"');
			if (p[1] instanceof File) {
				File file = (File) p[1];
				head.append("; filename=\"").append(file.getName())
						.append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
				out.write(head.toString().getBytes(StandardCharsets.UTF_8));
				Files.copy(file.toPath(), out);
			} else {
				head.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n");
				if (p[1] != null) {
					head.append(p[1]);
				}
				out.write(head.toString().getBytes(StandardCharsets.UTF_8));
			}
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		out.close();
	}
}
