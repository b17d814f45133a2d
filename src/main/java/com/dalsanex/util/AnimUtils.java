/*
 * Factory of short view animations: eight slides that move a view one full width or height in or
 * out along an edge, and two fades. Each call returns a new animation object, so callers can
 * change or run one without affecting another, while all slides share one static interpolator.
 */
package com.dalsanex.util;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimUtils {
	/**
	 * Shared by every slide; it eases in at the start and out at the end and keeps no
	 * per-animation state.
	 */
	static AccelerateDecelerateInterpolator interpolater = new AccelerateDecelerateInterpolator();

	public static TranslateAnimation enterLeft() {
		// Values are RELATIVE_TO_SELF fractions of the view's own size: x goes from -1 (one width
		// to the left) to 0 (its laid-out place) and y stays 0, so a 200 px wide view slides from
		// -200 px to 0.
		final TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(300);
		animation.setInterpolator(interpolater);
		return animation;
	}

	public static TranslateAnimation enterRight() {
		final TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(300);
		animation.setInterpolator(interpolater);
		return animation;
	}

	public static TranslateAnimation exitLeft() {
		// Reverse of enterLeft: x goes from 0 to -1, so the view leaves through the left edge and,
		// unless fill settings are changed, reappears in place when done.
		final TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(300);
		animation.setInterpolator(interpolater);
		return animation;
	}

	public static TranslateAnimation exitRight() {
		final TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(300);
		animation.setInterpolator(interpolater);
		return animation;
	}
	
	public static TranslateAnimation enterTop() {
		// Vertical slides use the y pair instead; -1 starts the view one full height above its
		// place.
		final TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(300);
		animation.setInterpolator(interpolater);
		return animation;
	}

	public static TranslateAnimation exitTop() {
		final TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		animation.setDuration(300);
		animation.setInterpolator(interpolater);
		return animation;
	}
	public static TranslateAnimation enterBottom() {
		final TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(300);
		animation.setInterpolator(interpolater);
		return animation;
	}

	public static TranslateAnimation exitBottom() {
		final TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		// This exit runs 200 ms, while every other animation here runs 300 ms.
		animation.setDuration(200);
		animation.setInterpolator(interpolater);
		return animation;
	}

	public static AlphaAnimation fadeIn() {
		// Fades set no interpolator, so the animation's default one is used.
		final AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(300);
		return animation;
	}

	public static AlphaAnimation fadeOut() {
		final AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(300);
		return animation;
	}
}
