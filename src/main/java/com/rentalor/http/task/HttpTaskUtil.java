/*
 * Fills a bare HttpGet or HttpPost from an HttpTaskRequest: GET appends the params to the URL,
 * while the other methods set the URL and an entity. The caller must pass a request object
 * matching the method, since r is cast to HttpRequestBase or HttpEntityEnclosingRequestBase.
 */
package com.rentalor.http.task;

import com.rentalor.http.request.HttpTaskRequest;
import com.rentalor.http.request.NameByteValuePair;
import com.rentalor.http.request.NameUriValuePair;

import java.io.File;
import java.net.URI;
import java.util.List;

import org.apache.http.Consts;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * Copies an HttpTaskRequest into the bare HttpGet or HttpPost made by HttpTask.
 */
class HttpTaskUtil {

	/**
	 * Text parts declare UTF-8 so non-ASCII field values keep their encoding inside the multipart
	 * body.
	 */
	private static final ContentType TEXT_UTF8 = ContentType.create("text/plain", Consts.UTF_8);

	/**
	 * GET: the params go in the query string. POST: a UTF-8 form. UPLOAD: multipart/form-data from
	 * the params, the byte parts and the files.
	 */
	static void setDataToHttpUriRequest(HttpTaskRequest req, HttpUriRequest r) throws Exception {
		String url = req.getUrl();
		List<NameValuePair> params = req.getParams();
		if (req.isGetMethod()) {
			if (params != null && !params.isEmpty()) {
				// Joins with "&" when the URL already has a query, e.g. "a?x=1" with param y=2
				// becomes "a?x=1&y=2".
				url += (url.indexOf('?') == -1 ? "?" : "&") + URLEncodedUtils.format(params, "UTF-8");
			}
			((HttpRequestBase) r).setURI(URI.create(url));
			return;
		}
		HttpEntityEnclosingRequestBase post = (HttpEntityEnclosingRequestBase) r;
		post.setURI(URI.create(url));
		if (req.getMethod() == HttpTaskRequest.METHOD_UPLOAD) {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(Consts.UTF_8);
			if (params != null) {
				for (NameValuePair pair : params) {
					builder.addTextBody(pair.getName(), pair.getValue(), TEXT_UTF8);
				}
			}
			if (req.getByteParams() != null) {
				for (NameByteValuePair pair : req.getByteParams()) {
					// Every byte part is sent as image/jpeg with the file name built from the part
					// name, e.g. part "photo" becomes "photo.jpg".
					builder.addBinaryBody(pair.getName(), pair.getValue(), ContentType.create("image/jpeg"),
							pair.getName() + ".jpg");
				}
			}
			if (req.getUriParams() != null) {
				for (NameUriValuePair pair : req.getUriParams()) {
					// File parts take their content from the path and their file name from its
					// last segment.
					builder.addBinaryBody(pair.getName(), new File(pair.getValue()));
				}
			}
			post.setEntity(builder.build());
		} else if (params != null) {
			// Reached only for a non-upload POST; with null params the request goes out with no
			// body.
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		}
	}
}
