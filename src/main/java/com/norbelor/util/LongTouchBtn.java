/*
 * Posts a repeating Runnable on the main-thread Handler when a finger goes down and removes it on
 * up or cancel; the first call comes one interval after the touch and each run reposts itself.
 * Every event still goes to Button's own handling, so clicks keep working.
 */
package com.norbelor.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * A Button that, while held, calls its LongTouchListener once every given number of ms.
 */
public class LongTouchBtn extends Button {

	public interface LongTouchListener {
		void onLongTouch();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private LongTouchListener longTouchListener;
	private int time;

	private final Runnable repeat = new Runnable() {
		@Override
		public void run() {
			if (longTouchListener != null) {
				longTouchListener.onLongTouch();
			}
			// Reposting here keeps the repeat going until ACTION_UP or ACTION_CANCEL removes it;
			// with time 200, a hold of 1.1 s gives five calls.
			handler.postDelayed(this, time);
		}
	};

	public LongTouchBtn(Context context) {
		super(context);
	}

	public LongTouchBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnLongTouchListener(LongTouchListener listener, int time) {
		this.longTouchListener = listener;
		this.time = time;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Clearing first keeps a second down event from starting a second chain of
				// repeats.
				handler.removeCallbacks(repeat);
				handler.postDelayed(repeat, time);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				handler.removeCallbacks(repeat);
				break;
			default:
				break;
		}
		return super.onTouchEvent(event);
	}
}
