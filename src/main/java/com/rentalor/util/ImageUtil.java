package com.rentalor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;

import com.rentalor.context.ExApplication;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Bitmap helpers.
 */
public class ImageUtil {
	/** Largest pixel count of a bitmap loaded for upload. */
	private static final int MAX_UPLOAD_PIXELS = 1024 * 1024;

	/**
	 * Circle crop from the centre, for avatars.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
		return output;
	}

	/**
	 * A blurred copy: 3x3 Gaussian kernel (1 2 1 / 2 4 2 / 1 2 1, divided by 16).
	 */
	public static Bitmap blurImageAmeliorate(Bitmap bitmap) {
		int[] kernel = { 1, 2, 1, 2, 4, 2, 1, 2, 1 };
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] src = new int[w * h];
		int[] dst = new int[w * h];
		bitmap.getPixels(src, 0, w, 0, 0, w, h);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int r = 0, g = 0, b = 0, k = 0;
				for (int dy = -1; dy <= 1; dy++) {
					for (int dx = -1; dx <= 1; dx++) {
						int px = src[Math.min(h - 1, Math.max(0, y + dy)) * w + Math.min(w - 1, Math.max(0, x + dx))];
						int weight = kernel[k++];
						r += ((px >> 16) & 0xff) * weight;
						g += ((px >> 8) & 0xff) * weight;
						b += (px & 0xff) * weight;
					}
				}
				dst[y * w + x] = 0xff000000 | ((r >> 4) << 16) | ((g >> 4) << 8) | (b >> 4);
			}
		}
		return Bitmap.createBitmap(dst, w, h, Bitmap.Config.ARGB_8888);
	}

	public static boolean isRemoteUri(String uri) {
		return uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
	}

	/**
	 * Decodes a local image (a path, or a content:// or file:// Uri), downscaled to at most about
	 * one million pixels, and compresses it to JPEG with the given quality. null on failure.
	 */
	public static byte[] loadBitmapByteArray(String pathOrUri, int quality) {
		try {
			Bitmap bitmap = decodeScaled(pathOrUri, MAX_UPLOAD_PIXELS);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Decodes a local image (a path, or a content:// or file:// Uri), downscaled by powers of two
	 * to at most maxPixels (width * height) when maxPixels is above 0.
	 */
	public static Bitmap decodeScaled(String pathOrUri, int maxPixels) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (maxPixels > 0) {
			options.inJustDecodeBounds = true;
			decode(pathOrUri, options);
			options.inSampleSize = 1;
			while ((long) options.outWidth * options.outHeight / (options.inSampleSize * options.inSampleSize) > maxPixels) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
		}
		return decode(pathOrUri, options);
	}

	private static Bitmap decode(String pathOrUri, BitmapFactory.Options options) throws IOException {
		InputStream is = pathOrUri.contains("://") ? ExApplication.getContext().getContentResolver()
				.openInputStream(Uri.parse(pathOrUri)) : new FileInputStream(pathOrUri);
		try {
			return BitmapFactory.decodeStream(is, null, options);
		} finally {
			is.close();
		}
	}

	public static InputStream openRemoteInputStream(Uri uri) throws IOException {
		return new URL(uri.toString()).openStream();
	}
}
