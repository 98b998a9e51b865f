/*
 * Right column of the picker; it starts empty and setDatas refills it.
 */
package com.belnotec.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.belnotec.activity.R;

/**
 * Right list of the district picker: the entries of the district picked on the left (none at first).
 */
public class ClassificationRightAdapter extends ArrayAdapter<String> {

	public ClassificationRightAdapter(Activity activity) {
		super(activity, R.layout.adapter_classification_right_item);
		// Off so that clear and addAll do not each redraw the list; the caller notifies once after
		// both.
		setNotifyOnChange(false);
	}

	/** Replaces the entries; the caller then calls notifyDataSetChanged. */
	public void setDatas(String[] datas) {
		clear();
		addAll(datas);
	}
}
