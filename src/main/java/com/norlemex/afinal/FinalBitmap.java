/*
 * display checks a static LRU cache first and shows a hit at once. On a miss it queues a load on a
 * three-thread pool, caches any decoded bitmap, and posts the result back to the main looper.
 * There the bitmap, or the configured fail image, is set on the view. The cache and the pool are
 * shared by every instance; each instance keeps only its context and fail image.
 */
package com.norlemex.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from http(s) URLs or local file paths off the main thread and shows them on a
 * view. Loaded bitmaps stay in a process-wide memory cache keyed by the URL or path.
 */
public class FinalBitmap {
	/**
	 * The budget is an eighth of the heap limit in bytes, as measured by sizeOf with getByteCount.
	 * For example, a 256 MiB limit gives 33554432 bytes, which holds eight 1000x1000 ARGB_8888
	 * bitmaps of 4000000 bytes each. Math.min keeps the cast within int range.
	 */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static final ExecutorService LOADER = Executors.newFixedThreadPool(3);

	private final Context context;
	/**
	 * 0 means no fail image, so a failed load leaves the view as it was.
	 */
	private int loadfailImage;

	private FinalBitmap(Context context) {
		this.context = context;
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	/** Resource shown when a load fails. */
	public void configLoadfailImage(int resId) {
		loadfailImage = resId;
	}

	/** Images are kept in memory only, so the disk path is not used. */
	public void configDiskCachePath(String path) {
	}

	public Bitmap getBitmapFromCache(String url) {
		return url == null ? null : CACHE.get(url);
	}

	public void display(final View view, final String url) {
		Bitmap cached = getBitmapFromCache(url);
		if (cached != null) {
			show(view, cached);
			return;
		}
		LOADER.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					// Any other string is decoded as a file path. A decode that returns null or
					// throws leaves bitmap null, so nothing is cached.
					if (url.startsWith("http://") || url.startsWith("https://")) {
						InputStream in = new URL(url).openStream();
						try {
							bitmap = BitmapFactory.decodeStream(in);
						} finally {
							in.close();
						}
					} else {
						bitmap = BitmapFactory.decodeFile(url);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bitmap != null) {
					// The key is the exact url string, so the same image under two spellings is
					// loaded and cached twice.
					CACHE.put(url, bitmap);
				}
				final Bitmap result = bitmap;
				// View setters must run on the main thread, so the result is handed to a Handler
				// bound to the main looper.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							show(view, result);
						} else if (loadfailImage != 0) {
							if (view instanceof ImageView) {
								((ImageView) view).setImageResource(loadfailImage);
							} else {
								view.setBackgroundResource(loadfailImage);
							}
						}
					}
				});
			}
		});
	}

	/**
	 * ImageViews get the bitmap as their image; any other view gets it as a background drawable
	 * built with this instance's resources.
	 */
	private void show(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
		}
	}
}
