/*
 * Stand-in for the RoundedImageView library: an ImageView drawn through a clip path, with
 * rounded corners, or as an oval after setOval(true).
 */
package com.view.roundedimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {

	private static final float CORNER_RADIUS_DP = 6f;

	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();
	private boolean mOval;

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOval(boolean oval) {
		mOval = oval;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		mClipPath.reset();
		if (mOval) {
			mClipPath.addOval(mRect, Path.Direction.CW);
		} else {
			float r = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
			mClipPath.addRoundRect(mRect, r, r, Path.Direction.CW);
		}
		int saved = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saved);
	}
}
