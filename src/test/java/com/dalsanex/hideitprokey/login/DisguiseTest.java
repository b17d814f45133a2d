/*
 * Covers the disguise screen that stands in front of the login. The tests check that the launcher
 * skips it when it is off, that it passes a remote hide's login result back, and that its volume
 * bars change the stream only when the disguise works. They also check the timed long press on the
 * logo that leads to a lock screen, and PastDisguise jumping straight to the login. Preferences
 * are set before each screen is started, since the checks depend on them.
 */
package com.dalsanex.hideitprokey.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalsanex.hideitprokey.R;
import com.dalsanex.hideitprokey.Screens;
import com.dalsanex.hideitprokey.misc.ChoosePasswordType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DisguiseTest {

	@Test
	public void withoutTheDisguiseTheLauncherGoesStraightToTheLogin() throws Exception {
		// With showDisguise off the splash still starts Disguise, which finishes at once and
		// starts PinLogin.
		Screens.setUp("1234").switchers("showDisguise", false);
		Disguise disguise = (Disguise) Screens.next(Screens.start(SplashScreen.class, null));
		assertTrue(disguise.isFinishing());
		assertEquals(PinLogin.class, Screens.next(disguise).getClass());

		// for a remote hide it waits for the login and hands its result on
		disguise = Screens.start(Disguise.class, new android.content.Intent().putExtra("fromRemoteHide", true));
		assertFalse(disguise.isFinishing());
		android.content.Intent login = shadowOf(disguise).getNextStartedActivity();
		assertTrue(login.getBooleanExtra("shouldFinish", false));
		shadowOf(disguise).receiveResult(login, android.app.Activity.RESULT_OK, null);
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(disguise).getResultCode());
		assertTrue(disguise.isFinishing());
	}

	@Test
	public void volumeBarsSetTheirStreamOnlyWhenTheDisguiseWorks() {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		Disguise disguise = Screens.start(Disguise.class, null);
		SeekBar music = (SeekBar) disguise.findViewById(R.id.music_seek);
		// Moving the music bar sets STREAM_MUSIC to the same value and shows it in the label as
		// (5/max).
		music.setProgress(5);
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(disguise.getString(R.string.disguise_music_volume) + " (5/" + music.getMax() + ")",
				((TextView) disguise.findViewById(R.id.music)).getText().toString());

		// With functionalDisguise off the bar moves, but the stream stays at 5.
		Screens.prefs().switchers("functionalDisguise", false);
		disguise = Screens.start(Disguise.class, null);
		((SeekBar) disguise.findViewById(R.id.music_seek)).setProgress(9);
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void holdingTheLogoForTheSetTimeOpensTheLockOfItsType() throws Exception {
		Screens.prefs().switchers("showDisguise", true);
		// longPress is stored as a string of milliseconds, here 2000.
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("longPress", "2000").commit();
		Disguise disguise = Screens.start(Disguise.class, null);
		// Holding for 1000 ms, short of 2000, starts nothing.
		hold(disguise, 1000);
		assertNull(shadowOf(disguise).getNextStartedActivity());
		long t = SystemClock.uptimeMillis();
		// A press cancelled before the time is up must not fire later, even once 2100 ms have
		// passed.
		disguise.findViewById(R.id.toLock).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		disguise.findViewById(R.id.toLock).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 5, 5, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
		assertNull(shadowOf(disguise).getNextStartedActivity());
		// A 2100 ms hold passes the threshold; with setup not yet done, the lock leads to
		// ChoosePasswordType.
		hold(disguise, 2100);
		assertEquals(ChoosePasswordType.class, Screens.next(disguise).getClass());

		// The same Disguise instance now opens PasswordLogin, so the target is chosen at each
		// hold, not when the screen started.
		Screens.setUp("1234").setLockType("password");
		hold(disguise, 2100);
		assertEquals(PasswordLogin.class, Screens.next(disguise).getClass());
	}

	/**
	 * Presses toLock, advances the main looper by ms so that delayed callbacks run, then releases
	 * with an up event stamped ms later.
	 */
	private static void hold(Disguise disguise, long ms) {
		long t = SystemClock.uptimeMillis();
		disguise.findViewById(R.id.toLock).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
		disguise.findViewById(R.id.toLock).dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void pastDisguiseOpensTheLoginOfTheLockType() throws Exception {
		Screens.setUp("1234").setLockType("password");
		// PastDisguise finishes immediately and starts the login that matches the lock type.
		PastDisguise past = Screens.start(PastDisguise.class, null);
		assertTrue(past.isFinishing());
		assertEquals(PasswordLogin.class.getName(), shadowOf(past).getNextStartedActivity().getComponent().getClassName());
	}
}
