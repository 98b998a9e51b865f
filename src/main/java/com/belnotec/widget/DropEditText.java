package com.belnotec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;

/**
 * An EditText with a drop-down arrow on the right: tapping the arrow lists the adapter's items,
 * and picking one puts its text in the field.
 */
public class DropEditText extends EditText implements AdapterView.OnItemClickListener {
	private final ListPopupWindow popup;

	public DropEditText(Context context) {
		this(context, null);
	}

	public DropEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0);
		popup = new ListPopupWindow(context);
		popup.setAnchorView(this);
		popup.setModal(true);
		popup.setOnItemClickListener(this);
	}

	public void setAdapter(BaseAdapter adapter) {
		popup.setAdapter(adapter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= getWidth() - getTotalPaddingRight()) {
			popup.show();
			return true;
		}
		return super.onTouchEvent(event);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		setText(String.valueOf(parent.getItemAtPosition(position)));
		setSelection(length());
		popup.dismiss();
	}
}
