/*
 * Swaps the background of up to four buttons between a selected and a normal drawable, chosen by
 * slot index.
 */
package com.norbelor.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;

import com.norbelor.ble.R;

/**
 * Used as a plain helper that holds a Context, not started as a screen: App builds it with new.
 */
public class BtnOnclickStyle extends Activity {

	/**
	 * Callers must store buttons here before calling the setters; only indices 0 to 3 are used,
	 * and an empty slot among them throws NullPointerException.
	 */
	public Button[] btns = new Button[8];

	Context context;

	public BtnOnclickStyle(Context c) {
		this.context = c;
	}

	/**
	 * Returns a new array of count null entries; it is not stored in btns.
	 */
	public Button[] newButton(int count) {
		// array of button;
		return new Button[count];
	}

	/**
	 * Indices outside 0 to 3 reach default and change nothing.
	 */
	public void setBtnSelectedBGImg(int i) {
		
		switch (i) {
			case 0: //btn_fl
				// getDrawable with a theme argument needs API 21 or later; null means no theme is
				// applied.
				btns[i].setBackground(context.getResources().getDrawable(R.drawable.eq_fl_btn_selected, null));
				break;
			case 1: //btn_fr
				btns[i].setBackground(context.getResources().getDrawable(R.drawable.eq_fr_btn_selected, null));
				break;
			case 2: //btn_sl
				btns[i].setBackground(context.getResources().getDrawable(R.drawable.eq_rl_btn_selected, null));
				break;
			case 3: //btn_sr
				btns[i].setBackground(context.getResources().getDrawable(R.drawable.eq_rr_btn_selected, null));
				break;
			default:
				break;
		}
	}

	public void setBtnNormalBGImg(int i) {
		
		switch (i) {
			case 0: //btn_fl
				btns[i].setBackground(context.getResources().getDrawable(R.drawable.eq_fl_btn, null));
				break;
			case 1: //btn_fr
				btns[i].setBackground(context.getResources().getDrawable(R.drawable.eq_fr_btn, null));
				break;
			case 2: //btn_sl
				btns[i].setBackground(context.getResources().getDrawable(R.drawable.eq_rl_btn, null));
				break;
			case 3:	//btn_sr
				btns[i].setBackground(context.getResources().getDrawable(R.drawable.eq_rr_btn, null));
				break;
			default:
				break;
		}
	}
}
