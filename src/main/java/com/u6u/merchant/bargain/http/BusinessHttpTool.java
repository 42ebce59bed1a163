/*
 * Calls the demand module's actions for the logged-in user's hotel: listing demands, fetching or
 * checking one by id, sending a quote, and reading quote history. Each method takes the token and
 * hotel id from BaseHttpTool.getLoginInfo, posts them with its own fields, and parses the JSON
 * reply with Gson. It returns null when doPost gives null or parsing throws. Unlike MineHttpTool,
 * these methods use the session without a null check, so they must only be called after a login
 * has been saved. A user with no bound hotel sends a null hotelId.
 */
package com.u6u.merchant.bargain.http;

import android.content.Context;

import com.google.gson.Gson;
import com.u6u.merchant.bargain.BargainApplication;
import com.u6u.merchant.bargain.domain.SessionInfo;
import com.u6u.merchant.bargain.http.response.CheckDemandResult;
import com.u6u.merchant.bargain.http.response.CommonResult;
import com.u6u.merchant.bargain.http.response.GetDemandResult;
import com.u6u.merchant.bargain.http.response.GetDemandsResult;
import com.u6u.merchant.bargain.http.response.GetQuoteHistoryResult;
import com.u6u.merchant.bargain.utils.LogUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BusinessHttpTool extends AbstractHttpTool {
	
	/**
	 * Value of m for every action here; for example, getDemand posts to SERVER_HOSTS +
	 * "?m=demand&a=getHotelDemand".
	 */
	private static final String module = "demand";
	private static BusinessHttpTool service = null;
	
	/**
	 * Same lazy, synchronized single instance as the other tool classes; it holds no per-call
	 * state.
	 */
	public synchronized static BusinessHttpTool getSingleton() {
		if(service == null) {
			service = new BusinessHttpTool();
		}
		return service;
	}
	
	/**
	 * Lists demands for the stored hotel only; the hotel is chosen by session.info.hotelId, not by
	 * an argument.
	 */
	public GetDemandsResult getDemand(Context context) {
		SessionInfo session = BaseHttpTool.getSingleton().getLoginInfo(context);
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("token", session.token));
		params.add(new BasicNameValuePair("hotelId", session.info.hotelId));
		String result = doPost(BargainApplication.SERVER_HOSTS+"?m="+module+"&a=getHotelDemand", params);
		LogUtils.debug("HttpTool","getDemand====>"+result);
		GetDemandsResult obj = null;
		if (result != null) {
			try {
				Gson gson = new Gson();
				obj = gson.fromJson(result, GetDemandsResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return obj;
	}

	/**
	 * demandId narrows the request to one demand, while token and hotelId still scope it to the
	 * logged-in hotel.
	 */
	public GetDemandResult getDemandById(Context context, String demandId) {
		SessionInfo session = BaseHttpTool.getSingleton().getLoginInfo(context);
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("token", session.token));
		params.add(new BasicNameValuePair("hotelId", session.info.hotelId));
		params.add(new BasicNameValuePair("demandId", demandId));
		String result = doPost(BargainApplication.SERVER_HOSTS+"?m="+module+"&a=getHotelDemandById", params);
		LogUtils.debug("HttpTool","getDemandById====>"+result);
		GetDemandResult obj = null;
		if (result != null) {
			try {
				Gson gson = new Gson();
				obj = gson.fromJson(result, GetDemandResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return obj;
	}
	
	/**
	 * Sends the same fields as getDemandById to the checkDemand action and parses the reply into
	 * CheckDemandResult.
	 */
	public CheckDemandResult checkDemandById(Context context, String demandId) {
		SessionInfo session = BaseHttpTool.getSingleton().getLoginInfo(context);
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("token", session.token));
		params.add(new BasicNameValuePair("hotelId", session.info.hotelId));
		params.add(new BasicNameValuePair("demandId", demandId));
		String result = doPost(BargainApplication.SERVER_HOSTS+"?m="+module+"&a=checkDemand", params);
		LogUtils.debug("HttpTool","checkDemandById====>"+result);
		CheckDemandResult obj = null;
		if (result != null) {
			try {
				Gson gson = new Gson();
				obj = gson.fromJson(result, CheckDemandResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return obj;
	}
	
	/**
	 * Maps the caller's argument names to the server's field names: checkTime goes as startDay,
	 * leaveTime as endDay, hourseNum as nums, demandPrice as price, quoteTotal as money and
	 * content as memo. Hotel id, hotel name, saler id and saler name come from the stored session,
	 * not from arguments.
	 */
	public CommonResult quoteDemand(Context context, String demandUserId, String checkTime, String leaveTime, 
			String hourseNum, String demandPrice, String isTicket, String customerId, String customerName, 
			String demandId, String hourseId, String hourseName, String quotePrice, String quoteTotal, String content, 
			String customerTel, String isCredit, String quoteId, String isFull) {
		SessionInfo session = BaseHttpTool.getSingleton().getLoginInfo(context);
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("token", session.token));
		params.add(new BasicNameValuePair("isCredit", isCredit));
		params.add(new BasicNameValuePair("demandUserId", demandUserId));
		params.add(new BasicNameValuePair("startDay", checkTime));
		params.add(new BasicNameValuePair("endDay", leaveTime));
		params.add(new BasicNameValuePair("nums", hourseNum));
		params.add(new BasicNameValuePair("price", demandPrice));
		params.add(new BasicNameValuePair("isTicket", isTicket));
		params.add(new BasicNameValuePair("customerId", customerId));
		params.add(new BasicNameValuePair("customerName", customerName));
		// memo is the only optional field: it is left out when content is null, while every other
		// argument is added even when null.
		if(content!=null){
			params.add(new BasicNameValuePair("memo", content));
		}
		params.add(new BasicNameValuePair("demandId", demandId));
		params.add(new BasicNameValuePair("hotelId", session.info.hotelId));
		params.add(new BasicNameValuePair("hotelName", session.info.hotelName));
		params.add(new BasicNameValuePair("houseId", hourseId));
		params.add(new BasicNameValuePair("houseName", hourseName));
		params.add(new BasicNameValuePair("quotePrice", quotePrice));
		params.add(new BasicNameValuePair("money", quoteTotal));
		params.add(new BasicNameValuePair("customerTel", customerTel));
		params.add(new BasicNameValuePair("salerId", session.info.id));
		params.add(new BasicNameValuePair("saler", session.info.name));
		params.add(new BasicNameValuePair("quoteId", quoteId));
		params.add(new BasicNameValuePair("isFull", isFull));
		String result = doPost(BargainApplication.SERVER_HOSTS+"?m="+module+"&a=sendQuote", params);
		LogUtils.debug("HttpTool","quoteDemand====>"+result);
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
	 * Reads past quotes for the stored hotel; the token and hotelId are the only fields sent.
	 */
	public GetQuoteHistoryResult getQuoteHistory(Context context) {
		SessionInfo session = BaseHttpTool.getSingleton().getLoginInfo(context);
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("token", session.token));
		params.add(new BasicNameValuePair("hotelId", session.info.hotelId));
		String result = doPost(BargainApplication.SERVER_HOSTS+"?m="+module+"&a=getQuote", params);
		LogUtils.debug("HttpTool","getQuoteHistory====>"+result);
		GetQuoteHistoryResult obj = null;
		if (result != null) {
			try {
				Gson gson = new Gson();
				obj = gson.fromJson(result, GetQuoteHistoryResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return obj;
	}
	
}
