/*
 * Fragment base that forwards to BaseActivity's static helpers, using the host activity when
 * attached and the stored application context otherwise.
 */
package com.belnotec.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.widget.Spinner;

/**
 * Base of the app's fragments, with the same helpers as BaseActivity. The preferences file is the
 * activities' one.
 */
public class BaseFragment extends Fragment {

	/** The app's preferences file; works before the fragment is attached (e.g. from setUserVisibleHint). */
	public SharedPreferences getShared() {
		return context().getSharedPreferences(BaseActivity.SHARED_NAME, Context.MODE_PRIVATE);
	}

	public void setSoftInput(boolean show) {
		// Uses getActivity directly, so it needs an attached fragment.
		BaseActivity.softInput(getActivity(), show);
	}

	/** 1 gives the screen width in px, anything else the height. */
	public int getTH(int which) {
		return BaseActivity.screenSize(context(), which);
	}

	public void Bind(String[] keys, String[] values, Spinner spinner) {
		BaseActivity.bind(context(), keys, values, spinner);
	}

	/** Height of the status bar in px, 0 when the system names none. */
	public int getStatusBarHeight() {
		int id = context().getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Looked up by name among the system's dimensions; an id of 0 means there is none, which
		// gives 0.
		return id > 0 ? context().getResources().getDimensionPixelSize(id) : 0;
	}

	private Context context() {
		// appContext stays null until some BaseActivity's onCreate has run.
		return getActivity() != null ? getActivity() : BaseActivity.appContext;
	}
}
