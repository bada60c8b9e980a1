// Stand-in for the WeChat SDK's IWXAPI: accepts registration and share requests, reports success,
// and keeps the last request sent for tests.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class IWXAPI {

	/** The last share request sent through any IWXAPI. */
	public static SendMessageToWX.Req lastReq;

	public boolean registerApp(String appId) {
		return true;
	}

	public boolean sendReq(SendMessageToWX.Req req) {
		lastReq = req;
		return true;
	}
}
