/*
 * The view binder the list adapters share, through one instance.
 */
package com.belnotec.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Binds a row of the list adapters: an image view loads its URL with the image loader, a text
 * view shows its text, or is hidden when the row has no such key.
 */
class RowBinder implements SimpleAdapter.ViewBinder {
	static final RowBinder INSTANCE = new RowBinder();

	/**
	 * SimpleAdapter passes "" as text when data is null, so the check is made on data; returning
	 * true tells SimpleAdapter to bind nothing itself.
	 */
	public boolean setViewValue(View view, Object data, String text) {
		// Every other view is cast to TextView, so the layouts may bind only these two kinds.
		if (view instanceof ImageView) {
			ImageLoader.getInstance().displayImage(text, (ImageView) view);
		} else {
			((TextView) view).setText(text);
			view.setVisibility(data == null ? View.GONE : View.VISIBLE);
		}
		return true;
	}
}
