/*
 * Static helpers for blurring a bitmap into an ImageView, capturing a view's root as a bitmap and
 * saving bitmaps to disk, grabbing a frame from a packaged video, lenient number parsing, reading
 * text assets and looking up an int field by name through reflection. Each helper is independent
 * and keeps no state between calls.
 */
package com.belnezo.spoz.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.belnezo.spoz.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

import jp.wasabeef.blurry.Blurry;

public class AppHelper {

	public static final boolean DEBUG = false;

	public static int screenWidth;
	public static int screenHeight;

	public static void blurry(Context context, Bitmap bitmap, ImageView imageView) {

		// Wallpaper drawable to bitmap
		Bitmap wallpaperBitmap = bitmap;
		// A null bitmap falls back to the bundled landing-page background, so the ImageView always
		// receives a blurred image.
		if (wallpaperBitmap == null)
			wallpaperBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.landingpage_bg_a_bg);

		// Sampling 8 downscales the source before the radius-5 blur, which makes the blur cheaper,
		// and the semi-transparent gray overlay with alpha 0x44 dims the result.
		Blurry.with(context)
				.radius(5)
				.sampling(8)
				.color(Color.parseColor("#44888888"))
				.from(wallpaperBitmap)
				.into(imageView);
	}

	/**
	 * 字串轉int，可容錯
	 */
	public static int parseInt(String d, int defaultValue) {
		// Any failure, including null input or text such as "12a", returns defaultValue instead of
		// throwing.
		try {
			return Integer.parseInt(d);
		} catch (Exception e) {
		}
		return defaultValue;
	}

	/**
	 * 字串轉float，可容錯
	 */
	public static float parseFloat(String d, float defaultValue) {
		try {
			// Commas are stripped first, so "1,234.5" parses as 1234.5, and a null argument fails
			// inside the try and returns defaultValue.
			return Float.parseFloat(d.replace(",", ""));
		} catch (Exception e) {
		}
		return defaultValue;
	}

	//截取畫面
	public static Bitmap takeScreenshot(View view) {

		View rootView = view.getRootView();

		// Using the root view captures the whole window rather than just the view passed in, and
		// the returned bitmap is the view's drawing cache, which may be null.
		rootView.setDrawingCacheEnabled(true);

		rootView.buildDrawingCache();

		return rootView.getDrawingCache();
	}
	// 保存当前的屏幕为图片，png格式
	public static void saveCurrentImage(View view, String fileName) {

		//get a screenShot bitmap
		View rootView = view.getRootView();
		rootView.setDrawingCacheEnabled(true);
		rootView.buildDrawingCache();
		Bitmap bitmap = rootView.getDrawingCache();

		if(bitmap != null) {
			System.out.println("bitmap got!");
		}
		else {
			System.out.println("bitmap is NULL!");
			return;
		}

		try {
			FileOutputStream out = new FileOutputStream(fileName);
			// PNG is lossless, so the quality value 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("file " + fileName + "output done.");
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	public static void bitmapToFile(Bitmap bitmap, File file) throws IOException {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The bitmap is encoded to memory as JPEG at quality 80, then written to the file in one
		// call, overwriting any existing content.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		byte[] bitmapData = bos.toByteArray();

		//write the bytes in file
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(bitmapData);
		fos.flush();
		fos.close();
	}

	public static Bitmap getVideoFrameBitmap(Context context, int videoId)
	{
		// The android.resource URI addresses a raw resource of this package by its numeric id.
		Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + videoId);
		MediaMetadataRetriever media = new MediaMetadataRetriever();
		// Once the source is set, the frame is read at 10 microseconds with option 0
		// (OPTION_PREVIOUS_SYNC), which gives the sync frame at or before that time.
		media.setDataSource(context, uri);
		//the media source video bitmap in Microseconds
		Bitmap videoFrame = media.getFrameAtTime(10, 0);
		try {
			media.release();
		} catch (Exception e) {
		}
		return videoFrame;
	}

	/**
	 * 取得現在時間
	 * @return current Time long
	 */
	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	public static String assetsToString(Context context, String name, String encode) throws IOException {

		StringBuilder stringBuilder = new StringBuilder();
		InputStream inputStream = context.getAssets().open(name);
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, encode));
		String line;
		// readLine drops line terminators, so lines are joined with no separator, and an asset
		// holding "a\nb" returns "ab".
		while ((line = bufferedReader.readLine()) != null) {
			stringBuilder.append(line);
		}
		bufferedReader.close();
		return stringBuilder.toString();

	}

	/*根據名稱回傳res id*/
	public static int getResId(String variableName, Class<?> c) {
		try {
			Field idField = c.getDeclaredField(variableName);
			// For a static field the instance argument is ignored, so this reads the field's int
			// value, and a missing or non-int field returns -1.
			return idField.getInt(idField);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

}
