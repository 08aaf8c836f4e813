/*
 * Sends form-encoded POST requests that create and update trip albums, edit photos and fetch an
 * upload token, plus one multipart photo upload, and returns each response body as a UTF-8 string.
 * All calls share one HttpClient whose request executor raises mReceivingResp as soon as a
 * response starts arriving. executePostText and executeUpload lower that flag again in
 * handlePreShutdown once the body is read or the call fails. shutdown reads the flag under
 * mSyncObj: while a response is in flight it only sets mPreShutdown, and the real shutdown runs
 * when that response finishes; otherwise it shuts the connection manager down at once.
 */
package com.torbelio.android.microtrip.helper;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.torbelio.android.microtrip.R;
import com.torbelio.android.qiniu.utils.QNInputStreamAt;
import com.torbelio.android.qiniu.utils.QNMultipartEntity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpClientConnection;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestExecutor;
import org.apache.http.util.EntityUtils;

public class TripAlbumSyncHttpClient {
	
	/**
	 * Built once in the constructor and shared by every request, so shutting down its connection
	 * manager affects all later calls on this instance.
	 */
	private HttpClient mHttpClient;
	/**
	 * Set by shutdown only while a response is being received; handlePreShutdown then performs the
	 * deferred shutdown.
	 */
	private boolean mPreShutdown;
	/**
	 * Raised by the executor in doReceiveResponse on the request thread and read by shutdown,
	 * possibly from another thread.
	 */
	private boolean mReceivingResp;
	/**
	 * Guards both flags so shutdown and handlePreShutdown see a consistent pair and cannot both
	 * act on a half-updated state.
	 */
	private Object mSyncObj = new Object();
	
	public TripAlbumSyncHttpClient() {
		mHttpClient = getHttpClient();
	}
	
	/**
	 * Called from inside the request executor, so it takes the same lock that shutdown uses.
	 */
	private void setReceivingResp(boolean bReceiving) {
		synchronized (mSyncObj) {
			mReceivingResp = bReceiving;
		}
	}
	
	/**
	 * Never blocks waiting for a response; when it defers, the actual shutdown happens on the
	 * thread that is reading the response.
	 */
	public void shutdown() {
		synchronized (mSyncObj) {
			if (mReceivingResp) mPreShutdown = true;
			else mHttpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Runs after each request's body is read, or its receiving failed; only then is the response
	 * no longer being received. mPreShutdown is never cleared, so once set, every later request on
	 * this instance ends with another shutdown call.
	 */
	private void handlePreShutdown() {
		synchronized (mSyncObj) {
			mReceivingResp = false;
			if (mPreShutdown)
				mHttpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * A null token, title or description is sent as an empty string, so all five fields are always
	 * present in the form.
	 */
	public String executeTripAlbumCreate(
			String token,
			String title,
			String desc) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("client_id", "YOUR_CLIENT_ID"));
		params.add(new BasicNameValuePair("client_secret", "YOUR_CLIENT_SECRET"));
		params.add(new BasicNameValuePair("oauth_token", token == null ? "" : token));
		params.add(new BasicNameValuePair("name", title == null ? "" : title));
		params.add(new BasicNameValuePair("description", desc == null ? "" : desc));
		
		return executePostText("https://open.api.example/album/album/add_album", params);
	}
	
	/**
	 * The name field is always sent, empty if the title is null; description, albumid and photoid
	 * are left out entirely when null, so a call that passes only a cover photo id sends just
	 * credentials, token, name and photoid.
	 */
	public String executeTripAlbumUpdate(
			String token,
			String albumId,
			String title,
			String desc,
			String coverPhotoId) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("client_id", "YOUR_CLIENT_ID"));
		params.add(new BasicNameValuePair("client_secret", "YOUR_CLIENT_SECRET"));
		params.add(new BasicNameValuePair("oauth_token", token == null ? "" : token));
		params.add(new BasicNameValuePair("name", title == null ? "" : title));
		if (desc != null) params.add(new BasicNameValuePair("description", desc));
		if (albumId != null) params.add(new BasicNameValuePair("albumid", albumId));
		if (coverPhotoId != null) params.add(new BasicNameValuePair("photoid", coverPhotoId));
		
		return executePostText("https://open.api.example/album/album/add_album", params);
	}
	
