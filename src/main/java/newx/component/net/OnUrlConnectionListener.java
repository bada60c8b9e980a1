/*
 * Hooks around a connection: set request headers before it, read the connection after it.
 */
package newx.component.net;

import java.net.HttpURLConnection;

public interface OnUrlConnectionListener {
	/** 连接前处理, 可设置请求头 */
	void beforeConnect(HttpURLConnection conn, String tag);

	/** 连接后处理 */
	void afterConnect(HttpURLConnection conn, String tag);
}
