package com.belnotec.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout framed by a thin grey border.
 */
public class BorderLinearLayout extends LinearLayout {
	private final Paint paint = new Paint();

	public BorderLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
		paint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float half = paint.getStrokeWidth() / 2;
		canvas.drawRect(half, half, getWidth() - half, getHeight() - half, paint);
	}
}
