/*
 * All state is the one static field, so every screen shares it: a stop from any caller closes
 * whatever dialog is showing, and a start from another activity replaces it.
 */
package com.belnotec.tools;

import android.app.Activity;
import android.app.Dialog;

import com.belnotec.activity.R;

/**
 * The one shared progress dialog. Starting while it shows for the same activity does nothing (for
 * another activity it is replaced); stopping with none showing does nothing.
 */
public class CustomProgressDialog {
	private static Dialog dialog;

	public static void startProgressDialog(Activity a) {
		if (a == null || a.isFinishing())
			return;
		// The Dialog was built with an Activity context, so its owner activity is that Activity
		// and this compares against the caller.
		if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == a)
			return;
		stopProgressDialog();
		dialog = new Dialog(a, R.style.core_progress_dialog);
		dialog.setContentView(R.layout.core_progress_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void stopProgressDialog() {
		if (dialog == null)
			return;
		try {
			dialog.dismiss();
		} catch (Exception e) {
			// The owner activity is already gone.
		}
		// Cleared even if dismiss failed, so the next start always builds a fresh dialog.
		dialog = null;
	}
}
