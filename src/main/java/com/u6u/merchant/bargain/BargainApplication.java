/*
 * Runs once at process start to pick the server address, record the app version and a storage
 * folder in an in-memory parameter map, and start the image loader and the chat SDK. The static
 * instance and SERVER_HOSTS are only filled in onCreate, so code that reads them earlier sees
 * null. Hotel and location data are plain public fields that pages share. The upgrade-ignore flag,
 * its time and the chat credentials go to the private app_info preferences file, so they survive
 * restarts.
 */
package com.u6u.merchant.bargain;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.u6u.merchant.bargain.db.HostDao;
import com.u6u.merchant.bargain.domain.HotelInfo;
import com.u6u.merchant.bargain.domain.LocationInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用：服务器地址、酒店信息缓存、当前位置、应用参数，启动时初始化图片加载与环信
 *
 */
public class BargainApplication extends Application {

	/**
	 * Set in onCreate; getInstance returns null until then.
	 */
	public static BargainApplication instance;

	/** 服务器地址：取自设置 server_hosts，HostDao 保存了地址时以其为准 */
	public static String SERVER_HOSTS;

	/** 当前酒店信息（HotelActivity 加载，酒店各编辑页读取和更新） */
	public HotelInfo myHotelInfo;

	/** 当前位置（LocationService 设置） */
	public LocationInfo currentLocation;

	private static final String PRE_APP_TAB = "app_info";
	private static final String PRE_IGNORE_UPGRADE = "ignore_upgrade";
	private static final String PRE_IGNORE_TIME = "ignore_time";
	private static final String PRE_HX_USER = "hx_user";
	private static final String PRE_HX_PWD = "hx_pwd";

	/** 应用参数：localVersion、localVersionName、projectPath、downloadUrl */
	private Map<String, Object> appParams = new HashMap<String, Object>();

	public static BargainApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		// The string is looked up by name at run time, so a missing server_hosts resource fails
		// here, not at build time.
		SERVER_HOSTS = getString(getResources().getIdentifier("server_hosts", "string", getPackageName()));
		// A non-empty address saved through HostDao overrides the built-in one; an empty string
		// counts as none.
		String host = new HostDao(this).getHost();
		if (host != null && !host.isEmpty()) {
			SERVER_HOSTS = host;
		}

		// On NameNotFoundException the version params stay unset, so
		// getIntAppParam("localVersion") gives 0 and getStringAppParam("localVersionName") gives
		// null.
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			putAppParam("localVersion", packageInfo.versionCode);
			putAppParam("localVersionName", packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// projectPath always ends with a slash, so callers can append a file name directly, e.g.
		// the folder path plus "a.jpg".
		File projectDir = new File(getExternalFilesDir(null), "Bargain");
		projectDir.mkdirs();
		putAppParam("projectPath", projectDir.getAbsolutePath() + "/");

		// This must run before any adapter calls ImageLoader.getInstance().displayImage.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		// 环信：聊天服务器与应用服务器同址；推送在登录（或启动页读到登录信息）时绑定帐号
		EMChatManager.getInstance().setServerAddress(SERVER_HOSTS);
		// Called once per process, after the chat server address is set; the helper expects
		// onInit(context) before its other methods are used.
		new BargainHXSDKHelper().onInit(this);
	}

	/**
	 * 退出环信登录
	 */
	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout(callback);
	}

	public int getIntAppParam(String key) {
		Object value = appParams.get(key);
		// Absent or non-Integer values give 0, e.g. a key stored as the String "3" still returns
		// 0.
		return value instanceof Integer ? (Integer) value : 0;
	}

	public String getStringAppParam(String key) {
		Object value = appParams.get(key);
		// Any stored object comes back through toString, so an Integer 12 is returned as "12".
		return value == null ? null : value.toString();
	}

	public void putAppParam(String key, Object value) {
		appParams.put(key, value);
	}

	private SharedPreferences getAppPreferences() {
		return getSharedPreferences(PRE_APP_TAB, Context.MODE_PRIVATE);
	}

	/**
	 * 是否忽略了升级提示
	 */
	public boolean isIgnoreUpgradeInfo() {
		return getAppPreferences().getBoolean(PRE_IGNORE_UPGRADE, false);
	}

	/**
	 * 设置是否忽略升级提示，同时记下时间
	 */
	public void setIgnoreUpgradeInfo(boolean ignore) {
		// Both ignoring and un-ignoring reset the stored time to now; commit writes synchronously
		// on the calling thread.
		getAppPreferences().edit().putBoolean(PRE_IGNORE_UPGRADE, ignore)
				.putLong(PRE_IGNORE_TIME, System.currentTimeMillis()).commit();
	}

	/**
	 * 忽略升级提示的时间
	 */
	public long getIgnoreTime() {
		// 0 means setIgnoreUpgradeInfo has never been called.
		return getAppPreferences().getLong(PRE_IGNORE_TIME, 0L);
	}

	/**
	 * 环信用户名
	 */
	public void setUserName(String userName) {
		getAppPreferences().edit().putString(PRE_HX_USER, userName).commit();
	}

	/**
	 * 环信密码
	 */
	public void setPassword(String password) {
		getAppPreferences().edit().putString(PRE_HX_PWD, password).commit();
	}
}
