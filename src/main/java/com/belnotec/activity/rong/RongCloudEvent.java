/*
 * Counts incoming chat messages for the badge on home page 4. init creates the single instance at
 * start, and setOtherListener registers it with RongIM once a connection succeeds. Each onReceived
 * adds one to the stored count and, when page 4 is visible, updates the badge on the main thread.
 */
package com.belnotec.activity.rong;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.belnotec.activity.FragmentFifth;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;

/**
 * Chat events: each incoming message adds one to the new-message count ("infocenter_newmsg") that
 * the badge on home page 4 shows.
 */
public class RongCloudEvent implements RongIM.OnReceiveMessageListener {
	/**
	 * Null until init, so getInstance returns null before then.
	 */
	private static RongCloudEvent mRongCloudInstance;
	private Context mContext;

	private RongCloudEvent(Context context) {
		// BelnoTecApplication passes itself, so this instance holds no screen.
		mContext = context;
	}

	/** Called once, from BelnoTecApplication.onCreate. */
	public static void init(Context context) {
		mRongCloudInstance = new RongCloudEvent(context);
	}

	public static RongCloudEvent getInstance() {
		return mRongCloudInstance;
	}

	/** Registers the listeners that need a connected chat; called when connect succeeds. */
	public void setOtherListener() {
		RongIM.getInstance().setReceiveMessageListener(this);
	}

	@Override
	public void onReceived(Message message, int left) {
		SharedPreferences shared = mContext.getSharedPreferences("家具专搜", Context.MODE_PRIVATE);
		// E.g. a stored count of 3 becomes 4, which is written back and then shown.
		final int count = shared.getInt("infocenter_newmsg", 0) + 1;
		shared.edit().putInt("infocenter_newmsg", count).commit();
		// Messages may arrive off the UI thread, so the badge is changed on it. A hidden page 4
		// reads the count when it is shown again.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// count was captured as final, so the badge shows the value this message stored
				// even if more messages arrive before the post runs.
				if (FragmentFifth.isVisible) {
					FragmentFifth.setBadgeView(count);
				}
			}
		});
	}
}
