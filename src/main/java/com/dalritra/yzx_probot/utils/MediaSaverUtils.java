/*
 * Writes a bitmap as a JPEG at quality 100 into DCIM/Camera, naming it after the current time. It
 * then inserts a media-store row for the file and broadcasts a scan request so gallery apps list
 * it. Returns the absolute path, or null when the bitmap is null or recycled, or when writing
 * fails.
 */
package com.dalritra.yzx_probot.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaSaverUtils {
	
	private static final String SAVE_PICTURE_NAME="MTCAMERA_SDK_";

	/**
	 * 保存图片
	 */
	public static String savePicture(Context context, Bitmap bitmap) {

		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}

		// One timestamp feeds both the name and the date columns; for example, 1500000000000 gives
		// "MTCAMERA_SDK_1500000000000.jpg".
		final long timeStamp = System.currentTimeMillis();
		final String title = SAVE_PICTURE_NAME+timeStamp;
		final String displayName = title+".jpg";

		//图片保存路径
		String resultPath = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM).getAbsolutePath()
				+ File.separator
				+ "Camera/"
				+ displayName;

		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();

		File file = new File(resultPath);
		// mkdirs creates DCIM/Camera if it is absent. Its result is not checked, so a missing
		// folder shows up as a FileNotFoundException from the stream, which the catch turns into a
		// null return.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			// The try-with-resources closes the stream again, which has no effect on an already
			// closed FileOutputStream.
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		// All three dates come from the timestamp that built the file name: taken in milliseconds,
		// added and modified in seconds as the media store keeps them.
		final long dateTaken = timeStamp;
		final long dateAdded = timeStamp / 1000;
		final long dateModified = timeStamp / 1000;
		final String mimeType = "image/jpeg";
		final long fileSize = file.length();

		final String filePath = resultPath;

		//插入媒体数据库
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.ImageColumns.DATA, filePath);
		v.put(MediaStore.Images.ImageColumns.TITLE, title);
		// DISPLAY_NAME gets the title without ".jpg", unlike the file name on disk.
		v.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, title);
		v.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
		v.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateAdded);
		v.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateModified);
		v.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);
		v.put(MediaStore.Images.ImageColumns.SIZE, fileSize);
		// Width and height are recorded only on API 16 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			v.put(MediaStore.Images.Media.WIDTH, width);
			v.put(MediaStore.Images.Media.HEIGHT, height);
		}
		// The returned Uri is not used, so the path is returned whether or not this insert
		// succeeds.
		context.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		context.sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

		return resultPath;
	}

}
