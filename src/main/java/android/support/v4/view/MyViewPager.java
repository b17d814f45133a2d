package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pager of the photo screens: support-v4's ViewPager, which PhotoViewPager builds on.
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
