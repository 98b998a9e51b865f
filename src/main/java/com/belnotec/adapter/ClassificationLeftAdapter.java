/*
 * Left column of a two-list picker, showing the given strings with the selected row highlighted.
 */
package com.belnotec.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.belnotec.activity.R;

/**
 * Left list of the district picker; the selected row is highlighted.
 */
public class ClassificationLeftAdapter extends ArrayAdapter<String> {
	/**
	 * -1 means no row is highlighted.
	 */
	private int selected = -1;

	public ClassificationLeftAdapter(Activity activity, String[] items) {
		super(activity, R.layout.adapter_classification_left_item, items);
	}

	public void setSelectedPosition(int position) {
		// Does not redraw; the caller must call notifyDataSetChanged for the highlight to move.
		selected = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// Set on every call because a recycled view keeps the background of the row it last
		// showed.
		v.setBackgroundResource(position == selected ? R.color.core_selected : R.color.white);
		return v;
	}
}
