/*
 * Loads an image off the main thread into the view, from a remote URL cached on disk, a local path
 * or Uri, or a MediaStore image id. loadImage first checks a shared memory cache, shows the
 * default, then runs loadBitmap on a small thread pool. The result passes through the listener and
 * into the memory cache, then is posted back to the main thread. A per-view sequence number drops
 * results of requests that a later call on the same view has replaced, as happens when list rows
 * reuse the view.
 */
package com.rentalor.asyncimage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.methods.HttpGet;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.rentalor.http.task.client.HttpTaskClient;
import com.rentalor.util.EnvironmentUtil;
import com.rentalor.util.ImageUtil;

/**
 * 异步加载图片的ImageView。支持 http(s) 地址（磁盘缓存）、本地路径、content:// 与 file:// Uri，
 * 以及 thumbnails://&lt;MediaStore图片id&gt;。带 Cache 的方法另用内存缓存。
 */
public class AsyncImageView extends ImageView {

	private static final String SCHEME_THUMBNAILS = "thumbnails://";

	/** thumbnails:// 按 MediaStore 的 MINI_KIND 大小 (512x384) 解码 */
	private static final int THUMBNAIL_PIXELS = 512 * 384;

	/**
	 * Shared by every instance, so at most three images load at once across all views.
	 */
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);

	/**
	 * The limit is an eighth of the heap limit in bytes, and sizeOf also counts bytes; e.g. a
	 * 512x384 ARGB_8888 bitmap has 2048 row bytes and weighs 2048 * 384 = 786,432.
	 */
	private static final LruCache<String, Bitmap> sMemoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	/**
	 * Created lazily by getHttpClient and created again after a shutdown.
	 */
	private static HttpTaskClient sHttpClient;

	private AsyncImageListener mListener;

	private boolean mFadeIn = true;

	/** 每次请求加一，旧请求的结果不再显示（列表复用时） */
	private int mRequestSeq;

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 图片加载回调，两个方法都有默认实现
	 */
	public static abstract class AsyncImageListener {

		/** 在加载线程中调用，可返回处理后的图片（bitmap 可能为 null） */
		public Bitmap onImageLocalBitmap(String imageUri, Bitmap bitmap) {
			return bitmap;
		}

		/** 图片设置到控件后在主线程调用 */
		public void onImageLocalCompleted(String imageUri, boolean result) {
		}
	}

	public void setAsyncImageListener(AsyncImageListener listener) {
		mListener = listener;
	}

	public void setFadeIn(boolean fadeIn) {
		mFadeIn = fadeIn;
	}

	public void setAsyncCacheImage(String uri) {
		loadImage(uri, 0, 0, true);
	}

	public void setAsyncCacheImage(String uri, int defRid) {
		loadImage(uri, 0, defRid, true);
	}

	public void setAsyncCacheScaleImage(String uri, int scalePixels) {
		loadImage(uri, scalePixels, 0, true);
	}

	public void setAsyncCacheScaleImage(String uri, int scalePixels, int defRid) {
		loadImage(uri, scalePixels, defRid, true);
	}

	public void setAsyncScaleImage(String uri, int scalePixels) {
		loadImage(uri, scalePixels, 0, false);
	}

	/**
	 * 远程图片是否已在磁盘缓存中
	 */
	public static boolean isRemoteImageExists(String url) {
		return getCacheFile(url).exists();
	}

	private static File getCacheFile(String url) {
		return EnvironmentUtil.getAppPicFile(String.valueOf(url.hashCode()));
	}

	/**
	 * scalePixels 为解码后的最大像素数 (宽*高)，不大于0时不缩放。defRid 为加载中和失败时显示的图片或颜色资源。
	 */
	private void loadImage(final String uri, int scalePixels, final int defRid, final boolean useCache) {
		// The value captured here is compared again when the result arrives; any later loadImage
		// on this view makes them differ.
		final int seq = ++mRequestSeq;
		final AsyncImageListener listener = mListener;
		// 不同的 listener 会处理出不同的图片，所以按 listener 的类区分缓存
		final String cacheKey = uri + "#" + scalePixels + "#" + (listener == null ? "" : listener.getClass().getName());
		// A hit is shown at once and reports success, with no fade and no default image shown
		// first.
		Bitmap cached = useCache && uri != null ? sMemoryCache.get(cacheKey) : null;
		if (cached != null) {
			setImageBitmap(cached);
			if (listener != null) {
				listener.onImageLocalCompleted(uri, true);
			}
			return;
		}
		// Shown before the empty check, so a null or empty uri still clears the image an earlier
		// request left.
		showDefault(defRid);
		if (uri == null || uri.length() == 0) {
			return;
		}
		final int pixels = uri.startsWith(SCHEME_THUMBNAILS) ? THUMBNAIL_PIXELS : scalePixels;
		final Context context = getContext().getApplicationContext();
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = loadBitmap(context, uri, pixels);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				if (listener != null) {
					// Called on the worker thread even when loading failed, so the listener may
					// supply a bitmap for a null one.
					bitmap = listener.onImageLocalBitmap(uri, bitmap);
				}
				// The listener's output is what gets cached, which is why the key carries the
				// listener class.
				if (bitmap != null && useCache) {
					sMemoryCache.put(cacheKey, bitmap);
				}
				final Bitmap result = bitmap;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// A later request on this view has raised the counter, so this stale
						// result is dropped along with its completion callback.
						if (seq != mRequestSeq) {
							return;
						}
						if (result == null) {
							showDefault(defRid);
						} else {
							setImageBitmap(result);
							if (mFadeIn) {
								AlphaAnimation fade = new AlphaAnimation(0f, 1f);
								fade.setDuration(300);
								startAnimation(fade);
							}
						}
						if (listener != null) {
							listener.onImageLocalCompleted(uri, result != null);
						}
					}
				});
			}
		});
	}

	private void showDefault(int defRid) {
		if (defRid != 0) {
			setImageResource(defRid);
		} else {
			setImageDrawable(null);
		}
	}

	/**
	 * A remote image is downloaded once: the bytes are probed for bounds and written to the cache
	 * file only if they decode as an image, so a non-image reply is never cached, and later calls
	 * decode the file directly.
	 */
	private static Bitmap loadBitmap(Context context, String uri, int scalePixels) throws Exception {
		String local = uri;
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			File file = getCacheFile(uri);
			if (!file.exists()) {
				byte[] bytes = getHttpClient().executeByteArray(new HttpGet(uri));
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
				if (opts.outWidth <= 0) {
					return null;
				}
				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(bytes);
				} finally {
					fos.close();
				}
			}
			local = file.getAbsolutePath();
		} else if (uri.startsWith(SCHEME_THUMBNAILS)) {
			// 取该图片记录的文件，按缩略图大小解码
			Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, MediaStore.Images.Media._ID + "=?",
					new String[] { uri.substring(SCHEME_THUMBNAILS.length()) }, null);
			// No cursor or no matching row gives null, which shows the default image.
			if (c == null) {
				return null;
			}
			try {
				if (!c.moveToFirst()) {
					return null;
				}
				// Column 0 is the DATA column, the file path of the image record.
				local = c.getString(0);
			} finally {
				c.close();
			}
		}

		return ImageUtil.decodeScaled(local, scalePixels);
	}

	/**
	 * Synchronized because the worker threads can reach this together; without it two clients
	 * could be created.
	 */
	private static synchronized HttpTaskClient getHttpClient() {
		if (sHttpClient == null || sHttpClient.isShutdown()) {
			sHttpClient = HttpTaskClient.newThreadSafeHttpClient();
		}
		return sHttpClient;
	}
}
