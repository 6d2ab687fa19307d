/*
 * Shows short messages through one Toast held in a static field, so a new message cancels the one
 * on screen instead of queuing behind it.
 */
package com.norbelor.demo;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static final int LENGTH_LONG = Toast.LENGTH_LONG;
	public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
	
	private static Toast mToast;

	public static void showToast(Context context, String message) {
		// Cancels and drops the current toast first, so each call shows a fresh Toast built with
		// the given context.
		clearToast();
		if (mToast == null) {
			mToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(message);
		}
		mToast.show();
	}

	/**
	 * Here message is a string resource id, not text.
	 */
	public static void showToast(Context context, int message) {
		clearToast();
		if (mToast == null) {
			mToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(message);
		}
		mToast.show();
	}

	public static void showToast(Context context, String message, int duration) {
		clearToast();
		if (mToast == null) {
			mToast = Toast.makeText(context, message, duration);
		} else {
			mToast.setText(message);
		}
		mToast.show();
	}

	public static void showToast(Context context, String message, int duration, int gravity, int xOffset, int yOffset) {
		clearToast();
		if (mToast == null) {
			mToast = Toast.makeText(context, message, duration);
		} else {
			mToast.setText(message);
		}
		// Gravity and offsets apply to the toast this overload shows.
		mToast.setGravity(gravity, xOffset, yOffset);
		mToast.show();
	}
	
	public static void clearToast() {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
	}
}
