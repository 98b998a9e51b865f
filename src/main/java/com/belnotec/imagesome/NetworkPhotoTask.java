/*
 * Plain mutable holder filled in by the caller after build() and read by ImageViewNetwork; build()
 * sets nothing, so unset ids stay 0.
 */
package com.belnotec.imagesome;

/**
 * What an ImageViewNetwork shows: the image at url, startDrawId while it loads, erroDrawId when
 * it cannot be loaded (or url is empty), cropped to a circle when isSetRounded.
 */
public class NetworkPhotoTask {
	public int startDrawId;
	public int erroDrawId;
	public String url;
	public boolean isSetRounded;

	public static NetworkPhotoTask build() {
		return new NetworkPhotoTask();
	}
}
