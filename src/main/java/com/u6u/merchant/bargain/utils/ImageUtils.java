/*
 * Launches the camera, copies files, shrinks photos in place to JPEG and loads them as bitmaps,
 * for photos kept under the projectPath app parameter. takePhoto only starts the camera and
 * returns the target path. The caller keeps that path and, once onActivityResult arrives with
 * TAKE_PHOTO_REQUEST_CODE, can shrink the file with compressImage and load it with
 * decodeUriAsBitmap.
 */
package com.u6u.merchant.bargain.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.u6u.merchant.bargain.BargainApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片工具类：拍照、复制、压缩、读取
 *
 */
public class ImageUtils {

	/** 拍照页面的请求码，调用页面在 onActivityResult 中按它取照片 */
	public static final int TAKE_PHOTO_REQUEST_CODE = 10004;

	/** 压缩后图片的最大边长 */
	private static final int MAX_SIZE = 1280;

	/**
	 * 打开相机拍照，照片保存到项目目录，返回照片路径
	 */
	public static String takePhoto(Activity activity) {
		// The file name comes from the current milliseconds, and the path is returned before the
		// camera has written anything to it.
		String path = BargainApplication.getInstance().getStringAppParam("projectPath")
				+ System.currentTimeMillis() + ".jpg";
		File file = new File(path);
		file.getParentFile().mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
		return path;
	}

	/**
	 * 复制文件
	 */
	public static boolean copyFile(String srcPath, String destPath) {
		try {
			File dest = new File(destPath);
			dest.getParentFile().mkdirs();
			InputStream in = new FileInputStream(srcPath);
			OutputStream out = new FileOutputStream(dest);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			return true;
		} catch (IOException e) {
			LogUtils.error("ImageUtils", "copyFile " + srcPath, e);
			return false;
		}
	}

	/**
	 * 压缩图片：边长缩到 MAX_SIZE 以内，以 JPEG 写回原文件
	 */
	public static void compressImage(String path) {
		// The first pass reads only the dimensions; if the file cannot be decoded they stay
		// negative, the loop never runs, the second decode returns null and the file is left as it
		// was.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample size until the long side fits: for 4000x3000 the long side is 4000,
		// then 2000, then 1000, so sample is 4 and the image decodes at about 1000x750.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return;
		}
		try {
			OutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			LogUtils.error("ImageUtils", "compressImage " + path, e);
		} finally {
			bitmap.recycle();
		}
	}

	/**
	 * 读取图片文件
	 */
	public static Bitmap decodeUriAsBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
