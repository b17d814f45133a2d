/*
 * Inflates every layout in R.layout, found by reflection, with the app's theme, and fails with the
 * layout's field name when one inflates to null or throws.
 */
package com.dalsanex.hideitprokey;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setTheme(R.style.MyTheme);
		LayoutInflater inflater = activity.getLayoutInflater();
		// The parent supplies layout parameters, while false keeps the view unattached.
		for (Field f : R.layout.class.getFields())
			assertNotNull(f.getName(), inflater.inflate(f.getInt(null), new FrameLayout(activity), false));
	}
}
