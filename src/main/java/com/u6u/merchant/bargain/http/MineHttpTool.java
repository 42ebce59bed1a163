/*
 * Sends profile changes to the mine module: display name, password and phone number. Each method
 * reads the stored session through BaseHttpTool.getLoginInfo and returns null without any request
 * when there is none. Otherwise it posts the token with its fields and parses the JSON reply into
 * a CommonResult. A null result therefore means no session, no response or an unparsable reply.
 * None of these methods updates the stored session, so a new name or phone must be saved through
 * saveLoginInfo before getLoginInfo returns it.
 */
package com.u6u.merchant.bargain.http;

import android.content.Context;

import com.google.gson.Gson;
import com.u6u.merchant.bargain.BargainApplication;
import com.u6u.merchant.bargain.domain.SessionInfo;
import com.u6u.merchant.bargain.http.response.CommonResult;
import com.u6u.merchant.bargain.utils.LogUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MineHttpTool extends AbstractHttpTool {
	
	private static final String module = "mine";
	private static MineHttpTool service = null;
	
	public synchronized static MineHttpTool getSingleton() {
		if(service == null) {
			service = new MineHttpTool();
		}
		return service;
	}
	
	/**
	 * Quotes from BusinessHttpTool take saler from session.info.name, so they keep sending the old
	 * name until the stored session is saved again.
	 */
	public CommonResult updateName(Context context, String name) {
		LogUtils.debug("HttpTool","updateName参数，name="+name);
		SessionInfo session = BaseHttpTool.getSingleton().getLoginInfo(context);
		CommonResult obj = null;
		if (session != null) {
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("token", session.token));
			params.add(new BasicNameValuePair("name", name));
			String result = doPost(BargainApplication.SERVER_HOSTS+"?m="+module+"&a=setName", params);
			LogUtils.debug("HttpTool","updateName====>"+result);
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
	 * Both the old and the new password are posted, and the server's reply decides success, since
	 * nothing is checked on the device.
	 */
	public CommonResult updatePassword(Context context, String oldPwd, String pwd) {
		SessionInfo session = BaseHttpTool.getSingleton().getLoginInfo(context);
		CommonResult obj = null;
		if (session != null) {
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("token", session.token));
			params.add(new BasicNameValuePair("oldPwd", oldPwd));
			params.add(new BasicNameValuePair("pwd", pwd));
			String result = doPost(BargainApplication.SERVER_HOSTS+"?m="+module+"&a=setPwd", params);
			LogUtils.debug("HttpTool","updatePassword====>"+result);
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
	 * The code is sent under the field name coder, next to the new number as tel.
	 */
	public CommonResult updatePhone(Context context, String phone, String code) {
		LogUtils.debug("HttpTool","updatePhone参数，phone="+phone+"，code="+code);
		SessionInfo session = BaseHttpTool.getSingleton().getLoginInfo(context);
		CommonResult obj = null;
		if (session != null) {
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("token", session.token));
			params.add(new BasicNameValuePair("tel", phone));
			params.add(new BasicNameValuePair("coder", code));
			String result = doPost(BargainApplication.SERVER_HOSTS+"?m="+module+"&a=setTel", params);
			LogUtils.debug("HttpTool","updatePhone====>"+result);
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

}
