package com.dalsanex.hideitprokey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsanex.util.PrefManager;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

/** Test helpers: screens started as the system would start them, and what they show. */
public class Screens {

	public static PrefManager prefs() {
		return new PrefManager(RuntimeEnvironment.getApplication());
	}

	/** A finished first-run setup with this PIN. */
	public static PrefManager setUp(String pin) {
		PrefManager p = prefs();
		p.setLockType("pin");
		p.setPin(pin);
		p.completeSetup();
		return p;
	}

	/** Croutons left queued by an earlier test's screens are dropped first: they would never leave. */
	/** An installed app with a launcher activity. */
	public static void install(String packageName) {
		ComponentName c = new ComponentName(packageName, packageName + ".Main");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(c);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(c, launcher);
	}

	public static <T extends Activity> T start(Class<T> c, Intent i) {
		Crouton.cancelAllCroutons();
		T a = Robolectric.buildActivity(c, i == null ? null : i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
		idle();
		return a;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Builds the activity that screen started last. */
	public static Activity next(Activity screen) throws Exception {
		Intent i = shadowOf(screen).getNextStartedActivity();
		return start(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
	}

	/**
	 * Whether a view of the screen (its window, croutons included) shows text containing s within
	 * ten seconds: croutons wait in turn.
	 */
	public static boolean shows(Activity screen, String s) {
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			if (shows(screen.getWindow().getDecorView(), s))
				return true;
		}
		return false;
	}

	private static boolean shows(View v, String s) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(s))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), s))
					return true;
		return false;
	}
}
