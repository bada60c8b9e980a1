// Stand-in for Alipay's PayTask (billing): it never takes a payment. Every pay() answers "cancelled by
// the user" (resultStatus 6001, never 9000) in the key={value};... form that PayResult parses.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={支付已取消};result={}";
	}

	/** No Alipay account is present on this device. */
	public boolean checkAccountIfExist() {
		return false;
	}
}
