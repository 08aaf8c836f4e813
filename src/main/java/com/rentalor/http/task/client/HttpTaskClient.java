/*
 * Wraps one DefaultHttpClient with a thread-safe connection manager and 15-second connect and
 * 30-second read timeouts. Every execute method goes through executeEntity, which refuses work
 * after shutdown, applies the optional forced route and turns a non-2xx status into
 * HttpResponseException after draining the body. The public methods then read the entity as text
 * or bytes, hand its stream to a callback, or just discard it.
 */
package com.rentalor.http.task.client;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Thread-safe HttpClient shared by all HttpTasks. After shutdown() every execute method throws
 * HttpClientShutdownException; a reply other than 2xx throws an IOException.
 */
@SuppressWarnings("deprecation")
public class HttpTaskClient {
	private static final int TIMEOUT_CONNECT = 15 * 1000;
	private static final int TIMEOUT_SOCKET = 30 * 1000;

	private final DefaultHttpClient mHttpClient;
	/**
	 * volatile so a shutdown on one thread is seen by requests started on other threads.
	 */
	private volatile boolean mShutdown;

	public interface InputStreamCallback {
		void onInputStream(InputStream is);
	}

	private HttpTaskClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_SOCKET);
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// The thread-safe manager lets this one client serve requests from several threads at
		// once.
		mHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
	}

	public static HttpTaskClient newThreadSafeHttpClient() {
		return new HttpTaskClient();
	}

	/**
	 * The server setting: when the system property "microtrip.server" is set (e.g.
	 * http://127.0.0.1:8765), every request goes there over plain HTTP, keeping its path and Host
	 * header. Unset, nothing changes.
	 */
	public static void applyServerSetting(HttpParams params) {
		String server = System.getProperty("microtrip.server");
		if (server != null && server.length() > 0) {
			params.setParameter(ConnRoutePNames.FORCED_ROUTE, new HttpRoute(HttpHost.create(server)));
		}
	}

	public boolean isShutdown() {
		return mShutdown;
	}

	public void shutdown() {
		mShutdown = true;
		// The flag is set first, so new calls fail with HttpClientShutdownException instead of
		// reaching the closed manager.
		mHttpClient.getConnectionManager().shutdown();
	}

	public String executeText(HttpUriRequest request) throws IOException, HttpClientShutdownException {
		HttpEntity entity = executeEntity(request);
		// A reply without a body gives "" rather than null; UTF-8 is used when the reply names no
		// charset.
		return entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
	}

	public byte[] executeByteArray(HttpUriRequest request) throws IOException, HttpClientShutdownException {
		HttpEntity entity = executeEntity(request);
		// A reply without a body gives an empty array rather than null.
		return entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
	}

	public void executeInputStream(HttpUriRequest request, InputStreamCallback callback) throws IOException,
			HttpClientShutdownException {
		HttpEntity entity = executeEntity(request);
		if (entity == null) {
			return;
		}
		try {
			// The stream is usable only inside the callback; consuming it in finally releases the
			// connection even when the callback throws.
			callback.onInputStream(entity.getContent());
		} finally {
			EntityUtils.consume(entity);
		}
	}

	public void execute(HttpUriRequest request) throws IOException, HttpClientShutdownException {
		// Consuming the body returns the connection to the manager; a null entity is accepted.
		EntityUtils.consume(executeEntity(request));
	}

	private HttpEntity executeEntity(HttpUriRequest request) throws IOException, HttpClientShutdownException {
		if (mShutdown) {
			throw new HttpClientShutdownException();
		}
		// Set on each request's own params, so the route is applied per request.
		applyServerSetting(request.getParams());
		HttpResponse response = mHttpClient.execute(request);
		int code = response.getStatusLine().getStatusCode();
		if (code < 200 || code >= 300) {
			// The error body is drained first so the connection is released before the exception
			// leaves.
			EntityUtils.consume(response.getEntity());
			throw new HttpResponseException(code, response.getStatusLine().getReasonPhrase());
		}
		return response.getEntity();
	}
}
