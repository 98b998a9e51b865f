package com.belnotec.cityutil;

import android.view.View;

/**
 * 顶部浮动头类接口
 */
public interface IPinnedHeader {
	/**
	 * Returned by getPinnedHeaderState; the caller chooses how to draw the header from these three
	 * values.
	 */
	public static final int PINNED_HEADER_GONE = 0;
	public static final int PINNED_HEADER_VISIBLE = 1;
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	/**
	 * @param position
	 *            当前列表第一项显示时在列表中的位置。
	 */
	int getPinnedHeaderState(int position);

	/**
	 * @param header
	 *            顶部要显示的内容，设计为和列表的第一项内容一样。
	 * @param position
	 *            正显示于顶端的列表内容位置。
	 */
	void configurePinnedHeader(View header, int position);
}
