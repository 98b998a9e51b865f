package com.belnotec.tools;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Toasts and the debug log. A null context (a reply arriving after a fragment left) shows nothing.
 */
public class WcToast {
	private static final String TAG = "belnotec";

	public static void Shortshow(Context c, String msg) {
		if (c != null)
			Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
	}

	public static void Shortshow(Context c, int resId) {
		if (c != null)
			Toast.makeText(c, resId, Toast.LENGTH_SHORT).show();
	}

	public static void Longshow(Context c, String msg) {
		if (c != null)
			Toast.makeText(c, msg, Toast.LENGTH_LONG).show();
	}

	/** Debug log line. */
	public static void l(Object o) {
		Log.i(TAG, String.valueOf(o));
	}
}
