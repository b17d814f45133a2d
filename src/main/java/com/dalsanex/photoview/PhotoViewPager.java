package com.dalsanex.photoview;

import android.content.Context;
import android.support.v4.view.MyViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager that asks its listener, before it takes a drag, whether the photo under the finger
 * can still pan that way; where it can, the photo keeps the drag.
 */
public class PhotoViewPager extends MyViewPager {

	/** Which drags the photo keeps: LEFT, a finger moving right; RIGHT, a finger moving left. */
	public enum InterceptType {
		NONE, LEFT, RIGHT, BOTH
	}

	public interface OnInterceptTouchListener {
		InterceptType onTouchIntercept(float origX, float origY);
	}

	private OnInterceptTouchListener listener;
	private float downX, downY;

	public PhotoViewPager(Context context) {
		super(context);
	}

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnInterceptTouchListener(OnInterceptTouchListener l) {
		listener = l;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && listener != null) {
			InterceptType type = listener.onTouchIntercept(downX, downY);
			boolean keepLeft = type == InterceptType.LEFT || type == InterceptType.BOTH;
			boolean keepRight = type == InterceptType.RIGHT || type == InterceptType.BOTH;
			float dx = ev.getX() - downX;
			if ((dx > 0 && keepLeft) || (dx < 0 && keepRight))
				return false;
		}
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
