package com.norvetra.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales pictures down for sending: at most MAX_SIDE px on the longer side, same aspect, as JPEG.
 */
public class ScalePhoto {

	private static final int MAX_SIDE = 1280;

	/** False when src cannot be decoded or dest cannot be written. */
	public static boolean scalePhoto(String srcPath, String destPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		return bitmap != null && saveJpeg(bitmap, destPath);
	}

	public static boolean saveJpeg(Bitmap bitmap, String destPath) {
		float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale < 1) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
		}
		try (FileOutputStream out = new FileOutputStream(destPath)) {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		} catch (IOException e) {
			return false;
		}
	}
}
