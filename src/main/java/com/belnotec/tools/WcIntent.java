package com.belnotec.tools;

import java.util.ArrayList;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belnotec.base.PictureActivity;

/**
 * Starts screens with the extras their receivers read: "Info" and "Info2" (String), "Type" (int).
 */
public class WcIntent {
	/** Extras of PictureActivity: the image URLs and the index shown first. */
	public static final String PICTURE_URLS = "Pictures", PICTURE_INDEX = "Index";
	/** Request code of startActivityForResult; none of the callers' own codes (257, 258, 261, 262). */
	private static final int REQUEST_CODE = 0x100;

	public static void startActivity(Activity a, Class<?> c) {
		a.startActivity(new Intent(a, c));
	}

	/** The receiver reads info with getStringInfo. */
	public static void startActivity(Activity a, Class<?> c, String info) {
		a.startActivity(new Intent(a, c).putExtra("Info", info));
	}

	public static void startActivityForResult(Activity a, Class<?> c, String info, String info2) {
		a.startActivityForResult(new Intent(a, c).putExtra("Info", info).putExtra("Info2", info2), REQUEST_CODE);
	}

	/** Opens the picture viewer on urls, at index position. */
	public static void startPicture(Activity a, int position, ArrayList<String> urls) {
		a.startActivity(new Intent(a, PictureActivity.class).putStringArrayListExtra(PICTURE_URLS, urls)
				.putExtra(PICTURE_INDEX, position));
	}

	/** Calls the number directly (the dialer when calling is not permitted); an empty number does nothing. */
	public static void startCallActivity(Activity a, String phone) {
		if (phone == null || phone.trim().length() == 0)
			return;
		Uri tel = Uri.parse("tel:" + phone.trim());
		try {
			a.startActivity(new Intent(Intent.ACTION_CALL, tel));
		} catch (SecurityException e) {
			a.startActivity(new Intent(Intent.ACTION_DIAL, tel));
		}
	}

	/** The "Info" extra, or null when there is none. */
	public static String getStringInfo(Activity a) {
		return a.getIntent().getStringExtra("Info");
	}

	/** The "Type" extra, 0 when there is none. */
	public static int getintType(Activity a) {
		return a.getIntent().getIntExtra("Type", 0);
	}
}
