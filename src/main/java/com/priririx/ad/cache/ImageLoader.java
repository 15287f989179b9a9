/*
 * Loads images for ImageViews by URL through two caches: an in-memory map and one file per URL
 * under cacheDir. DisplayImage tags the view with its URL and shows a memory hit at once.
 * Otherwise a pool of three threads reads the file, or downloads it first, decodes it, stores the
 * bitmap in memory and posts it to the main looper, where it is set only if the view's tag still
 * matches. clearCache empties the map and, on request, the folder.
 */
package com.priririx.ad.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.priririx.ad.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows an image from a URL: downloaded once into the cache folder, kept in memory, and set on the
 * view on the main looper unless the view has been given another URL meanwhile.
 */
public class ImageLoader {

	/**
	 * Synchronized because pool threads write to it while the caller's thread reads it; entries
	 * leave it only through clearCache.
	 */
	private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File cacheDir;

	/** cacheDir is relative to CommonUtil.getRootFilePath. */
	public ImageLoader(Context context, String cacheDir) {
		this.cacheDir = new File(CommonUtil.getRootFilePath(context), cacheDir);
		this.cacheDir.mkdirs();
	}

	/** With onlyFromCache, an image not cached yet is not downloaded. */
	public void DisplayImage(final String url, final ImageView imageView, boolean onlyFromCache) {
		if (url == null || url.length() == 0) {
			return;
		}
		// Set before any return below, so a late result for an earlier URL finds a different tag
		// and is dropped, as with list rows reused for new items.
		imageView.setTag(url);
		Bitmap bmp = memoryCache.get(url);
		if (bmp != null) {
			imageView.setImageBitmap(bmp);
			return;
		}
		// With onlyFromCache and no file, the view keeps whatever image it already had.
		final File file = getCacheFile(url);
		if (onlyFromCache && !file.exists()) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = load(url, file);
				if (loaded == null) {
					return;
				}
				memoryCache.put(url, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	public File getCacheFile(String url) {
		// The file name is the decimal hashCode of the URL, so the same URL always maps to the
		// same file; the name can be negative, such as -12345.
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	/**
	 * Protected so a subclass can change how a cached file becomes a Bitmap, for example by
	 * sampling it down.
	 */
	protected Bitmap decode(File file) {
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	private Bitmap load(String url, File file) {
		// A cached file is used as it is, and only a missing file triggers a download; a failed
		// download yields null, so nothing is shown.
		if (!file.exists() && !download(url, file)) {
			return null;
		}
		return decode(file);
	}

	private static boolean download(String url, File file) {
		HttpURLConnection con = null;
		// Bytes go to a .part file that is renamed only after a full copy, so an interrupted
		// download never leaves a partial file under the real name.
		File part = new File(file.getPath() + ".part");
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(5000);
			con.setReadTimeout(10000);
			// Any final status other than 200 counts as failure and writes nothing.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = con.getInputStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buf = new byte[4096];
			// Loops until read returns -1 at the end of the stream; a return of 0 would also end
			// it.
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			return part.renameTo(file);
		} catch (Exception e) {
			// On any exception the partial file is removed, and the connection is still closed in
			// finally.
			part.delete();
			return false;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/** Empties the memory cache; with clearFiles, the cached files too. */
	public void clearCache(boolean clearFiles) {
		memoryCache.clear();
		File[] files = clearFiles ? cacheDir.listFiles() : null;
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
