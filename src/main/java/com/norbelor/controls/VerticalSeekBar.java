/*
 * Reuses SeekBar's horizontal measuring and drawing by swapping width and height and rotating the
 * canvas a quarter turn before the superclass draws. Touches do not use SeekBar's horizontal drag
 * handling; the touch height is turned into a progress value directly.
 */
package com.norbelor.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: the bottom is 0 and the top is the maximum, and a drag along its
 * height moves the value.
 */
public class VerticalSeekBar extends SeekBar {

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// The superclass measured with the specs swapped, so its measured width is this view's
		// height; swapping back makes the view tall.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		// After the -90 degree turn the bar would be drawn above the view; shifting by the height
		// brings it back inside, with its start at the bottom.
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getHeight() == 0) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				float y = Math.max(0, Math.min(getHeight(), event.getY()));
				// Y grows downwards, so the top gives max and the bottom 0; with max 100 and
				// height 200, a touch at y=50 gives 100 - 25 = 75. The clamp above pins touches
				// outside the bar to the two ends.
				setProgress(getMax() - (int) (getMax() * y / getHeight()));
				break;
			default:
				break;
		}
		return true;
	}
}
