package com.belnotec.tools;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class SetAnimation {
	/** Slides the view out to the left (300 ms); listener hears its start and end. */
	public static void setTranslateAnimation(View view, Animation.AnimationListener listener) {
		TranslateAnimation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		a.setDuration(300);
		a.setAnimationListener(listener);
		view.startAnimation(a);
	}
}
