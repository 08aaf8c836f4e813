/*
 * Holds what one HTTP call needs: a URL, a method code, and lists of text, byte and URI
 * parameters. Every constructor is private, so instances come only from the static factories.
 * newUpload fixes the method to METHOD_UPLOAD and stores all three lists. The method code defaults
 * to METHOD_POST, so newInstance gives a POST with an empty URL. newPost with params also logs the
 * URL that its parameters would form as a query string.
 */
package com.rentalor.http.request;

import com.rentalor.util.LogMgr;

import java.util.List;

import org.apache.http.NameValuePair;

public class HttpTaskRequest {
	public final static int METHOD_GET = 0;
	public final static int METHOD_POST = 1;
	public final static int METHOD_UPLOAD = 2;

	private int method = METHOD_POST;
	private String url = "";
	private List<NameValuePair> params;
	private List<NameByteValuePair> byteParams; // upload

	private List<NameUriValuePair> uriParams;

	private HttpTaskRequest() {

	}

	private HttpTaskRequest(String url, int method) {
		this.setUrl(url);
		this.setMethod(method);
	}

	private HttpTaskRequest(String url, int method, List<NameValuePair> params) {
		this(url, method);
		this.setParams(params);
	}

	private HttpTaskRequest(String url, List<NameValuePair> nameParams, List<NameByteValuePair> byteParams,
			List<NameUriValuePair> uriParams) {
		this(url, METHOD_UPLOAD, nameParams);
		this.setByteParams(byteParams);
		this.setUriParams(uriParams);
	}

	public static HttpTaskRequest newInstance() {
		return new HttpTaskRequest();
	}

	public static HttpTaskRequest newGet(String url) {
		return new HttpTaskRequest(url, METHOD_GET);
	}

	public static HttpTaskRequest newGet(String url, List<NameValuePair> params) {
		return new HttpTaskRequest(url, METHOD_GET, params);
	}

	public static HttpTaskRequest newPost(String url) {
		return new HttpTaskRequest(url, METHOD_POST);
	}

	public static HttpTaskRequest newPost(String url, List<NameValuePair> params) {
		printUrl(url, params);
		return new HttpTaskRequest(url, METHOD_POST, params);
	}

	public static HttpTaskRequest newUpload(String url, List<NameValuePair> nameValParams, List<NameByteValuePair> nameByteParams, List<NameUriValuePair> nameUriParams) {
		return new HttpTaskRequest(url, nameValParams, nameByteParams, nameUriParams);
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		// A null URL is stored as an empty string, so getUrl never returns null.
		if (null == url) {
			url = "";
		}
		this.url = url;
	}

	public List<NameValuePair> getParams() {
		return this.params;
	}

	public void setParams(List<NameValuePair> params) {
		this.params = params;
	}

	public int getMethod() {
		return this.method;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	public boolean isGetMethod() {
		return METHOD_GET == method;
	}

	public void setByteParams(List<NameByteValuePair> byteParams) {
		this.byteParams = byteParams;
	}

	public List<NameByteValuePair> getByteParams() {
		return byteParams;
	}

	public void setUriParams(List<NameUriValuePair> uriParams) {
		this.uriParams = uriParams;
	}

	public List<NameUriValuePair> getUriParams() {
		return this.uriParams;
	}

	private static void printUrl(String url, List<NameValuePair> params) {
		StringBuffer sbParams = new StringBuffer();
		int index = url.indexOf("?");
		String baseUrl;
		if (index != -1) {
			baseUrl = url.substring(0, index);
			sbParams.append(url.substring(index + 1)).append("&");
		} else {
			baseUrl = url;
		}
		if (params != null) {
			for (int i = 0; i < params.size(); i++) {
				sbParams.append(params.get(i).getName());
				sbParams.append("=");
				sbParams.append(params.get(i).getValue());
				sbParams.append("&");
			}
		}
		String strParams = new String(sbParams);
		// Drops only the final '&'. With no query and no params the buffer is empty, lastIndexOf
		// gives -1, and the bare URL is logged.
		int lastAmp = strParams.lastIndexOf("&");
		if (lastAmp != -1) {
			strParams = strParams.substring(0, lastAmp);
		}
		String requestUrl = baseUrl + (strParams.trim().length() == 0 ? "" : ("?" + strParams));
		LogMgr.d("----post url:" + requestUrl);
	}

}
