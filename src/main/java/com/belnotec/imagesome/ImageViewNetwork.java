/*
 * Shows a network image in an ImageView. setImageTask puts up the start drawable, then either uses
 * the shared bitmap cache keyed by URL or starts a Loader on the AsyncTask thread pool. The Loader
 * downloads and decodes in the background and caches any bitmap it gets. Its onPostExecute draws
 * the bitmap only if its own task is still the view's current task, and show applies the circular
 * crop when the task asks for it. The task field is written in setImageTask and read back in
 * onPostExecute, and both run on the UI thread.
 */
package com.belnotec.imagesome;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows a NetworkPhotoTask: the start image at once, then the bitmap from the
 * shared cache or loaded off the UI thread (and cached), rounded if asked, or the error image.
 * Only the latest task is shown when the view is given a new one before a load ends.
 */
public class ImageViewNetwork extends ImageView {
	/**
	 * The task last given to setImageTask. Each Loader compares its own task to this one by
	 * identity, so a stale download is cached but not drawn.
	 */
	private NetworkPhotoTask task;

	public ImageViewNetwork(Context context) {
		super(context);
	}

	public ImageViewNetwork(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageTask(NetworkPhotoTask task) {
		this.task = task;
		setImageResource(task.startDrawId);
		// A null or empty URL skips both the cache and the network and goes straight to the error
		// drawable.
		if (task.url == null || task.url.length() == 0) {
			setImageResource(task.erroDrawId);
			return;
		}
		Bitmap cached = CacheBitmapManager.cacheManager.getcacheManager().getCacheItemt(task.url);
		if (cached != null)
			show(cached);
		else
			new Loader(task).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void show(Bitmap bitmap) {
		setImageBitmap(task.isSetRounded ? round(bitmap) : bitmap);
	}

	/** The largest centred circle of the bitmap. */
	private static Bitmap round(Bitmap b) {
		// For a 200x100 bitmap, d is 100 and the shader is shifted by (-50, 0), so the circle
		// covers the middle 100x100 square.
		int d = Math.min(b.getWidth(), b.getHeight());
		Bitmap out = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
		BitmapShader shader = new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix m = new Matrix();
		m.setTranslate((d - b.getWidth()) / 2f, (d - b.getHeight()) / 2f);
		shader.setLocalMatrix(m);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		new Canvas(out).drawCircle(d / 2f, d / 2f, d / 2f, paint);
		return out;
	}

	private class Loader extends AsyncTask<Void, Void, Bitmap> {
		private final NetworkPhotoTask t;

		Loader(NetworkPhotoTask t) {
			this.t = t;
		}

		@Override
		protected Bitmap doInBackground(Void... v) {
			try {
				// Any failure to connect, read or decode ends as a null bitmap, which
				// onPostExecute shows as the error drawable. That includes a stream BitmapFactory
				// cannot decode, which returns null.
				HttpURLConnection c = (HttpURLConnection) new URL(t.url).openConnection();
				c.setConnectTimeout(10000);
				c.setReadTimeout(20000);
				InputStream in = c.getInputStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// The bitmap is cached even when the view has moved on, so a later setImageTask with
			// the same URL finds it at once.
			if (bitmap != null)
				CacheBitmapManager.cacheManager.getcacheManager().addCacheItem(t.url, bitmap);
			if (t != task)
				return;
			if (bitmap == null)
				setImageResource(t.erroDrawId);
			else
				show(bitmap);
		}
	}
}
