/*
 * Extends ListView so that dragging down at the top grows the header row's content, and dragging
 * up at the last row grows a bottom margin under the footer's content. onTouchEvent turns each
 * move into those sizes and, on release, decides whether to call the listener's onRefresh or
 * onLoadMore. The refreshing and loading flags stop either action from starting twice until
 * stopRefresh or stopLoadMore clears them, so callers must call those when their data arrives.
 * Pull-down works only after setHeader, and setAdapter attaches the footer once before passing the
 * adapter on.
 */
package com.belnotec.widget;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView with pull-down refresh (the one header row that setHeader adds) and load-more (a
 * footer pulled up past the last row, or tapped), reported to IXListViewListener.
 */
public class XListView extends ListView {
	/** Pull distance of the footer that loads more on release. */
	private static final int PULL_LOAD = 50;
	/**
	 * Each finger move is divided by this, so the indicators grow slower than the drag: a 90-pixel
	 * move adds 50 pixels.
	 */
	private static final float DAMP = 1.8f;

	private IXListViewListener listener;
	private final RefreshIndicator header, footer;
	/**
	 * The added flags keep the rows from being added twice; the enable flags gate the gestures;
	 * refreshing and loading stay true from start until the matching stop call.
	 */
	private boolean headerAdded, footerAdded, refreshEnable, loadEnable, refreshing, loading;
	/**
	 * Raw Y of the previous touch event, or -1 between gestures, so the first move of a gesture
	 * measures from itself.
	 */
	private float lastY = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new RefreshIndicator(context, false);
		// ListView measures a row of height 0 as unspecified, so the pull distance is the height of
		// the header's content, which starts at 0.
		header.view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setHeaderHeight(0);
		footer = new RefreshIndicator(context, true);
		footer.view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// A tap loads more through the same guard as a pull, so it does nothing while loading or
		// disabled.
		footer.view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer starts hidden and unclickable until setPullLoadEnable(true).
		setPullLoadEnable(false);
	}

	/** Adds the pull-to-refresh header, the list's only header row (position 0). */
	public void setHeader() {
		// Later calls leave the list as it is and only keep the flag set.
		if (!headerAdded)
			addHeaderView(header.view, null, false);
		headerAdded = true;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Added once, before super.setAdapter wraps the adapter, so a second setAdapter reuses the
		// same footer row.
		if (!footerAdded)
			addFooterView(footer.view, null, false);
		footerAdded = true;
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnable = enable;
		// This only hides the content; onTouchEvent separately checks refreshEnable before growing
		// it.
		header.content.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/** false hides the footer, so nothing loads more until it is enabled again. */
	public void setPullLoadEnable(boolean enable) {
		loadEnable = enable;
		footer.content.setVisibility(enable ? View.VISIBLE : View.GONE);
		footer.view.setClickable(enable);
		// Disabling also ends any load in progress and returns the footer to rest.
		if (!enable)
			stopLoadMore();
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	/** Closes the header after a refresh and notes the time. */
	public void stopRefresh() {
		// Only a started refresh is closed, so the time label changes only after a real refresh.
		if (!refreshing)
			return;
		refreshing = false;
		setHeaderHeight(0);
		header.setState(RefreshIndicator.NORMAL);
		header.setTime("上次更新：" + new SimpleDateFormat("HH:mm:ss").format(new Date()));
	}

	public void stopLoadMore() {
		loading = false;
		setFooterPull(0);
		footer.setState(RefreshIndicator.NORMAL);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no DOWN seen before it measures from itself, giving dy 0.
			if (lastY == -1)
				lastY = ev.getRawY();
			float dy = ev.getRawY() - lastY;
			// lastY advances on every move, so dy is the step since the previous event, not since
			// the gesture began.
			lastY = ev.getRawY();
			// Once the header is open, upward moves shrink it again: open at 60 with dy -30 gives
			// (int)(60 - 16.7) = 43.
			if (headerAdded && refreshEnable && getFirstVisiblePosition() == 0 && (headerHeight() > 0 || dy > 0)) {
				setHeaderHeight((int) (headerHeight() + dy / DAMP));
				// While a refresh runs the state stays as it is; otherwise it is READY once taller
				// than header.height, the height at which a release refreshes.
				if (!refreshing)
					header.setState(headerHeight() > header.height ? RefreshIndicator.READY : RefreshIndicator.NORMAL);
				// Keeps the list scrolled to position 0 so the growing header stays in view.
				setSelection(0);
			} else if (footerAdded && loadEnable && !loading && getLastVisiblePosition() == getCount() - 1
					&& (footerPull() > 0 || dy < 0)) {
				// dy is negative when dragging up, so subtracting grows the margin: dy -90 gives
				// 50, not above PULL_LOAD; a further -9 gives 55 and READY.
				setFooterPull((int) (footerPull() - dy / DAMP));
				footer.setState(footerPull() > PULL_LOAD ? RefreshIndicator.READY : RefreshIndicator.NORMAL);
			}
			break;
		// Any action other than DOWN and MOVE ends the gesture and settles both indicators.
		default:
			lastY = -1;
			if (headerHeight() > 0) {
				// A release above header.height starts a refresh and snaps to header.height; a
				// lower release closes, or snaps back to header.height if a refresh is already
				// running.
				if (!refreshing && refreshEnable && headerHeight() > header.height) {
					refreshing = true;
					header.setState(RefreshIndicator.BUSY);
					setHeaderHeight(header.height);
					if (listener != null)
						listener.onRefresh();
				} else {
					setHeaderHeight(refreshing ? header.height : 0);
				}
			}
			// A footer pulled past PULL_LOAD starts loading; either way the margin returns to 0.
			if (footerPull() > 0) {
				if (footerPull() > PULL_LOAD)
					startLoadMore();
				setFooterPull(0);
			}
			break;
		}
		// Always passed on, so ListView still scrolls alongside the pull.
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		if (!loadEnable || loading)
			return;
		loading = true;
		footer.setState(RefreshIndicator.BUSY);
		if (listener != null)
			listener.onLoadMore();
	}

	/**
	 * The header's pull is kept only in its content's layout height, with no separate field.
	 */
	private int headerHeight() {
		return header.content.getLayoutParams().height;
	}

	private void setHeaderHeight(int h) {
		ViewGroup.LayoutParams lp = header.content.getLayoutParams();
		// Negative heights from upward drags clamp to 0.
		lp.height = Math.max(0, h);
		header.content.setLayoutParams(lp);
	}

	private int footerPull() {
		// This cast needs footer.content to sit in a LinearLayout.
		return ((LinearLayout.LayoutParams) footer.content.getLayoutParams()).bottomMargin;
	}

	private void setFooterPull(int pull) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footer.content.getLayoutParams();
		lp.bottomMargin = Math.max(0, pull);
		footer.content.setLayoutParams(lp);
	}

	/** Told when the list is pulled down to refresh and when it wants the next page. */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
