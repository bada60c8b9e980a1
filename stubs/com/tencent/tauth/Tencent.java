// Stand-in for the QQ SDK's Tencent: accepts a share, reports it complete at once, and keeps the
// last share's parameters for tests.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {

	/** The parameters of the last share to QQ. */
	public static Bundle lastShareParams;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		lastShareParams = params;
		listener.onComplete(new JSONObject());
	}

	/** The share was reported in shareToQQ, so there is nothing left to deliver. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
