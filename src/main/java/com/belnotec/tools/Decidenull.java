/*
 * Two layers: the plain checks decide emptiness, and the view forms call them and, on an empty
 * value, hand a message to showWarningToast. That method can first scroll a ScrollView and then
 * places a short Toast under the view.
 */
package com.belnotec.tools;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;
import android.widget.Toast;

/**
 * Empty-field checks. The forms with a view show a warning by that view naming the field and
 * return false when the value is empty (null, or blank).
 */
public class Decidenull {

	public static boolean decidenotnull(String s) {
		// A whitespace-only value counts as empty, so "  " gives false.
		return s != null && s.trim().length() > 0;
	}

	public static boolean decideisnull(String s) {
		return !decidenotnull(s);
	}

	/** label is the field's name, e.g. "手机号". */
	public static boolean decidenotnull(Activity ctx, String value, View view, String label) {
		return decidenotnull(ctx, null, value, view, label);
	}

	/** As above, and scrolls scroll to the view first. */
	public static boolean decidenotnull(Activity ctx, ScrollView scroll, String value, View view, String label) {
		if (decidenotnull(value))
			return true;
		showWarningToast(ctx, view, label + "不能为空", scroll);
		return false;
	}

	public static void showWarningToast(Activity ctx, View view, String msg) {
		showWarningToast(ctx, view, msg, null);
	}

	/** Shows msg just below view; with a scroll view, scrolls the view into sight first. */
	public static void showWarningToast(Activity ctx, View view, String msg, ScrollView scroll) {
		if (scroll != null) {
			int y = 0;
			// Sums getTop offsets up the parent chain until the scroll view is reached, giving the
			// view's y inside the scroll content; tops of 40 and 300 give 340. The loop stops
			// early if a parent is not a View, which means the root was reached without meeting
			// scroll.
			for (View v = view; v != scroll; ) {
				y += v.getTop();
				ViewParent p = v.getParent();
				if (!(p instanceof View))
					break;
				v = (View) p;
			}
			scroll.scrollTo(0, y);
		}
		int[] at = new int[2];
		// The screen position is read after scrollTo, so the toast lands under the view at its
		// scrolled place.
		view.getLocationOnScreen(at);
		Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.LEFT, at[0], at[1] + view.getHeight());
		toast.show();
	}
}
