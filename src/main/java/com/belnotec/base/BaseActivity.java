/*
 * Base class every screen extends. It records the application context in a static field. Its
 * instance helpers call static ones that BaseFragment also calls, so activities and fragments
 * share one implementation of the keyboard, screen-size and spinner code. PopupWindows is a nested
 * popup that shows itself as soon as it is built.
 */
package com.belnotec.base;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnotec.activity.R;
import com.belnotec.tools.SpinnerData;

/**
 * Base of the app's screens: the shared preferences file, the soft keyboard, screen size, spinner
 * binding and the popup that shows a server message.
 */
public class BaseActivity extends FragmentActivity {
	/** The app's one preferences file; LoginActivity reads "deviceID" from it by this name. */
	static final String SHARED_NAME = "家具专搜";
	/** Application context, for fragments that ask before they are attached. */
	static Context appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set by every screen's onCreate, so BaseFragment has a fallback context once any screen
		// has started.
		appContext = getApplicationContext();
	}

	public SharedPreferences getShared() {
		// The same name that BelnoTecApplication and RongCloudEvent write out literally; all three
		// must match to share data.
		return getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
	}

	/** Shows (true) or hides (false) the soft keyboard. */
	public void setSoftInput(boolean show) {
		softInput(this, show);
	}

	/** 1 gives the screen width in px, anything else the height. */
	public int getTH(int which) {
		return screenSize(this, which);
	}

	/** A view of the activity's window, usable as the parent of showAtLocation. */
	public View getRootView(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** Fills the spinner with one SpinnerData per index: keys[i] is the id, values[i] the text shown. */
	public void Bind(String[] keys, String[] values, Spinner spinner) {
		bind(this, keys, values, spinner);
	}

	static void softInput(Activity a, boolean show) {
		InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = a.getCurrentFocus();
		if (show) {
			// Showing needs a focused view; with none, nothing happens.
			if (focus != null)
				imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
		} else {
			// Hiding falls back to the window's root view, so it works even when nothing has
			// focus.
			imm.hideSoftInputFromWindow((focus != null ? focus : a.getWindow().getDecorView()).getWindowToken(), 0);
		}
	}

	static int screenSize(Context c, int which) {
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		// E.g. 1 gives widthPixels, while 0, 2 or any other value gives heightPixels.
		return which == 1 ? dm.widthPixels : dm.heightPixels;
	}

	static void bind(Context c, String[] keys, String[] values, Spinner spinner) {
		List<SpinnerData> items = new ArrayList<SpinnerData>();
		// Loops over keys, so values must have at least as many entries; extra values are ignored.
		for (int i = 0; i < keys.length; i++)
			items.add(new SpinnerData(keys[i], values[i]));
		ArrayAdapter<SpinnerData> adapter = new ArrayAdapter<SpinnerData>(c, android.R.layout.simple_spinner_item, items);
		// The closed spinner uses the small item layout, and the open list the drop-down layout.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	/**
	 * Shows a message (the server's answer) in a bubble below the anchor view, from the
	 * constructor. A tap on it or outside closes it.
	 */
	public static class PopupWindows extends PopupWindow {
		public PopupWindows(Context mContext, View parent, String msg) {
			TextView view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.core_popup_msg, null);
			view.setText(msg);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
			setContentView(view);
			setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// The empty background drawable lets the outside-touch and back dismissal take effect.
			setBackgroundDrawable(new BitmapDrawable());
			// Focusable so the popup takes key input, which lets back close it.
			setFocusable(true);
			setOutsideTouchable(true);
			// Opens at once, anchored below parent's bottom-left corner.
			showAsDropDown(parent);
			update();
		}
	}
}
