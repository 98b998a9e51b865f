/*
 * Converts dp to pixels using the display density; the +0.5 rounds, so 3 dp at density 1.5 gives
 * 5.
 */
package com.belnotec.tools;

import android.content.Context;

public class DensityUtil {
	/** dp to px, rounded. */
	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
