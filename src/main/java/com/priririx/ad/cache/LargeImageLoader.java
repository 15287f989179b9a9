package com.priririx.ad.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * An ImageLoader for the banner and CP images: decodes them scaled down by powers of two to at most
 * MaxSide pixels a side.
 */
public class LargeImageLoader extends ImageLoader {

	private static final int MaxSide = 1024;

	public LargeImageLoader(Context context, String cacheDir) {
		super(context, cacheDir);
	}

	@Override
	protected Bitmap decode(File file) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		while (Math.max(bounds.outWidth, bounds.outHeight) / opts.inSampleSize > MaxSide) {
			opts.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
	}
}
