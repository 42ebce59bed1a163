/*
 * Wraps the passport-module endpoints and keeps the logged-in session in a private
 * SharedPreferences table. saveLoginInfo writes the token and user fields, getLoginInfo rebuilds a
 * SessionInfo from them, and deleteLoginInfo clears them; the other tool classes call getLoginInfo
 * to get the token they post. Each request method builds form pairs, posts them to SERVER_HOSTS
 * with m and a query parameters, and maps the JSON reply with Gson. It returns null when doPost
 * yields null or parsing throws, so callers must treat null as a failed call rather than an empty
 * answer.
 */
package com.u6u.merchant.bargain.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.u6u.merchant.bargain.BargainApplication;
import com.u6u.merchant.bargain.domain.SessionInfo;
import com.u6u.merchant.bargain.domain.UserInfo;
import com.u6u.merchant.bargain.http.response.CommonResult;
import com.u6u.merchant.bargain.http.response.GetUsersByLoginResult;
import com.u6u.merchant.bargain.http.response.GetVersionResult;
import com.u6u.merchant.bargain.http.response.LoginResult;
import com.u6u.merchant.bargain.http.response.SearchBindHotelResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.utils.LogUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BaseHttpTool extends AbstractHttpTool {
	
	/**
	 * Value of the m query parameter for every call here except getVersion, so login posts to
	 * SERVER_HOSTS + "?m=passport&a=loginByLogin".
	 */
	private static final String module = "passport";
	private static BaseHttpTool service = null;
	
	/**
	 * Lazily creates the one shared instance; synchronized so two threads making the first call at
	 * once still get the same object. The instance holds no per-call state, since each method
	 * builds its own params and Gson.
	 */
	public synchronized static BaseHttpTool getSingleton() {
		if(service == null) {
			service = new BaseHttpTool();
		}
		return service;
	}
	
	/**
	 * Returns null when no token is stored or it is empty, so a non-null result always carries a
	 * token. Each user field is read on its own, and any field never saved comes back null.
	 */
	public SessionInfo getLoginInfo(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(CommonUtils.PRE_LOGIN_TAB, Context.MODE_PRIVATE);
		String token = preferences.getString(CommonUtils.PRE_TOKEN, null);
		SessionInfo session = null;
		if (token != null && !token.isEmpty()) {
			UserInfo userInfo = new UserInfo();
			userInfo.id = preferences.getString(CommonUtils.PRE_USER_ID, null);
			userInfo.login = preferences.getString(CommonUtils.PRE_USER_LOGIN, null);
			userInfo.name = preferences.getString(CommonUtils.PRE_USER_NAME, null);
			// Always null after saveLoginInfo, which stores null under this key.
			userInfo.pwd = preferences.getString(CommonUtils.PRE_USER_PWD, null);
			userInfo.type = preferences.getString(CommonUtils.PRE_USER_TYPE, null);
			userInfo.tel = preferences.getString(CommonUtils.PRE_USER_PHONE, null);
			userInfo.face = preferences.getString(CommonUtils.PRE_USER_FACE, null);
			userInfo.hotelId = preferences.getString(CommonUtils.PRE_HOTEL_ID, null);
			userInfo.hotelName = preferences.getString(CommonUtils.PRE_HOTEL_NAME, null);
			session = new SessionInfo();
			session.token = token;
			session.info = userInfo;
		}
		return session;
	}
	
	/**
	 * Expects session and session.info to be non-null. Every key is overwritten, so a field that
	 * is null in session removes its stored value, because putString with null acts as remove.
	 */
	public void saveLoginInfo(Context context, SessionInfo session) {
		SharedPreferences preferences = context.getSharedPreferences(CommonUtils.PRE_LOGIN_TAB, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(CommonUtils.PRE_TOKEN, session.token);
		edit.putString(CommonUtils.PRE_USER_ID, session.info.id);
		edit.putString(CommonUtils.PRE_USER_LOGIN, session.info.login);
		edit.putString(CommonUtils.PRE_USER_NAME, session.info.name);
		// The password is not kept on the device: nothing reads it back (the token logs in).
		edit.putString(CommonUtils.PRE_USER_PWD, null);
		edit.putString(CommonUtils.PRE_USER_TYPE, session.info.type);
		edit.putString(CommonUtils.PRE_USER_PHONE, session.info.tel);
		edit.putString(CommonUtils.PRE_USER_FACE, session.info.face);
		edit.putString(CommonUtils.PRE_HOTEL_ID, session.info.hotelId);
		edit.putString(CommonUtils.PRE_HOTEL_NAME, session.info.hotelName);
		// commit writes synchronously and blocks the caller until the values are on disk; its
		// boolean result is ignored.
		edit.commit();
	}
	
	/**
	 * Clearing the token is what makes getLoginInfo return null afterwards; the other keys are
	 * cleared so no stale user or hotel data is left for the next login. Call this after logout,
	 * which needs the stored token to reach the server.
	 */
	public void deleteLoginInfo(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(CommonUtils.PRE_LOGIN_TAB, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(CommonUtils.PRE_TOKEN, null);
		edit.putString(CommonUtils.PRE_USER_ID, null);
		edit.putString(CommonUtils.PRE_USER_LOGIN, null);
		edit.putString(CommonUtils.PRE_USER_NAME, null);
		edit.putString(CommonUtils.PRE_USER_PWD, null);
		edit.putString(CommonUtils.PRE_USER_TYPE, null);
		edit.putString(CommonUtils.PRE_USER_PHONE, null);
		edit.putString(CommonUtils.PRE_USER_FACE, null);
		edit.putString(CommonUtils.PRE_HOTEL_ID, null);
		edit.putString(CommonUtils.PRE_HOTEL_NAME, null);
		edit.commit();
	}
	
	/**
	 * Posts the raw login and pwd and returns the parsed LoginResult. It stores nothing itself;
	 * persisting a session is left to saveLoginInfo.
	 */
	public LoginResult login(String login, String pwd) {
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("login", login));
		params.add(new BasicNameValuePair("pwd", pwd));
		String result = doPost(BargainApplication.SERVER_HOSTS+"?m="+module+"&a=loginByLogin", params);
		LogUtils.debug("HttpTool","login====>"+result);
		LoginResult obj = null;
		if (result != null) {
			try {
				Gson gson = new Gson();
				obj = gson.fromJson(result, LoginResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return obj;
	}

	/**
	 * Same request shape as login plus tel, posted to the register action and parsed into the same
	 * LoginResult type.
	 */
	public LoginResult register(String tel, String login, String pwd) {
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("tel", tel));
		params.add(new BasicNameValuePair("login", login));
		params.add(new BasicNameValuePair("pwd", pwd));
		String result = doPost(BargainApplication.SERVER_HOSTS+"?m="+module+"&a=register", params);
		LogUtils.debug("HttpTool","register====>"+result);
		LoginResult obj = null;
		if (result != null) {
			try {
				Gson gson = new Gson();
				obj = gson.fromJson(result, LoginResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return obj;
	}
	
	/**
	 * Takes the token from the caller instead of reading it from preferences; key is sent as given
	 * to the searchHotel action.
	 */
	public SearchBindHotelResult searchBindHotel(String token, String key) {
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("key", key));
		String result = doPost(BargainApplication.SERVER_HOSTS+"?m="+module+"&a=searchHotel", params);
		LogUtils.debug("HttpTool","searchBindHotel====>"+result);
		SearchBindHotelResult obj = null;
		if (result != null) {
			try {
				Gson gson = new Gson();
				obj = gson.fromJson(result, SearchBindHotelResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return obj;
	}
	
	/**
	 * Sends the chosen hotel id and name with the token. The stored session is not updated here,
	 * so getLoginInfo keeps returning the old hotelId until saveLoginInfo runs again.
	 */
	public CommonResult bindHotel(String token, String hotelId, String hotelName) {
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("hotelId", hotelId));
		params.add(new BasicNameValuePair("hotelName", hotelName));
		String result = doPost(BargainApplication.SERVER_HOSTS+"?m="+module+"&a=bindHotel", params);
		LogUtils.debug("HttpTool","bindHotel====>"+result);
		CommonResult obj = null;
		if (result != null) {
			try {
				Gson gson = new Gson();
				obj = gson.fromJson(result, CommonResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return obj;
	}
	
	/**
	 * Without a stored session no request is made and null is returned, the same value as a
	 * network or parse failure.
	 */
	public CommonResult logout(Context context) {
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		SessionInfo session = BaseHttpTool.getSingleton().getLoginInfo(context);
		CommonResult obj = null;
		if (session != null) {
			params.add(new BasicNameValuePair("token", session.token));
			String result = doPost(BargainApplication.SERVER_HOSTS+"?m="+module+"&a=loginOut", params);
			LogUtils.debug("HttpTool","logout====>"+result);
			if (result != null) {
				try {
					Gson gson = new Gson();
					obj = gson.fromJson(result, CommonResult.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return obj;
	}
	
	/**
	 * The login list goes out as one form field holding its Gson JSON text; for example, a list of
	 * a and b is sent as the string ["a","b"].
	 */
	public GetUsersByLoginResult getUsersByLogin(Context context, List<String> login) {
		LogUtils.debug("HttpTool","getUserByLogin参数，login="+login);
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		SessionInfo session = BaseHttpTool.getSingleton().getLoginInfo(context);
		GetUsersByLoginResult obj = null;
		if (session != null) {
			params.add(new BasicNameValuePair("token", session.token));
			params.add(new BasicNameValuePair("login", new Gson().toJson(login)));
			String result = doPost(BargainApplication.SERVER_HOSTS+"?m="+module+"&a=getUserByLogins", params);
			LogUtils.debug("HttpTool","getUsersByLogin====>"+result);
			if (result != null) {
				try {
					Gson gson = new Gson();
					obj = gson.fromJson(result, GetUsersByLoginResult.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return obj;
	}
	
	/**
	 * Needs no session: only the phone number is posted, under the field name tel.
	 */
	public CommonResult obtainSmsCode(String phone) {
		LogUtils.debug("HttpTool","obtainSmsCode参数，phone="+phone);
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("tel", phone));
		CommonResult obj = null;
		String result = doPost(BargainApplication.SERVER_HOSTS+"?m="+module+"&a=getSmsInfo", params);
		LogUtils.debug("HttpTool","obtainSmsCode====>"+result);
		if (result != null) {
			try {
				Gson gson = new Gson();
				obj = gson.fromJson(result, CommonResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return obj;
	}
	
	/**
	 * Posts an empty form to the system module instead of passport, and reads no session, so it
	 * works before login.
	 */
	public GetVersionResult getVersion() {
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		String result = doPost(BargainApplication.SERVER_HOSTS+"?m=system&a=getBVersion", params);
		LogUtils.debug("HttpTool","getVersion====>"+result);
		GetVersionResult obj = null;
		if (result != null) {
			try {
				Gson gson = new Gson();
				obj = gson.fromJson(result, GetVersionResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return obj;
	}
	
}
