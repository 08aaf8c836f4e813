/*
 * An async image view that passes pinch zoom and tap handling to a PhotoViewAttacher and asks it
 * to fit the image again when the drawable, the resource or the laid-out size changes.
 */
package com.rentalor.view.scaleimageview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.rentalor.asyncimage.AsyncImageView;

/**
 * 可双指缩放、单击回调的异步图片控件
 */
public class PhotoView extends AsyncImageView {

	private PhotoViewAttacher mAttacher;

	public PhotoView(Context context) {
		super(context);
		mAttacher = new PhotoViewAttacher(this);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAttacher = new PhotoViewAttacher(this);
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		mAttacher.setOnPhotoTapListener(listener);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// 父类构造时 mAttacher 还未创建
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Only a real size change resets the fit, so an ordinary relayout keeps the user's zoom.
		if (changed) {
			mAttacher.update();
		}
	}
}
