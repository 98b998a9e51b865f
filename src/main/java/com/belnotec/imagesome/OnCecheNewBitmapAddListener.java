/*
 * Callback that receives a URL string together with a Bitmap.
 */
package com.belnotec.imagesome;

import android.graphics.Bitmap;

public interface OnCecheNewBitmapAddListener
{
	public void onCecheListener(String url, Bitmap bitmap);
}
