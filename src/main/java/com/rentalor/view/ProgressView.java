/*
 * Draws a fixed three-quarter circle outline and spins it with a view animation, so the arc itself
 * is the same on every frame.
 */
package com.rentalor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * 旋转的加载圈
 */
public class ProgressView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final RectF mRect = new RectF();

	public ProgressView(Context context) {
		super(context);
		initPaint();
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		mPaint.setStyle(Paint.Style.STROKE);
		// The stroke is 4 dp in pixels, for example 12 px on a screen of density 3.
		mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		mPaint.setColor(0xff2e7d4f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = mPaint.getStrokeWidth();
		// The stroke is centered on the path, so shrinking the side by one stroke width keeps the
		// outer edge inside the view. In a 100x60 view with a 12 px stroke, the square is 48 px,
		// from (26,6) to (74,54).
		float size = Math.min(getWidth(), getHeight()) - stroke;
		mRect.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
		canvas.drawArc(mRect, 0, 270, false, mPaint);
	}

	/**
	 * 重新开始旋转动画（clearAnimation 停止）
	 */
	public void restartAnimation() {
		clearAnimation();
		// Pivots at half the width and half the height, so the arc turns about its own center, one
		// linear turn per second without end.
		RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(1000);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setInterpolator(new LinearInterpolator());
		startAnimation(anim);
	}
}
