/*
 * Touch listener that runs a given Runnable once a finger has stayed down for TIMEOUT
 * milliseconds; lifting or cancelling the touch before then removes the pending run.
 */
package com.dalsanex.util;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class LongPressListener implements View.OnTouchListener {
	
	int TIMEOUT;
	Runnable toRun;
	Handler handle;
	
	public LongPressListener(int TIMEOUT, Runnable toRun) {
		this.TIMEOUT = TIMEOUT;
		this.toRun = toRun;
		handle = new Handler();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handle.postDelayed(toRun, TIMEOUT);
			break;
		// Lifting the finger or a cancelled gesture stops toRun.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			handle.removeCallbacks(toRun);
			break;
		default:
			break;
		}
		// Returning true consumes every event; without it the view would not be sent the later UP
		// or CANCEL that stops toRun.
		return true;
	}
}
