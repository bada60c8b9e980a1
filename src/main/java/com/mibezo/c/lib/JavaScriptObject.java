/*
 * Exposes the cached login token to web-page script through a JavascriptInterface method. It
 * returns an empty string when no token is cached or reading it throws.
 */
package com.mibezo.c.lib;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.mibezo.c.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.c.model.Token;

public class JavaScriptObject {
	Context mContxt;
	WebView mWebView;
	
	public JavaScriptObject(Context c,WebView wv) {
		mContxt = c;
		mWebView = wv;
	}

	
	@JavascriptInterface
	public static String getToken() {
        // Any exception is logged and the empty default kept, so script always receives a string,
        // never null.
        String rv = "";
		try {
			Token tk = GlobalCacheUtils.getGlobalToken();
            if (tk == null) return "";
            if (tk.token == null) return "";
            rv = tk.token;
		} catch (Exception e) {
			Log.e("abc", e.toString());
		}
		return rv;
	}
}
