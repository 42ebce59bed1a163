package com.u6u.merchant.bargain.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.u6u.merchant.bargain.BargainApplication;
import com.u6u.merchant.bargain.http.FileHttpTool;
import com.u6u.merchant.bargain.utils.LogUtils;

import java.io.File;

/**
 * 应用升级服务：下载应用参数 downloadUrl 所指的安装包，下载完成后打开安装
 *
 */
public class AppUpgradeService extends Service {

	private static final String TAG = AppUpgradeService.class.getSimpleName();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final BargainApplication app = BargainApplication.getInstance();
		String url = app.getStringAppParam("downloadUrl");
		if (url == null || url.isEmpty()) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// 服务器返回的相对地址以 SERVER_HOSTS 补全
		final String downloadUrl = url.startsWith("http") ? url : BargainApplication.SERVER_HOSTS + url;
		final File apk = new File(app.getStringAppParam("projectPath"), "bargain.apk");
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isSuccess = FileHttpTool.getSingleton().doGetFile(downloadUrl, apk.getAbsolutePath());
				LogUtils.debug(TAG, "download " + downloadUrl + " ====>" + isSuccess);
				if (isSuccess) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				}
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}
}
