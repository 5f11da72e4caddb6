// Replacement (stand-in) for xUtils 2's com.lidroid.xutils.BitmapUtils: own code, only what the app calls.
// display() shows the loading image, loads an http(s) URL or a local file path on a background thread,
// and sets the decoded bitmap (or the failed image) on the main thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
	private static final Map<ImageView, String> PENDING = new WeakHashMap<ImageView, String>();

	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private int loadingImage;
	private int failedImage;
	private boolean showOriginal;

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		failedImage = resId;
	}

	public void configDefaultShowOriginal(boolean showOriginal) {
		this.showOriginal = showOriginal;
	}

	public void display(final ImageView view, final String uri) {
		if (loadingImage != 0) {
			view.setImageResource(loadingImage);
		}
		PENDING.put(view, uri);
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap decoded = null;
				try {
					decoded = decode(uri);
				} catch (Exception e) {
				}
				final Bitmap bitmap = decoded;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (PENDING.get(view) != uri) {
							return;
						}
						PENDING.remove(view);
						if (bitmap != null) {
							view.setImageBitmap(bitmap);
						} else if (failedImage != 0) {
							view.setImageResource(failedImage);
						}
					}
				});
			}
		});
	}

	/**
	 * Reads and decodes the source again on every display call and keeps no memory or disk cache,
	 * unlike xUtils, whose BitmapUtils caches loaded bitmaps in memory and on disk.
	 */
	private Bitmap decode(String uri) throws Exception {
		InputStream in;
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			URLConnection conn = new URL(uri).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			in = conn.getInputStream();
		} else {
			in = new FileInputStream(uri);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		byte[] data = bytes.toByteArray();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (!showOriginal) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int sample = 1;
			while (opts.outWidth / sample > dm.widthPixels || opts.outHeight / sample > dm.heightPixels) {
				sample *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}
}
