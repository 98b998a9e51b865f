package com.belnotec.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A small red rounded badge with white text (e.g. a count of new messages).
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(10 * density);
		setBackgroundDrawable(bg);
		setTextColor(Color.WHITE);
		setTextSize(11);
		setGravity(Gravity.CENTER);
		setMinWidth((int) (20 * density));
		setPadding((int) (5 * density), 0, (int) (5 * density), 0);
	}
}
