/*
 * Splits the raw string on semicolons and keeps the braced values of resultStatus and result.
 */
package com.mibezo.c.lib.alipay;

/**
 * 支付宝返回的结果串, 形如 resultStatus={9000};memo={...};result={...}, 只取 resultStatus 和 result
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null)
			return;
		for (String part : rawResult.split(";")) {
			// resultStatus is tested first because it also starts with "result"; in the other
			// order its value would land in result.
			if (part.startsWith("resultStatus"))
				resultStatus = value(part, "resultStatus");
			else if (part.startsWith("result"))
				result = value(part, "result");
		}
	}

	private static String value(String part, String key) {
		String prefix = key + "={";
		// "result={ok}" gives "ok"; a part not shaped as key={...} gives "", while null input
		// leaves both fields null.
		return part.startsWith(prefix) && part.endsWith("}") ? part.substring(prefix.length(), part.length() - 1) : "";
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
