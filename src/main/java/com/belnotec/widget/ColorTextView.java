package com.belnotec.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView whose text is three slots (1, 2, 3): one slot may have its own colour, and each slot
 * may start with an image and be clickable on its own. Images and listeners are kept per slot and
 * apply whenever the text is set, in either order.
 */
public class ColorTextView extends TextView {
	private String[] slots = { "", "", "" };
	private int color, colorSlot;
	private final SparseIntArray images = new SparseIntArray();
	private final SparseArray<View.OnClickListener> listeners = new SparseArray<View.OnClickListener>();

	public ColorTextView(Context context) {
		super(context);
	}

	public ColorTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Text first + mid + last; slot index (1-3, 0 none) in color; textSize in sp when above 0.
	 */
	public void setMidColor(String first, String mid, String last, float textSize, int color, int index) {
		slots = new String[] { first, mid, last };
		this.color = color;
		colorSlot = index;
		if (textSize > 0)
			setTextSize(textSize);
		build();
	}

	/** An image at the start of the slot. */
	public void setTextImage(int slot, int drawableId) {
		images.put(slot, drawableId);
		build();
	}

	/** Makes only that slot clickable. */
	public void setTextListener(int slot, View.OnClickListener listener) {
		listeners.put(slot, listener);
		build();
	}

	private void build() {
		SpannableStringBuilder text = new SpannableStringBuilder();
		boolean clickable = false;
		for (int slot = 1; slot <= 3; slot++) {
			int start = text.length();
			if (images.get(slot) != 0) {
				Drawable d = getResources().getDrawable(images.get(slot));
				int h = (int) getTextSize();
				d.setBounds(0, 0, h, h);
				text.append("\uFFFC");
				text.setSpan(new ImageSpan(d), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			text.append(String.valueOf(slots[slot - 1]));
			int end = text.length();
			if (slot == colorSlot && color != 0)
				text.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			final View.OnClickListener l = listeners.get(slot);
			if (l != null && end > start) {
				clickable = true;
				text.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						l.onClick(widget);
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						// Keeps the slot's own colour, no underline.
					}
				}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		setText(text);
		if (clickable)
			setMovementMethod(LinkMovementMethod.getInstance());
	}
}