	/**
	 * Carries only the client credentials; the returned body is what executeTripPhotoUpload later
	 * expects as upToken.
	 */
	public String executeQiniuToken() throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("client_id", "YOUR_CLIENT_ID"));
		params.add(new BasicNameValuePair("client_secret", "YOUR_CLIENT_SECRET"));
		
		return executePostText("https://open.api.example/album/common/get_qiniu_token", params);
	}
	
	public String executeTripPhotoUpload(
			Context context,
			String upToken,
			String uid,
			String albumid,
			String localPhotoId,
			String isCover,
			String desc,
			String poiid,
			String fileUri) throws Exception {
		QNInputStreamAt qsa = null;
		try {
			QNMultipartEntity entity = new QNMultipartEntity();
			// The key doubles as the file name of the upload part; for example, uid "42" and
			// localPhotoId "7" give "mtmp_42_7_index".
			String photoKey = "mtmp_" + uid + "_" + localPhotoId + "_index";
			entity.addField("token", upToken);
			entity.addField("key", photoKey);
			entity.addField("x:uid", uid);
			entity.addField("x:albumid", albumid);
			entity.addField("x:iscover", isCover);
			if (desc != null)
				entity.addField("x:description", desc);
			entity.addField("x:equipment", "2");
			if (poiid != null)
				entity.addField("x:poiid", poiid);
			// If fileUri cannot be opened, the default cover drawable is uploaded instead, so a
			// missing file does not stop the request.
			qsa = getQNInputStreamAt(context, Uri.parse(fileUri), R.drawable.ic_trip_album_cover_def);
			entity.addField("crc32", qsa.crc32() + "");
			entity.addFile("file", null, photoKey, qsa);
			return executeUpload("http://up.qiniu.com", entity);
		} catch (Exception e) {
			throw e;
		} finally {
			// Runs on success and on failure; qsa stays null only when an exception happens before
			// the stream is created.
			if (qsa != null) qsa.close();
		}
	}
	
	/**
	 * The photo id and description are always sent, empty when null, while poiid is included only
	 * when non-null.
	 */
	public String executeTripPhotoUpdate(
			String token,
			String photoId,
			String desc,
			String poiid) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("client_id", "YOUR_CLIENT_ID"));
		params.add(new BasicNameValuePair("client_secret", "YOUR_CLIENT_SECRET"));
		params.add(new BasicNameValuePair("oauth_token", token == null ? "" : token));
		params.add(new BasicNameValuePair("photoid", photoId == null ? "" : photoId));
		params.add(new BasicNameValuePair("description", desc == null ? "" : desc));
		if (poiid != null) {
			params.add(new BasicNameValuePair("poiid", poiid));
		}
		
		return executePostText("https://open.api.example/album/photo/edit_photo", params);
	}
	
	private QNInputStreamAt getQNInputStreamAt(Context context, Uri uri, int defRid) throws 
			FileNotFoundException, Resources.NotFoundException {
		InputStream fis = null;
        // openInputStream may throw or return null; the exception is dropped so that both cases
        // reach the fallback below.
        try {
            fis = context.getContentResolver().openInputStream(uri);
        } catch (Exception e) {
        }
        // Fall back to the default resource when the uri cannot be opened
        if (fis == null) fis = context.getResources().openRawResource(defRid);
        return QNInputStreamAt.fromInputStream(context, fis);
	}
	
	/**
	 * mReceivingResp is cleared by handlePreShutdown, after the body is read and consumed or the
	 * request failed, so a deferred shutdown runs only after the response is fully read.
	 */
	private String executePostText(
			String uri,
			List<NameValuePair> params) throws Exception {
		HttpPost httpPost = getHttpPost(uri, params);	
		try {
			HttpResponse resp = mHttpClient.execute(httpPost);
			HttpEntity entity = resp.getEntity();
			// Reads the whole body and uses UTF-8 only when the response does not declare its own
			// charset.
			String ret = EntityUtils.toString(entity, "UTF-8");
			// Releasing the entity frees the connection, so the shared client can run its next
			// request.
			entity.consumeContent();
			return ret;
		} finally {
			// In finally, so the receiving flag is lowered and any deferred shutdown runs even
			// when execute or reading throws.
			handlePreShutdown();
		}
	}
	
	/**
	 * Same flow as executePostText, but it sends a ready-made entity instead of form parameters.
	 */
	private String executeUpload(
			String uri,
			HttpEntity entityUpload) throws ClientProtocolException, IOException {
		HttpPost httpPost = getUploadHttpPost(uri, entityUpload);	
		try {
			HttpResponse resp = mHttpClient.execute(httpPost);
			HttpEntity entity = resp.getEntity();
			String ret = EntityUtils.toString(entity, "UTF-8");
			entity.consumeContent();
			return ret;
		} finally {
			handlePreShutdown();
		}
	}
	
	private HttpPost getHttpPost(String uri, List<NameValuePair> params) throws Exception {
		HttpPost httpPost = new HttpPost();
		httpPost.setURI(URI.create(uri));
		httpPost.setHeader("Charset", "UTF-8");
		httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
		// With null params the POST is sent without a body.
		if (params != null)
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

		return httpPost;
	}
	
	private HttpPost getUploadHttpPost(String uri, HttpEntity entityUpload) {
		HttpPost httpPost = new HttpPost();
		httpPost.setURI(URI.create(uri));	
		httpPost.setHeader("Charset", "UTF-8");
		// The Content-Type comes from the multipart entity, so the header carries that entity's
		// boundary rather than a fixed value.
		httpPost.setHeader("Content-Type", entityUpload.getContentType().getValue());
		httpPost.setEntity(entityUpload);
		return httpPost;
	}
	
	private HttpClient getHttpClient() {
		HttpClient httpClient = getMicroTripHttpClient();
		SchemeRegistry registies = httpClient.getConnectionManager().getSchemeRegistry();
		// Registers a plain-socket scheme for port 80 in this client's registry, which the http
		// upload address relies on.
		registies.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		return httpClient;
	}
	
	// Tracks when a response is being received so shutdown can be deferred until it completes
	private HttpClient getMicroTripHttpClient() {
		// An anonymous subclass that swaps in the executor below, which is the only place
		// mReceivingResp is set to true.
		DefaultHttpClient httpClient = new DefaultHttpClient() {
			@Override
			protected HttpRequestExecutor createRequestExecutor() {
				return new HttpRequestExecutor() {
					@Override
					protected HttpResponse doReceiveResponse(
							HttpRequest request, HttpClientConnection conn,
							HttpContext context) throws HttpException,
							IOException {
						// The flag is cleared by handlePreShutdown once the body is read or the
						// request failed.
						setReceivingResp(true);
						return super.doReceiveResponse(request, conn, context);
					}

					@Override
					protected boolean canResponseHaveBody(HttpRequest request,
							HttpResponse response) {
						return super.canResponseHaveBody(request, response);
					}
				};
			}
		};
		com.rentalor.http.task.client.HttpTaskClient.applyServerSetting(httpClient.getParams());
		return httpClient;
	}
	
}
