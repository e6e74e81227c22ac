/*
 * Stand-in for the flip-view transition library's AnimationFactory, which no package registry
 * serves: only the members the app calls, written from its callers. flipTransition shows the
 * given child of a ViewAnimator, sliding it in from the side the direction names.
 */
package com.lorrobex.oss.android.animation;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewAnimator;

public class AnimationFactory {

	public enum FlipDirection {
		LEFT_RIGHT, RIGHT_LEFT
	}

	private static final long DURATION = 300;

	public static void flipTransition(ViewAnimator viewAnimator, FlipDirection dir, int child) {
		float from = (dir == FlipDirection.LEFT_RIGHT) ? -1f : 1f;
		viewAnimator.setInAnimation(slide(from, 0f));
		viewAnimator.setOutAnimation(slide(0f, -from));
		viewAnimator.setDisplayedChild(child);
	}

	private static Animation slide(float fromX, float toX) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
				Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f);
		animation.setDuration(DURATION);
		return animation;
	}
}
