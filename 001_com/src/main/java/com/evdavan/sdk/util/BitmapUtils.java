/*
 * Decodes image files scaled down close to a requested size, reads a photo's EXIF rotation and
 * writes bitmaps to disk. I/O failures are logged through Logger and returned as 0 or false
 * instead of being thrown, and a decode that fails yields null, so callers must check return
 * values. The alias methods forward to decodeBitmap and saveBitmap.
 */
package com.evdavan.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片解码（按目标尺寸采样）、旋转角度读取与保存。
 */
public final class BitmapUtils {

	/**
	 * 按reqWidth×reqHeight采样解码，失败时返回null。
	 */
	public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight) {
		if (path == null)
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only reads the image dimensions into options without allocating pixels,
		// which the sampling loop needs.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Keeps doubling the sample while halving once more still meets both requested sides. A
		// 4000×3000 image asked for 1000×700 goes 1→2→4 (giving 1000×750) and stops, because
		// 500×375 would be too small.
		while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap loadBitmap(String path, int reqWidth, int reqHeight) {
		return decodeBitmap(path, reqWidth, reqHeight);
	}

	public static Bitmap decodeSampledBitmap(File file, int reqWidth, int reqHeight) {
		return decodeBitmap(file.getAbsolutePath(), reqWidth, reqHeight);
	}

	/**
	 * 照片EXIF中记录的旋转角度：0、90、180或270。
	 */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Flipped and transposed orientations fall to the default case and count as 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			Logger.e("BitmapUtils", "readPictureDegree : " + e.getMessage());
			return 0;
		}
	}

	/**
	 * 保存为文件：.png结尾保存为PNG，否则为JPEG。
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null)
			return false;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// The extension check ignores case, so "A.PNG" is saved as PNG. The quality of 90 only
			// matters for JPEG.
			Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG;
			return bitmap.compress(format, 90, out);
		} catch (IOException e) {
			Logger.e("BitmapUtils", "saveBitmap : " + e.getMessage());
			return false;
		} finally {
			// The stream is closed on every path, including when compress returns false.
			try {
				if (out != null)
					out.close();
			} catch (IOException ignored) {
			}
		}
	}

	public static boolean saveToFile(Bitmap bitmap, String path) {
		return saveBitmap(bitmap, path);
	}

	/**
	 * 按屏幕密度显示的图片。
	 */
	public static Bitmap toDisplayBitmap(Context context, Bitmap bitmap) {
		// Changes the density of the passed bitmap in place and returns that same object.
		if (bitmap != null)
			bitmap.setDensity(context.getResources().getDisplayMetrics().densityDpi);
		return bitmap;
	}
}
