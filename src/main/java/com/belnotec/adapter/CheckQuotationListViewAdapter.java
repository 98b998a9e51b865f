/*
 * A SimpleAdapter for quote rows that binds eight keys to eight views and lets RowBinder hide each
 * line whose key the row lacks.
 */
package com.belnotec.adapter;

import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.widget.SimpleAdapter;

import com.belnotec.activity.R;

/**
 * Quotes: the quoted item's title (stitle), then company, time, quantity, unit price, total,
 * phone and note. Shows the caller's list itself.
 */
public class CheckQuotationListViewAdapter extends SimpleAdapter {

	/** module ("toMyQuote", "myQuote" or ""): the list asked for; every module's rows carry the same keys. */
	public CheckQuotationListViewAdapter(Activity activity, List<Map<String, Object>> list, String module) {
		// Keys and ids pair by index, e.g. stitle to core_title, price to core_price, totalPrice
		// to core_line4 and note to core_line6, so both arrays must keep the same order.
		super(activity, list, R.layout.adapter_check_quotation_item,
				new String[] { "stitle", "company", "time", "numbers", "price", "totalPrice", "mobile", "note" },
				new int[] { R.id.core_title, R.id.core_line1, R.id.core_line2, R.id.core_line3, R.id.core_price,
						R.id.core_line4, R.id.core_line5, R.id.core_line6 });
		// Without this binder, SimpleAdapter would show missing keys as empty lines instead of
		// hiding them.
		setViewBinder(RowBinder.INSTANCE);
	}
}
