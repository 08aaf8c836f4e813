/*
 * Becomes the ImageView's touch listener and switches it to matrix scaling. The drawn matrix is a
 * base fit-center matrix followed by a zoom matrix. Touch events feed a scale detector that
 * changes the zoom and a gesture detector that reports single taps. update has to run once the
 * view has a size and a drawable, because until then the base matrix stays identity.
 */
package com.rentalor.view.scaleimageview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 给 ImageView 加上双指缩放和单击回调。图片先居中适应控件，再按手势在 1 到 3 倍之间缩放。
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	private static final float MAX_SCALE = 3f;

	/**
	 * 单击回调，x、y 为点击位置占控件宽、高的比例
	 */
	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	private final ImageView mImageView;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private float mScale = 1f;
	private OnPhotoTapListener mPhotoTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		mImageView.setOnTouchListener(this);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// The total zoom is held to 1..3. At 2.5 with a pinch factor of 1.6, the
						// result 4.0 is cut to 3, and the step applied is 3/2.5 = 1.2 about the
						// pinch focus.
						float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
						// Back at 1x the zoom matrix is reset rather than scaled. This drops the
						// offset left by scaling about focus points, so the image sits exactly at
						// its fitted place.
						if (scale == 1f) {
							mSuppMatrix.reset();
						} else {
							float factor = scale / mScale;
							mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						}
						mScale = scale;
						applyMatrix();
						return true;
					}
				});
		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (mPhotoTapListener != null) {
					mPhotoTapListener.onPhotoTap(mImageView, e.getX() / mImageView.getWidth(),
							e.getY() / mImageView.getHeight());
				}
				return true;
			}
		});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		mScaleDetector.onTouchEvent(ev);
		mGestureDetector.onTouchEvent(ev);
		// 双指缩放时不让父控件（ViewPager）截走事件
		if (v.getParent() != null) {
			v.getParent().requestDisallowInterceptTouchEvent(ev.getPointerCount() > 1);
		}
		// Consuming every event keeps the later move and up events of the gesture coming to both
		// detectors.
		return true;
	}

	/**
	 * 图片或控件大小改变后调用：重新居中适应并取消缩放
	 */
	public void update() {
		Drawable d = mImageView.getDrawable();
		int vw = mImageView.getWidth();
		int vh = mImageView.getHeight();
		mBaseMatrix.reset();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
		}
		mSuppMatrix.reset();
		mScale = 1f;
		applyMatrix();
	}

	private void applyMatrix() {
		// Base first, then zoom: postConcat applies the zoom after the fit, so zoom focus points
		// are in view coordinates.
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mImageView.setImageMatrix(mDrawMatrix);
	}
}
