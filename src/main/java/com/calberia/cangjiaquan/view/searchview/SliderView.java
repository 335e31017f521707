/*
 * Draws the letters given to setLetters in equal-height cells down the view and turns touches into
 * letter reports. The touch's y picks a cell, and the listener hears each new letter while the
 * finger is down or moving. It hears onTouchEnd when the finger lifts or the gesture is cancelled.
 * mTouchedIndex suppresses repeat reports within one cell and is reset when each gesture ends.
 * With no letters set, the view draws nothing and refuses touches.
 */
package com.calberia.cangjiaquan.view.searchview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calberia.cangjiaquan.R;

/**
 * The letter index at the side of a contact list: touching or sliding over a letter reports it.
 */
public class SliderView extends View {

	/** The index letters, "#" (names that do not start with a letter) last. */
	public static final String[] INDEX_LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	/**
	 * Starts empty. INDEX_LETTERS is shown only if a caller passes it in.
	 */
	private String[] mLetters = new String[0];
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mTouchedIndex = -1;
	private OnLetterTouchListener mListener;

	interface OnLetterTouchListener {
		void onLetterTouched(String letter);

		void onTouchEnd();
	}

	public SliderView(Context context) {
		this(context, null);
	}

	public SliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// 11 is scaled by scaledDensity, so the text follows the user's font size setting.
		mPaint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
		mPaint.setColor(context.getResources().getColor(R.color.view_text_gray));
	}

	void setLetters(String[] letters) {
		mLetters = letters == null ? new String[0] : letters;
		invalidate();
	}

	void setOnLetterTouchListener(OnLetterTouchListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mLetters.length == 0) {
			return;
		}
		// Example: a height of 540 px with 27 letters gives cells 20 px tall.
		float cellHeight = (float) getHeight() / mLetters.length;
		float x = getWidth() / 2f;
		for (int i = 0; i < mLetters.length; i++) {
			// Ascent is negative, so subtracting half of descent plus ascent moves the baseline
			// until the glyphs' middle sits at the cell's center.
			float y = cellHeight * i + cellHeight / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
			canvas.drawText(mLetters[i], x, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mLetters.length == 0) {
			// Returning false refuses the gesture, so no later events of it arrive.
			return false;
		}
		// Example: height 540, 27 letters and y = 105 gives 5.25, so index 5. The clamp on the
		// next line handles a finger dragged above or below the view.
		int index = (int) (event.getY() / getHeight() * mLetters.length);
		index = Math.max(0, Math.min(mLetters.length - 1, index));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			setBackgroundColor(getResources().getColor(R.color.view_divider));
			// Moves inside the same cell report nothing, so the list is not scrolled again for the
			// same letter.
			if (index != mTouchedIndex) {
				mTouchedIndex = index;
				if (mListener != null) {
					mListener.onLetterTouched(mLetters[index]);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Color 0 is fully transparent and clears the highlight set while touching.
			setBackgroundColor(0);
			mTouchedIndex = -1;
			if (mListener != null) {
				mListener.onTouchEnd();
			}
			break;
		default:
			break;
		}
		// Returning true for ACTION_DOWN is what makes the moves and the release of the gesture
		// arrive here.
		return true;
	}
}
