/*
 * Stand-in for xUtils 2's com.lidroid.xutils.http.RequestParams (xUtils 2 is not served): the
 * body fields of a POST. Text fields only make a form (application/x-www-form-urlencoded); any
 * file field makes it multipart/form-data. HttpHandler writes the body.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	final String charset;

	final List<String[]> textParams = new ArrayList<String[]>();

	final List<Object[]> fileParams = new ArrayList<Object[]>();

	public RequestParams(String charset) {
		this.charset = charset;
	}

	/** A null value is sent as an empty field. */
	public void addBodyParameter(String name, String value) {
		textParams.add(new String[] { name, value == null ? "" : value });
	}

	public void addBodyParameter(String name, File file) {
		fileParams.add(new Object[] { name, file });
	}
}
