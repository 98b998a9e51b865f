/*
 * SimpleAdapter for buy-request rows: thumb goes to the image, and text1 to text4 go to the title
 * and three lines, bound by RowBinder.
 */
package com.belnotec.adapter;

import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.widget.SimpleAdapter;

import com.belnotec.activity.R;

/**
 * Buy requests: thumbnail, title (text1), amount, validity and number of quotes (text2-text4).
 * Shows the caller's list itself, so changes in place show after notifyDataSetChanged.
 */
public class ThirdFragmentListViewAdapter extends SimpleAdapter {

	public ThirdFragmentListViewAdapter(Activity activity, List<Map<String, Object>> list) {
		// A row without text4, for instance, keeps its other lines and hides core_line3.
		super(activity, list, R.layout.adapter_third_fragment_item,
				new String[] { "thumb", "text1", "text2", "text3", "text4" },
				new int[] { R.id.core_thumb, R.id.core_title, R.id.core_line1, R.id.core_line2, R.id.core_line3 });
		setViewBinder(RowBinder.INSTANCE);
	}
}
