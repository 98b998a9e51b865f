/*
 * SimpleAdapter for supply rows: six keys mapped to a thumbnail and five text lines, bound through
 * RowBinder.
 */
package com.belnotec.adapter;

import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.widget.SimpleAdapter;

import com.belnotec.activity.R;

/**
 * A shop's supplies: thumbnail, title, price, then amount, applyNumber and totime, each line only
 * when the row has it. Shows the caller's list itself.
 */
public class FragmentShopFirstListViewAdapter extends SimpleAdapter {

	/** type: the row kind; the callers pass 2 (supply rows), and the row shows the keys it has. */
	public FragmentShopFirstListViewAdapter(Activity activity, List<Map<String, Object>> list, int type) {
		// A row from FragmentSecond has thumb, title, price and amount but no applyNumber or
		// totime, so core_line2 and core_line3 are hidden for it.
		super(activity, list, R.layout.adapter_shop_first_item,
				new String[] { "thumb", "title", "price", "amount", "applyNumber", "totime" },
				new int[] { R.id.core_thumb, R.id.core_title, R.id.core_price, R.id.core_line1, R.id.core_line2, R.id.core_line3 });
		// The shared binder loads the thumb URL into the image and hides lines that have no value.
		setViewBinder(RowBinder.INSTANCE);
	}
}
