/*
 * Sends params as one multipart/form-data POST with a random UUID boundary and returns the
 * response body. Parts follow the map's iteration order. A File or a byte[] becomes an
 * application/octet-stream file part, named after the file or, for bytes, after its key; any other
 * value is written as its string text. The method returns the body read in Config.charset on
 * status 200, or an empty string on any other status, and it passes every exception to the caller.
 */
package newx.util;

import java.io.DataOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import newx.app.Config;

/** multipart/form-data 表单上传: File 和 byte[] 作为文件, 其余作为文本 */
public class Upload {
	public static String postForm(String url, Map<String, Object> params) throws Exception {
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(Config.connectTimeout);
		conn.setReadTimeout(Config.readTimeout);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (Map.Entry<String, Object> e : params.entrySet()) {
			Object value = e.getValue();
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"").getBytes(Config.charset));
			if (value instanceof File || value instanceof byte[]) {
				String name = value instanceof File ? ((File) value).getName() : e.getKey();
				out.write(("; filename=\"" + name + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(Config.charset));
				out.write(value instanceof File ? FileUtils.toByteArray((File) value) : (byte[]) value);
			} else {
				out.write(("\r\n\r\n" + value).getBytes(Config.charset));
			}
			out.write("\r\n".getBytes());
		}
		out.write(("--" + boundary + "--\r\n").getBytes());
		out.close();
		return conn.getResponseCode() == 200 ? FileUtils.read(conn.getInputStream(), Config.charset) : "";
	}
}
