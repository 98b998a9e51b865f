/*
 * Callback that takes a Bitmap and its URL and returns a Bitmap, which may differ from the one
 * given.
 */
package com.belnotec.imagesome;

import android.graphics.Bitmap;

public interface OnLoaderImageCallback {
	Bitmap onCallback(Bitmap bitmap, String url);
}
