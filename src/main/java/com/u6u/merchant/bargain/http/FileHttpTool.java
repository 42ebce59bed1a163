/*
 * Moves files over HTTP through AbstractHttpTool's file helpers. downloadBitmap saves a URL to a
 * local path and decodes it, and uploadImage posts a local file to the system module's imgUpload
 * action and parses the JSON reply; each returns null on failure.
 */
package com.u6u.merchant.bargain.http;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.u6u.merchant.bargain.BargainApplication;
import com.u6u.merchant.bargain.http.response.UploadImageResult;
import com.u6u.merchant.bargain.utils.ImageUtils;
import com.u6u.merchant.bargain.utils.LogUtils;

public class FileHttpTool extends AbstractHttpTool {

	private static FileHttpTool service = null;
	
	public synchronized static FileHttpTool getSingleton() {
		if (service == null) {
			service = new FileHttpTool();
		}
		return service;
	}
	
	/**
	 * Decodes only when doGetFile reports success; on false nothing is read and null comes back.
	 */
	public Bitmap downloadBitmap(String url, String saveFilePath) {
		Bitmap bmp = null;
		if (doGetFile(url, saveFilePath)) {
			bmp = ImageUtils.decodeUriAsBitmap(saveFilePath);
		}
		return bmp;
	}
	
	/**
	 * A null reply from doPostFile or a Gson parse error both yield null.
	 */
	public UploadImageResult uploadImage(Context context, String srcPath) {
		LogUtils.debug("HttpTool","uploadImage参数，srcPath="+srcPath);
		UploadImageResult ur = null;
		String result = doPostFile(BargainApplication.SERVER_HOSTS+"?m=system&a=imgUpload", srcPath);
		LogUtils.debug("HttpTool","uploadImage====>"+result);
		if (result != null) {
			try {
				Gson gson = new Gson();
				ur= gson.fromJson(result, UploadImageResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ur;
	}
	
}
