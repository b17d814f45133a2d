package com.dalsanex.hideitprokey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalsanex.hideitpro.encodelib.HIPEncoder;
import com.dalsanex.hideitprokey.objects.SingleTon;
import com.dalsanex.util.MediaDatabase;
import com.dalsanex.util.PrefManager;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Test helpers: screens started as the system would start them, and what they show. */
public class Screens {

	public static PrefManager prefs() {
		return new PrefManager(RuntimeEnvironment.getApplication());
	}

	/**
	 * A finished first-run setup with this PIN, in the real vault, with the media database of
	 * this test's storage.
	 */
	public static PrefManager setUp(String pin) {
		SingleTon.isCaught = Vault.isCaught = false;
		MediaDatabase.closeDatabase();
		PrefManager p = prefs();
		p.setLockType("pin");
		p.setPin(pin);
		p.completeSetup();
		return p;
	}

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

	/** Runs the main looper until the condition holds, for at most ten seconds of work off it. */
	public static boolean until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return true;
			Thread.sleep(100);
		}
		return false;
	}

	/** A w x h picture of one colour, in the given format. */
	public static File picture(File f, int color, int w, int h, Bitmap.CompressFormat format) throws Exception {
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(format, 90, out);
		out.close();
		return f;
	}

	/** A hidden picture: a JPEG under its encoded name in the album of the vault. */
	public static File hidden(String album, String name, int color) throws Exception {
		return picture(new File(prefs().getMyPictures() + "/" + album, HIPEncoder.encodeName(name)), color, 40, 30,
				Bitmap.CompressFormat.JPEG);
	}

	/** Presses a button of the dialog shown last and lets its work run. */
	public static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/** Long-presses the row at position and picks option in the dialog that opens. */
	public static void longPress(AdapterView<?> list, int position, int option) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
		idle();
	}
}
