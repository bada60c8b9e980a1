/*
 * Implements the HTTP request listener with callbacks that ignore both missing responses and
 * finished results.
 */
package com.mibezo.c.component;

import newx.component.net.OnHttpRequestListener;
import newx.component.net.Result;

public class HttpHandle implements OnHttpRequestListener {

	@Override
	public void onNoResponse(String tag) {

	}

	@Override
	public void onRequestFinish(Result result) {

	}

}
