/*
 * Called with a request's result, or with its tag when none arrives.
 */
package newx.component.net;

public interface OnHttpRequestListener {
	/** 请求失败或没有数据 */
	void onNoResponse(String tag);

	void onRequestFinish(Result result);
}
