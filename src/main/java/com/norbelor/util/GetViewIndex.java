/*
 * Returns the position of a view in an array, comparing by identity (==) and not by equals, as a
 * byte. A view that is not in the array gives 0, the same result as the first element.
 */
package com.norbelor.util;

import android.widget.Button;
import android.widget.TextView;

import com.norbelor.controls.VerticalSeekBar;

public class GetViewIndex {

	public final static byte getTextviewIndex(TextView[] all, TextView target) {
		for (byte i = 0; i < all.length; i++)
			if (all[i] == target)
				return i;
		return 0;
	}

	public final static byte getButtonIndex(Button[] all, Button target) {
		for (byte i = 0; i < all.length; i++)
			if (all[i] == target)
				return i;
		return 0;
	}

	public final static byte getVerticalSeekBarIndex(VerticalSeekBar[] all,
			VerticalSeekBar target) {
		for (byte i = 0; i < all.length; i++)
			if (all[i] == target)
				return i;
		return 0;
	}
}
