/*
 * Serves images from a 32-entry memory cache and downloads misses on a cached thread pool.
 * loadDrawable answers from the cache at once. On a miss it returns null, and a LoadTask fetches
 * the image, caches it on success and reposts itself to a main-looper Handler, so the callback
 * always runs on the UI thread.
 */
package com.quabenor.android;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads remote images in the background and keeps the last few in memory.
 */
public class ImageLoader {
	private static final ImageLoader instance = new ImageLoader();
	private final LruCache<String, Drawable> cache = new LruCache<String, Drawable>(32);
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static ImageLoader getInstance() {
		return instance;
	}

	/**
	 * Returns the cached image of url, or null after starting a download whose result (null on
	 * failure) reaches the callback on the main thread.
	 */
	public Drawable loadDrawable(String url, ImageLoadCallback callback) {
		// A null url skips the cache lookup but still starts a task. The URL constructor then
		// throws, and the callback receives null.
		Drawable cached = url == null ? null : cache.get(url);
		if (cached == null) {
			executor.execute(new LoadTask(url, callback));
		}
		return cached;
	}

	public interface ImageLoadCallback {
		void onImageLoaded(Drawable drawable, String url);
	}

	/**
	 * Runs twice: first on a worker thread to download, then on the main thread to deliver.
	 */
	private class LoadTask implements Runnable {
		private final String url;
		private final ImageLoadCallback callback;
		private Drawable drawable;
		private boolean loaded = false;

		LoadTask(String url, ImageLoadCallback callback) {
			this.url = url;
			this.callback = callback;
		}

		@Override
		public void run() {
			// The second run is the one posted to the main thread, and it only delivers. loaded
			// was set before posting, so the download is not repeated.
			if (loaded) {
				callback.onImageLoaded(drawable, url);
				return;
			}
			try {
				InputStream in = new URL(url).openStream();
				drawable = Drawable.createFromStream(in, url);
				in.close();
			} catch (Exception e) {
				drawable = null;
			}
			// Failures are not cached, so a later call for the same url downloads again.
			if (drawable != null) {
				cache.put(url, drawable);
			}
			loaded = true;
			handler.post(this);
		}
	}
}
