// Stand-in for xUtils' RequestParams: headers, query parameters and body parameters (text or
// file) of one request, in the order they were added. HttpUtils reads the lists.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {

	public final Map<String, String> headers = new LinkedHashMap<String, String>();
	public final List<String[]> queryParams = new ArrayList<String[]>();
	/** Each entry is {name, value}; the value is a String (may be null) or a File. */
	public final List<Object[]> bodyParams = new ArrayList<Object[]>();

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		bodyParams.add(new Object[] { name, file });
	}
}
