// Stand-in for xUtils' ResponseInfo: what a successful request answered.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	/** The response body as a String. */
	public final T result;
	public final int statusCode;

	public ResponseInfo(T result, int statusCode) {
		this.result = result;
		this.statusCode = statusCode;
	}
}
