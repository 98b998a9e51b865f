package com.belnotec.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnotec.activity.R;

/**
 * Header or footer of XListView and PullToRefreshView: an arrow (a wheel while busy), a hint and,
 * on the header, the last-update label.
 */
class RefreshIndicator {
	static final int NORMAL = 0, READY = 1, BUSY = 2;
	private static final String[] HEADER = { "下拉刷新", "松开刷新数据", "正在刷新..." };
	private static final String[] FOOTER = { "查看更多", "松开载入更多", "正在加载..." };

	final View view, content;
	final int height;
	private final ImageView arrow;
	private final View progress;
	private final TextView hint, time;
	private final String[] hints;
	private final float arrowTurn;

	RefreshIndicator(Context context, boolean footer) {
		view = View.inflate(context, R.layout.core_refresh_indicator, null);
		content = view.findViewById(R.id.core_refresh_content);
		arrow = (ImageView) view.findViewById(R.id.core_refresh_arrow);
		progress = view.findViewById(R.id.core_refresh_progress);
		hint = (TextView) view.findViewById(R.id.core_refresh_hint);
		time = (TextView) view.findViewById(R.id.core_refresh_time);
		height = context.getResources().getDimensionPixelSize(R.dimen.core_refresh_height);
		hints = footer ? FOOTER : HEADER;
		arrowTurn = footer ? 180 : 0;
		setState(NORMAL);
	}

	void setState(int state) {
		hint.setText(hints[state]);
		progress.setVisibility(state == BUSY ? View.VISIBLE : View.GONE);
		arrow.setVisibility(state == BUSY ? View.INVISIBLE : View.VISIBLE);
		arrow.setRotation(state == READY ? arrowTurn + 180 : arrowTurn);
	}

	/** Shows the last-update label under the hint. */
	void setTime(CharSequence label) {
		time.setText(label);
		time.setVisibility(View.VISIBLE);
	}
}
