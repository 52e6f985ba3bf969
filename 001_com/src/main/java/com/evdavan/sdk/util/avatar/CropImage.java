/*
 * Shows an image cropped to a centered aspect window, lets the user rotate it in 90-degree steps,
 * and saves the result to the path the caller gave. onCreate loads the source once and sets up the
 * buttons. Each rotation rebuilds the crop from the unchanged source through refresh, which keeps
 * the latest bitmap in cropped for the save button. A missing or undecodable image ends the screen
 * at once with RESULT_CANCELED.
 */
package com.evdavan.sdk.util.avatar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.evdavan.sdk.util.BitmapUtils;

import java.io.InputStream;

/**
 * 头像裁剪：按aspectX:aspectY从图片中央裁剪，缩放到outputX×outputY，可左右旋转，
 * 保存到save-path后以RESULT_OK返回（结果中带save-path）。
 * 图片来自image-path，可为文件路径或content:地址。
 */
public class CropImage extends Activity {

	/**
	 * Decoded once in onCreate and never changed, so every rotation starts from the original
	 * pixels and quality does not degrade.
	 */
	private Bitmap source;
	private Bitmap cropped;
	/**
	 * Total rotation in degrees. It can pass 360 or go negative after repeated clicks; postRotate
	 * treats 450 the same as 90.
	 */
	private int degree;
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getId("cropimage", "layout"));
		String imagePath = getIntent().getStringExtra("image-path");
		source = loadSource(imagePath);
		// Returning here, before any listener is wired, ensures refresh never runs against a null
		// source.
		if (source == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// A null imagePath has already ended the screen above, so startsWith cannot fail here.
		// Content URIs get no starting angle and begin at 0.
		if (!imagePath.startsWith("content:"))
			degree = BitmapUtils.readPictureDegree(imagePath);
		imageView = (ImageView) findViewById(getId("image", "id"));
		findViewById(getId("rotateLeft", "id")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				degree -= 90;
				refresh();
			}
		});
		findViewById(getId("rotateRight", "id")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				degree += 90;
				refresh();
			}
		});
		findViewById(getId("discard", "id")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(getId("save", "id")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String savePath = getIntent().getStringExtra("save-path");
				if (BitmapUtils.saveBitmap(cropped, savePath)) {
					setResult(RESULT_OK, new Intent().putExtra("save-path", savePath));
				} else {
					setResult(RESULT_CANCELED);
				}
				finish();
			}
		});
		refresh();
	}

	private Bitmap loadSource(String path) {
		if (path == null)
			return null;
		if (path.startsWith("content:")) {
			try {
				InputStream in = getContentResolver().openInputStream(Uri.parse(path));
				try {
					// Content URIs are decoded at full size, with no screen-size bound. Any
					// failure, including an unreadable stream, becomes null so onCreate cancels.
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				return null;
			}
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// File paths go through BitmapUtils.decodeBitmap with the screen's width and height in
		// pixels.
		return BitmapUtils.decodeBitmap(path, dm.widthPixels, dm.heightPixels);
	}

	/**
	 * 按当前角度重新裁剪并显示。
	 */
	private void refresh() {
		Intent intent = getIntent();
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		int aspectX = intent.getIntExtra("aspectX", 0);
		int aspectY = intent.getIntExtra("aspectY", 0);
		int w = rotated.getWidth();
		int h = rotated.getHeight();
		if (aspectX > 0 && aspectY > 0) {
			// Compares w/h with aspectX/aspectY by cross-multiplying to avoid fractions. Example:
			// 800x600 turned 90 degrees gives w=600, h=800 at 1:1; 600 > 800 fails, so h becomes
			// 600. The crop is 600x600 at offset (0,100). Without positive aspect extras the whole
			// rotated image is kept.
			if (w * aspectY > h * aspectX) {
				w = h * aspectX / aspectY;
			} else {
				h = w * aspectY / aspectX;
			}
		}
		Bitmap result = Bitmap.createBitmap(rotated, (rotated.getWidth() - w) / 2, (rotated.getHeight() - h) / 2, w, h);
		int outputX = intent.getIntExtra("outputX", 0);
		int outputY = intent.getIntExtra("outputY", 0);
		if (outputX > 0 && outputY > 0) {
			// Scales to exactly outputX by outputY, so the picture stretches if that ratio differs
			// from aspectX:aspectY.
			result = Bitmap.createScaledBitmap(result, outputX, outputY, true);
		}
		cropped = result;
		imageView.setImageBitmap(cropped);
	}

	private int getId(String name, String type) {
		// Resources are looked up by name in the host app's package at runtime. A missing name
		// yields id 0 and a failing lookup.
		return getResources().getIdentifier(name, type, getPackageName());
	}
}
