package com.lormeno.mobileapp.utilities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class AnimationUtilities {


	public static final int ANIMATION_DURATION = 500;

	private AnimationUtilities() {

	}

	/**
	 * Starts from fully transparent and visible so the half-second fade always runs from alpha 0
	 * to 1.
	 */
	public static void fadeIn(final View view) {
		if (view == null) {
			// Do nothing
		} else {

			view.setAlpha(0f);
			// THIS MAKES THE VIEW CAPABLE OF DRAWING
			view.setVisibility(View.VISIBLE);

			// THIS MAKES THE FOREGROUND VIEW FADE IN AS THE
			// PREVIOUS VIEW FADES OUT
			view.animate().alpha(1f).setDuration(ANIMATION_DURATION).setListener(null);

		}
	}

	public static void fadeOut(final View view) {
		if (view == null) {
			// Do nothing
		} else {
			// THIS MAKES THE PREVIOUS VIEW FADE OUT AS THE
			// FOREGROUND VIEW FADES IN
			view.animate().alpha(0f).setDuration(ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {

					// Hiding the view only after the fade ends lets it stay visible for the whole
					// animation.
					view.setVisibility(View.GONE);

				}
			});
		}
	}

	/**
	 * Does nothing unless both views are given, so a single view is never faded on its own.
	 */
	public static void crossFade(final View foregroundView, View backgroundView) {
		if (foregroundView == null || backgroundView == null) {
			// Do nothing
		} else {
			fadeIn(foregroundView);
			fadeOut(backgroundView);
		}
	}

}
