/*
 * Wraps the merchant server's hotel-management actions, with one method per server action, and
 * each method returns a parsed result object or null. Every call follows one path. It reads the
 * current SessionInfo from BaseHttpTool's singleton and builds a list of name-value pairs: the
 * token, the session's hotelId and the call's own fields (getHotelComment sends hotelId without a
 * token). It then hands the URL and the list to the inherited doPost, logs the raw reply and maps
 * it onto a result class with Gson. Each URL is BargainApplication.SERVER_HOSTS followed by a
 * query naming a module and an action; most calls use the module field, and a few write another
 * module inline. Apart from the lazily created shared instance, nothing is kept between calls.
 * Apart from getHotelPayType, every method reads info.token or info.info.hotelId directly, so
 * callers are expected to have login info available first.
 */
package com.u6u.merchant.bargain.http;

import android.content.Context;

import com.google.gson.Gson;
import com.u6u.merchant.bargain.BargainApplication;
import com.u6u.merchant.bargain.domain.HourseInfo;
import com.u6u.merchant.bargain.domain.SessionInfo;
import com.u6u.merchant.bargain.http.response.CommonResult;
import com.u6u.merchant.bargain.http.response.GetBillsResult;
import com.u6u.merchant.bargain.http.response.GetBusinessPriceResult;
import com.u6u.merchant.bargain.http.response.GetCashResult;
import com.u6u.merchant.bargain.http.response.GetCommentsResult;
import com.u6u.merchant.bargain.http.response.GetDayReportResult;
import com.u6u.merchant.bargain.http.response.GetEmpleeResult;
import com.u6u.merchant.bargain.http.response.GetFacilityResult;
import com.u6u.merchant.bargain.http.response.GetHotelResult;
import com.u6u.merchant.bargain.http.response.GetHourseResult;
import com.u6u.merchant.bargain.http.response.GetMembersResult;
import com.u6u.merchant.bargain.http.response.GetMonthReportResult;
import com.u6u.merchant.bargain.http.response.GetMsgResult;
import com.u6u.merchant.bargain.http.response.GetPayTypeResult;
import com.u6u.merchant.bargain.http.response.GetQrcodeDayReportResult;
import com.u6u.merchant.bargain.http.response.GetQrcodeMonthReportResult;
import com.u6u.merchant.bargain.http.response.GetReferencePriceResult;
import com.u6u.merchant.bargain.http.response.GetUserPriceDayReportResult;
import com.u6u.merchant.bargain.http.response.GetUserPriceListByDayResult;
import com.u6u.merchant.bargain.http.response.GetUserPriceMonthReportResult;
import com.u6u.merchant.bargain.utils.LogUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HotelHttpTool extends AbstractHttpTool {

    /**
     * Shared instance; it stays null until the first getSingleton call creates it.
     */
    private static HotelHttpTool service = null;

    /**
     * Module name placed after "?m=" in most request URLs. getHourse, getHotelPayType,
     * getHotelComment and the two Qrcode reports write their module inline, so changing this field
     * does not move those five calls.
     */
    private static final String module = "hotelManager";

    /**
     * Creates the instance on first use and returns the same object after that. The method is
     * static synchronized, so it locks on the class: two threads arriving together cannot both see
     * null and build two instances through this path.
     */
    public synchronized static HotelHttpTool getSingleton() {
        if (service == null) {
            service = new HotelHttpTool();
        }
        return service;
    }
    
    /**
     * Posts url to the setLitpic action. The result is null when doPost returns null or the reply
     * cannot be parsed. Otherwise it holds whatever the server sent, and no status inside it is
     * checked here, so a non-null result alone does not show the change was accepted; callers must
     * read its fields.
     */
    public CommonResult setHotelCover(Context context,String url) {
        // The hotel id comes from the session, not from an argument, so every request in this
        // class targets the hotel of the logged-in account.
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", info.token));
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));        
        pairs.add(new BasicNameValuePair("url", url));
        
        // With module "hotelManager" the address becomes SERVER_HOSTS +
        // "?m=hotelManager&a=setLitpic". The action travels in the query string, while the data
        // fields go in the pairs list.
        String postResult = doPost(BargainApplication.SERVER_HOSTS
                + "?m="+ module + "&a=setLitpic", pairs);
        // The raw reply is logged before parsing, so a body that later fails to parse still
        // appears in the debug log under the tag HttpTool.
        LogUtils.debug("HttpTool", "setHotelCover====>" + postResult);
            try {
                if (postResult != null) {
                    // Gson maps the JSON onto CommonResult by field name. A new Gson is built for
                    // each call, and a malformed body throws, which the catch below takes.
                    return new Gson().fromJson(postResult, CommonResult.class);
                }
            } catch (Exception e) {
                // The exception is only printed, and control falls through to return null. That is
                // the same value returned for an absent reply, so callers cannot tell a parse
                // failure from no response.
                e.printStackTrace();
            }
        return null;
    }
    /**
     * Same request shape as setHotelCover, with a type field added ahead of url, sent to the
     * setPics action. The type value is passed through untouched, so its allowed values are set by
     * the caller and the server, not here.
     */
    public CommonResult setHotelPictures(Context context,String type, String url) {
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", info.token));
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));
        pairs.add(new BasicNameValuePair("type", type));        
        pairs.add(new BasicNameValuePair("url", url));
        
        String postResult = doPost(BargainApplication.SERVER_HOSTS
                + "?m="+ module + "&a=setPics", pairs);
        LogUtils.debug("HttpTool", "setHotelPictures====>" + postResult);
            try {
                if (postResult != null) {
                    return new Gson().fromJson(postResult, CommonResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
    /**
     * Sends the address text with lat and lng to setHotelAddress. The coordinates arrive as
     * strings and are posted unchanged, with no parsing or range check in this method.
     */
    public CommonResult setHotelAddress(Context context,String address,String lat,String lng) {
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", info.token));
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));        
        pairs.add(new BasicNameValuePair("address", address));
        pairs.add(new BasicNameValuePair("lat", lat));
        pairs.add(new BasicNameValuePair("lng", lng));
        
        String postResult = doPost(BargainApplication.SERVER_HOSTS
                + "?m="+ module + "&a=setHotelAddress", pairs);
        LogUtils.debug("HttpTool", "setHotelAddress====>" + postResult);
            try {
                if (postResult != null) {
                    return new Gson().fromJson(postResult, CommonResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
    /**
     * Posts the caller's faclitys string under the field name faclitys to the setHotelFaclitys
     * action. Any packing of several facilities into that one string must be done by the caller
     * before this call.
     */
    public CommonResult setHotelFacility(Context context,String faclitys) {
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", info.token));
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));        
        pairs.add(new BasicNameValuePair("faclitys", faclitys));
        
        String postResult = doPost(BargainApplication.SERVER_HOSTS
                + "?m="+ module + "&a=setHotelFaclitys", pairs);
        LogUtils.debug("HttpTool", "setHotelFacility====>" + postResult);
            try {
                if (postResult != null) {
                    return new Gson().fromJson(postResult, CommonResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
    /**
     * Posts tel to the setTel action for the session's hotel. No format check is done on the
     * number here.
     */
    public CommonResult setHotelTel(Context context,String tel) {
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", info.token));
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));        
        pairs.add(new BasicNameValuePair("tel", tel));
        
        String postResult = doPost(BargainApplication.SERVER_HOSTS
                + "?m="+ module + "&a=setTel", pairs);
        LogUtils.debug("HttpTool", "setHotelTel====>" + postResult);
            try {
                if (postResult != null) {
                    return new Gson().fromJson(postResult, CommonResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
    /**
     * Sends type to setHotelShelf for the whole hotel. setHouseShelf below follows the same
     * pattern but adds a houseId to act on one house.
     */
    public CommonResult setHotelShelf(Context context,String type) {
    	SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
    	List<NameValuePair> pairs = new LinkedList<NameValuePair>();
    	pairs.add(new BasicNameValuePair("token", info.token));
    	pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));        
    	pairs.add(new BasicNameValuePair("type", type));
    	
    	String postResult = doPost(BargainApplication.SERVER_HOSTS
    			+ "?m="+ module + "&a=setHotelShelf", pairs);
    	LogUtils.debug("HttpTool", "setHotelShelf====>" + postResult);
    	try {
    		if (postResult != null) {
    			return new Gson().fromJson(postResult, CommonResult.class);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return null;
    }
    
    /**
     * Adds houseId before type, so the setHouseShelf action receives both the house and the
     * requested type for the session's hotel.
     */
    public CommonResult setHouseShelf(Context context,String houseId,String type) {
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", info.token));
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));        
        pairs.add(new BasicNameValuePair("houseId", houseId));
        pairs.add(new BasicNameValuePair("type", type));
        
        String postResult = doPost(BargainApplication.SERVER_HOSTS
                + "?m="+ module + "&a=setHouseShelf", pairs);
        LogUtils.debug("HttpTool", "setHouseShelf====>" + postResult);
            try {
                if (postResult != null) {
                    return new Gson().fromJson(postResult, CommonResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
    /**
     * Posts tips under the field tips to the setHotelTips action.
     */
    public CommonResult setHotelTips(Context context,String tips) {
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", info.token));
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));        
        pairs.add(new BasicNameValuePair("tips", tips));
        
        String postResult = doPost(BargainApplication.SERVER_HOSTS
                + "?m="+ module + "&a=setHotelTips", pairs);
        LogUtils.debug("HttpTool", "setHotelTips====>" + postResult);
            try {
                if (postResult != null) {
                    return new Gson().fromJson(postResult, CommonResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
    /**
     * Posts content to setHotelContent. The field name content is also used by sendMsg and
     * saveHouse, but each goes to a different action, so the same name carries different data per
     * call.
     */
    public CommonResult setHotelContent(Context context,String content) {
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", info.token));
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));        
        pairs.add(new BasicNameValuePair("content", content));
        
        String postResult = doPost(BargainApplication.SERVER_HOSTS
                + "?m="+ module + "&a=setHotelContent", pairs);
        LogUtils.debug("HttpTool", "setHotelContent====>" + postResult);
            try {
                if (postResult != null) {
                    return new Gson().fromJson(postResult, CommonResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
    /**
     * The caller's content argument is sent under the field name circumInfo, and the action is
     * setCircumInfo, so neither matches the method name.
     */
    public CommonResult setHotelCircum(Context context,String content) {
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", info.token));
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));        
        pairs.add(new BasicNameValuePair("circumInfo", content));
        
        String postResult = doPost(BargainApplication.SERVER_HOSTS
                + "?m="+ module + "&a=setCircumInfo", pairs);
        LogUtils.debug("HttpTool", "setHotelCircum====>" + postResult);
            try {
                if (postResult != null) {
                    return new Gson().fromJson(postResult, CommonResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
    /**
     * The content argument goes out as vipInfo to the setMemberVipInfo action.
     */
    public CommonResult setHotelVipInfo(Context context,String content) {
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", info.token));
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));        
        pairs.add(new BasicNameValuePair("vipInfo", content));
        
        String postResult = doPost(BargainApplication.SERVER_HOSTS
                + "?m="+ module + "&a=setMemberVipInfo", pairs);
        LogUtils.debug("HttpTool", "setHotelVipInfo====>" + postResult);
            try {
                if (postResult != null) {
                    return new Gson().fromJson(postResult, CommonResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
    /**
     * Posts limitTime exactly as given to setLimitTime. No format is checked or converted here, so
     * the string must already be in the form the server reads.
     */
    public CommonResult setLimitTime(Context context,String limitTime) {
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", info.token));
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));        
        pairs.add(new BasicNameValuePair("limitTime", limitTime));
        
        String postResult = doPost(BargainApplication.SERVER_HOSTS
                + "?m="+ module + "&a=setLimitTime", pairs);
        LogUtils.debug("HttpTool", "setLimitTime====>" + postResult);
            try {
                if (postResult != null) {
                    return new Gson().fromJson(postResult, CommonResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
    
    /**
     * Fetches bills of the given type from getBills and parses the reply into GetBillsResult
     * instead of CommonResult. On a null or unparseable reply the caller again gets null.
     */
    public GetBillsResult getBills(Context context,String type) {
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", info.token));
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));        
        pairs.add(new BasicNameValuePair("type", type));
        
        String postResult = doPost(BargainApplication.SERVER_HOSTS
                + "?m="+ module + "&a=getBills", pairs);
        LogUtils.debug("HttpTool", "getBills====>" + postResult);
            try {
                if (postResult != null) {
                    return new Gson().fromJson(postResult, GetBillsResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
    /**
     * Sends one billId together with a status to the setBillStatus action. Both strings are passed
     * exactly as the caller supplies them.
     */
    public CommonResult sureBill(Context context,String billId,String status) {
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", info.token));
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));        
        pairs.add(new BasicNameValuePair("billId", billId));        
        pairs.add(new BasicNameValuePair("status", status));
        
        String postResult = doPost(BargainApplication.SERVER_HOSTS
                + "?m="+ module + "&a=setBillStatus", pairs);
        LogUtils.debug("HttpTool", "sureBill====>" + postResult);
            try {
                if (postResult != null) {
                    return new Gson().fromJson(postResult, CommonResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
    
    /**
     * Posts title, content and imgs to sendMsg. imgs is a single string, so several images must
     * already be packed into it by the caller.
     */
    public CommonResult sendMsg(Context context,String title,String content,String imgs) {
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", info.token));
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));
        // The type field is always sent with a fixed empty value, never taken from an argument.
        pairs.add(new BasicNameValuePair("type", ""));
        pairs.add(new BasicNameValuePair("title", title));
        pairs.add(new BasicNameValuePair("content", content));
        pairs.add(new BasicNameValuePair("imgs", imgs));
        
        String postResult = doPost(BargainApplication.SERVER_HOSTS
                + "?m="+ module + "&a=sendMsg", pairs);
        LogUtils.debug("HttpTool", "sendMsg====>" + postResult);
            try {
                if (postResult != null) {
                    return new Gson().fromJson(postResult, CommonResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
    /**
     * Asks getMsg for the hotel's messages using only the session fields; no paging or filter is
     * sent.
     */
    public GetMsgResult getMsg(Context context) {
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", info.token));
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));        
        
        String postResult = doPost(BargainApplication.SERVER_HOSTS
                + "?m="+ module + "&a=getMsg", pairs);
        LogUtils.debug("HttpTool", "getMsg====>" + postResult);
            try {
                if (postResult != null) {
                    return new Gson().fromJson(postResult, GetMsgResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
    /**
     * Reads the report from the getReport action, filtered by type and user. getDayReport drills
     * into one month of it by sending the same two fields plus year and month.
     */
    public GetMonthReportResult getMonthReport(Context context,String type,String user) {
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", info.token));
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));        
        pairs.add(new BasicNameValuePair("type", type));
        pairs.add(new BasicNameValuePair("user", user));
        
        String postResult = doPost(BargainApplication.SERVER_HOSTS
                + "?m="+ module + "&a=getReport", pairs);
        LogUtils.debug("HttpTool", "getMonthReport====>" + postResult);
            try {
                if (postResult != null) {
                    return new Gson().fromJson(postResult, GetMonthReportResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
    /**
     * Calls getReportChild with type, user, year and month, all as strings. A caller drilling down
     * from getMonthReport would pass the same type and user it used there.
     */
    public GetDayReportResult getDayReport(Context context,String type,String user,String year,String month) {
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", info.token));
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));        
        pairs.add(new BasicNameValuePair("type", type));
        pairs.add(new BasicNameValuePair("user", user));
        pairs.add(new BasicNameValuePair("year", year));
        pairs.add(new BasicNameValuePair("month", month));
        
        String postResult = doPost(BargainApplication.SERVER_HOSTS
                + "?m="+ module + "&a=getReportChild", pairs);
        LogUtils.debug("HttpTool", "getDayReport====>" + postResult);
            try {
                if (postResult != null) {
                    return new Gson().fromJson(postResult, GetDayReportResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
    
    /**
     * Lists members through getMembers; only the token and hotelId are posted.
     */
    public GetMembersResult getMembers(Context context) {
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", info.token));
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));        

        
        String postResult = doPost(BargainApplication.SERVER_HOSTS
                + "?m="+ module + "&a=getMembers", pairs);
        LogUtils.debug("HttpTool", "getMembers====>" + postResult);
            try {
                if (postResult != null) {
                    return new Gson().fromJson(postResult, GetMembersResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
    /**
     * Fetches the staff list from the getEmplee action into GetEmpleeResult.
     */
    public GetEmpleeResult getEmploee(Context context) {
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", info.token));
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));        
        
        
        String postResult = doPost(BargainApplication.SERVER_HOSTS
                + "?m="+ module + "&a=getEmplee", pairs);
        LogUtils.debug("HttpTool", "getEmploee====>" + postResult);
            try {
                if (postResult != null) {
                    return new Gson().fromJson(postResult, GetEmpleeResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
    /**
     * Saves one staff record through saveEmplee, sending name, login, pwd and tel as given.
     */
    public CommonResult saveEmplee(Context context,String empleeId,String name, String login, String pwd,String tel) {
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", info.token));
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));
        // A null empleeId is left out of the request entirely rather than sent as an empty field.
        // That is the only difference between the two request shapes this method can produce.
        if (empleeId != null) {
        	pairs.add(new BasicNameValuePair("empleeId", empleeId));
        }
        pairs.add(new BasicNameValuePair("name", name));
        pairs.add(new BasicNameValuePair("login", login));        
        pairs.add(new BasicNameValuePair("pwd", pwd));
        pairs.add(new BasicNameValuePair("tel", tel));
        
        String postResult = doPost(BargainApplication.SERVER_HOSTS
                + "?m="+ module + "&a=saveEmplee", pairs);
        LogUtils.debug("HttpTool", "saveEmplee====>" + postResult);
            try {
                if (postResult != null) {
                    return new Gson().fromJson(postResult, CommonResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
    /**
     * Sends empleeId and type to leaveEmplee. Unlike saveEmplee, empleeId is always added to the
     * list, even when the argument is null.
     */
    public CommonResult leaveEmplee(Context context,String empleeId,String type) {
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", info.token));
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));
        pairs.add(new BasicNameValuePair("empleeId", empleeId));
        pairs.add(new BasicNameValuePair("type", type));
        
        String postResult = doPost(BargainApplication.SERVER_HOSTS
                + "?m="+ module + "&a=leaveEmplee", pairs);
        LogUtils.debug("HttpTool", "leaveEmplee====>" + postResult);
            try {
                if (postResult != null) {
                    return new Gson().fromJson(postResult, CommonResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
    
    /**
     * Flattens one HourseInfo into fields for the houseSave action. Scalar fields are copied as
     * they are, while imgs and facility are first turned into JSON text.
     */
    public CommonResult saveHouse(Context context,HourseInfo houseInfo) {
    	SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
    	List<NameValuePair> pairs = new LinkedList<NameValuePair>();
    	pairs.add(new BasicNameValuePair("token", info.token));
    	pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));
    	// houseId is sent only when set, as saveEmplee does with empleeId. A HourseInfo without an
    	// id produces a request with no houseId field.
    	if (houseInfo.houseId != null) {
    		pairs.add(new BasicNameValuePair("houseId", houseInfo.houseId));        
    	}
    	pairs.add(new BasicNameValuePair("name", houseInfo.name));
    	pairs.add(new BasicNameValuePair("price", houseInfo.price));
    	pairs.add(new BasicNameValuePair("minPrice", houseInfo.minPrice));
    	pairs.add(new BasicNameValuePair("area", houseInfo.area));
    	pairs.add(new BasicNameValuePair("persion", houseInfo.persion));
    	pairs.add(new BasicNameValuePair("floor", houseInfo.floor));
    	pairs.add(new BasicNameValuePair("bed", houseInfo.bed));
    	pairs.add(new BasicNameValuePair("bedArea", houseInfo.bedArea));
    	pairs.add(new BasicNameValuePair("bedNums", houseInfo.bedNums));
    	pairs.add(new BasicNameValuePair("content", houseInfo.content));
    	// imgs is serialized with Gson.toJson, so the server receives one string holding the JSON
    	// form of whatever imgs contains. A null imgs becomes the literal text null.
    	pairs.add(new BasicNameValuePair("imgs", new Gson().toJson(houseInfo.imgs)));
    	pairs.add(new BasicNameValuePair("breakfast", houseInfo.breakfast));
    	// facility is serialized the same way by a separate Gson instance, producing its own JSON
    	// string under the field facility.
    	pairs.add(new BasicNameValuePair("facility", new Gson().toJson(houseInfo.facility)));
    	
    	String postResult = doPost(BargainApplication.SERVER_HOSTS
    			+ "?m="+ module + "&a=houseSave", pairs);
    	LogUtils.debug("HttpTool", "saveHouse====>" + postResult);
    	try {
    		if (postResult != null) {
    			return new Gson().fromJson(postResult, CommonResult.class);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return null;
    }
    /**
     * Loads the hotel's details from getHotel into GetHotelResult, sending only the session
     * fields.
     */
    public GetHotelResult getHotel(Context context) {
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", info.token));
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));        

        
        String postResult = doPost(BargainApplication.SERVER_HOSTS
                + "?m="+ module + "&a=getHotel", pairs);
        LogUtils.debug("HttpTool", "getHotel====>" + postResult);
            try {
                if (postResult != null) {
                    return new Gson().fromJson(postResult, GetHotelResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
    /**
     * Fetches getAllFaclitys into GetFacilityResult, sending only the session fields.
     */
    public GetFacilityResult getAllFaclitys(Context context) {
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", info.token));
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));        

        
        String postResult = doPost(BargainApplication.SERVER_HOSTS
                + "?m="+ module + "&a=getAllFaclitys", pairs);
        LogUtils.debug("HttpTool", "getAllFaclitys====>" + postResult);
            try {
                if (postResult != null) {
                    return new Gson().fromJson(postResult, GetFacilityResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
    
    /**
     * Reads getCash into GetCashResult with just the token and hotelId.
     */
    public GetCashResult getCash(Context context) {
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", info.token));
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));        

        
        String postResult = doPost(BargainApplication.SERVER_HOSTS
                + "?m="+ module + "&a=getCash", pairs);
        LogUtils.debug("HttpTool", "getCash====>" + postResult);
            try {
                if (postResult != null) {
                    return new Gson().fromJson(postResult, GetCashResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
    
    /**
     * Uses the business module instead of the module field, so the URL is SERVER_HOSTS +
     * "?m=business&a=getHouse", and it parses into GetHourseResult.
     */
    public GetHourseResult getHourse(Context context,String type,String startDay) {
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", info.token));
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));        
        pairs.add(new BasicNameValuePair("type", type));
        // startDay is optional: when null the field is omitted, and otherwise it is added after
        // type.
        if (startDay != null ) pairs.add(new BasicNameValuePair("startDay", startDay));
        String postResult = doPost(BargainApplication.SERVER_HOSTS + "?m=business&a=getHouse", pairs);
        LogUtils.debug("HttpTool", "getHourse====>" + postResult);
            try {
                if (postResult != null) {
                    return new Gson().fromJson(postResult, GetHourseResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
    
    /**
     * 获取酒店支持的支付方式
     * @param context 当前上下文
     * @return 查询结果
     */
    public GetPayTypeResult getHotelPayType(Context context) {
       
       // Unlike the other calls, this one checks the session first. With no login info it skips
       // the request and goes straight to the final return null.
       SessionInfo info = BaseHttpTool.getSingleton()
               .getLoginInfo(context);
       if (info != null) {
           List<NameValuePair> pairs = new LinkedList<NameValuePair>();
           pairs.add(new BasicNameValuePair("token", info.token));
           pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));
   
           // Uses the hotel module, giving SERVER_HOSTS + "?m=hotel&a=getHotelPayType".
           String postResult = doPost(BargainApplication.SERVER_HOSTS
                   + "?m=hotel&a=getHotelPayType", pairs);
           LogUtils.debug("HttpTool", "getHotelPayType====>" + postResult);
           
           try {
               if (postResult != null) {
                     return new Gson().fromJson(postResult, GetPayTypeResult.class);
               }
           } catch (Exception e) {
               e.printStackTrace();
           }
       }
       
       return null;
   }
    
    /**
     * Fetches the user-price report from getUserPriceReport. getUserPriceDayReport narrows it to a
     * month and getUserPriceListByDay to a single day.
     */
    public GetUserPriceMonthReportResult getUserPriceMonthReport(Context context) {
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", info.token));
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));        
        
        String postResult = doPost(BargainApplication.SERVER_HOSTS
                + "?m="+ module + "&a=getUserPriceReport", pairs);
        LogUtils.debug("HttpTool", "getUserPriceMonthReport====>" + postResult);
            try {
                if (postResult != null) {
                    return new Gson().fromJson(postResult, GetUserPriceMonthReportResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
    
    /**
     * Sends month to getUserPriceReportByMonth; the reply is parsed into
     * GetUserPriceDayReportResult.
     */
    public GetUserPriceDayReportResult getUserPriceDayReport(Context context,String month) {
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", info.token));
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));        
        pairs.add(new BasicNameValuePair("month", month));
        String postResult = doPost(BargainApplication.SERVER_HOSTS
                + "?m="+ module + "&a=getUserPriceReportByMonth", pairs);
        LogUtils.debug("HttpTool", "getUserPriceDayReport====>" + postResult);
            try {
                if (postResult != null) {
                    return new Gson().fromJson(postResult, GetUserPriceDayReportResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
    
    /**
     * Sends day to getUserPriceListByDay and parses the list into GetUserPriceListByDayResult.
     */
    public GetUserPriceListByDayResult getUserPriceListByDay(Context context,String day) {
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", info.token));
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));        
        pairs.add(new BasicNameValuePair("day", day));
        String postResult = doPost(BargainApplication.SERVER_HOSTS
                + "?m="+ module + "&a=getUserPriceListByDay", pairs);
        LogUtils.debug("HttpTool", "getUserPriceListByDay====>" + postResult);
            try {
                if (postResult != null) {
                    return new Gson().fromJson(postResult, GetUserPriceListByDayResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
    
    
    /**
     * Calls getUserPriceByDay with only the session fields; no day value is posted from here.
     */
    public GetBusinessPriceResult getBusinessPrice(Context context) {
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", info.token));
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));        
        
        String postResult = doPost(BargainApplication.SERVER_HOSTS
                + "?m="+ module + "&a=getUserPriceByDay", pairs);
        LogUtils.debug("HttpTool", "getBusinessPrice====>" + postResult);
            try {
                if (postResult != null) {
                    return new Gson().fromJson(postResult, GetBusinessPriceResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
    
    /**
     * Uses the hotel module with action getRegReport rather than the module field; the reply fills
     * GetQrcodeMonthReportResult.
     */
    public GetQrcodeMonthReportResult getQrcodeMonthReport(Context context) {
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", info.token));
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));        
        
        String postResult = doPost(BargainApplication.SERVER_HOSTS
                + "?m=hotel&a=getRegReport", pairs);
        LogUtils.debug("HttpTool", "getQrcodeMonthReport====>" + postResult);
            try {
                if (postResult != null) {
                    return new Gson().fromJson(postResult, GetQrcodeMonthReportResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
    
    /**
     * Posts month to the hotel module's getRegReportByMonth, the per-month counterpart of
     * getQrcodeMonthReport.
     */
    public GetQrcodeDayReportResult getQrcodeDayReport(Context context,String month) {
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", info.token));
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));        
        pairs.add(new BasicNameValuePair("month", month));
        String postResult = doPost(BargainApplication.SERVER_HOSTS
                + "?m=hotel&a=getRegReportByMonth", pairs);
        LogUtils.debug("HttpTool", "getQrcodeDayReport====>" + postResult);
            try {
                if (postResult != null) {
                    return new Gson().fromJson(postResult, GetQrcodeDayReportResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
    
    /**
     * Sends houseId and month to getHousePriceByMonth; the reply is parsed as
     * GetReferencePriceResult.
     */
    public GetReferencePriceResult getPriceList(Context context,String houseId,String month) {
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", info.token));
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));        
        pairs.add(new BasicNameValuePair("houseId", houseId));
        pairs.add(new BasicNameValuePair("month", month));  

        String postResult = doPost(BargainApplication.SERVER_HOSTS
                + "?m="+ module + "&a=getHousePriceByMonth", pairs);
        LogUtils.debug("HttpTool", "getPriceList====>" + postResult);
            try {
                if (postResult != null) {
                    return new Gson().fromJson(postResult, GetReferencePriceResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
    /**
     * Posts nomalPrice and weekendPrice for one houseId and month to setHousePrices. Both prices
     * stay strings, so any number formatting is left to the caller.
     */
    public CommonResult setNetworkPrice(Context context,String houseId,String month,String nomalPrice,String weekendPrice) {
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", info.token));
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));        
        pairs.add(new BasicNameValuePair("houseId", houseId));
        pairs.add(new BasicNameValuePair("month", month)); 
        pairs.add(new BasicNameValuePair("nomalPrice", nomalPrice)); 
        pairs.add(new BasicNameValuePair("weekendPrice", weekendPrice)); 
        
        String postResult = doPost(BargainApplication.SERVER_HOSTS
                + "?m="+ module + "&a=setHousePrices", pairs);
        LogUtils.debug("HttpTool", "setNetworkPrice====>" + postResult);
            try {
                if (postResult != null) {
                    return new Gson().fromJson(postResult, CommonResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
    
    /**
     * Sends the same fields in the same order as setNetworkPrice, but to the setHouseVipPrices
     * action.
     */
    public CommonResult setVipPrice(Context context,String houseId,String month,String nomalPrice,String weekendPrice) {
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", info.token));
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));        
        pairs.add(new BasicNameValuePair("houseId", houseId));
        pairs.add(new BasicNameValuePair("month", month)); 
        pairs.add(new BasicNameValuePair("nomalPrice", nomalPrice)); 
        pairs.add(new BasicNameValuePair("weekendPrice", weekendPrice)); 
        
        String postResult = doPost(BargainApplication.SERVER_HOSTS
                + "?m="+ module + "&a=setHouseVipPrices", pairs);
        LogUtils.debug("HttpTool", "setVipPrice====>" + postResult);
            try {
                if (postResult != null) {
                    return new Gson().fromJson(postResult, CommonResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
    
    /**
     * Sets one day's price and vipPrice for one houseId through setHousePriceByDay. It works at
     * day level, while setNetworkPrice and setVipPrice cover a whole month.
     */
    public CommonResult setDayPrice(Context context,String houseId,String day,String price,String vipPrice) {
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", info.token));
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));        
        pairs.add(new BasicNameValuePair("houseId", houseId));
        pairs.add(new BasicNameValuePair("day", day)); 
        pairs.add(new BasicNameValuePair("price", price)); 
        pairs.add(new BasicNameValuePair("vipPrice", vipPrice)); 
        
        String postResult = doPost(BargainApplication.SERVER_HOSTS
                + "?m="+ module + "&a=setHousePriceByDay", pairs);
        LogUtils.debug("HttpTool", "setDayPrice====>" + postResult);
            try {
                if (postResult != null) {
                    return new Gson().fromJson(postResult, CommonResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
    
    /**
     * Reads one page of comments from the hotel module's getHotelComment action. The session is
     * used only for hotelId, and no token is added to this request.
     */
    public GetCommentsResult getHotelComment(Context context,int page,int pageSize) {
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        LogUtils.debug("HttpTool", "getHotelComment参数");
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));        
        // page and pageSize are ints turned into decimal strings, so page 2 with pageSize 20 posts
        // "2" and "20". No bounds are checked, so zero or negative values are sent as they are.
        pairs.add(new BasicNameValuePair("page", String.valueOf(page)));
        pairs.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
        
        String postResult = doPost(BargainApplication.SERVER_HOSTS
                + "?m=hotel&a=getHotelComment", pairs);
        LogUtils.debug("HttpTool", "getHotelComment====>" + postResult);
            try {
                if (postResult != null) {
                    return new Gson().fromJson(postResult, GetCommentsResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
    
    /**
     * The repertory argument is posted as depotNum, together with houseId and month, to
     * setHouseDepots.
     */
    public CommonResult setMonthRepertory(Context context,String houseId,String month,String repertory) {
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", info.token));
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));        
        pairs.add(new BasicNameValuePair("houseId", houseId));
        pairs.add(new BasicNameValuePair("month", month)); 
        pairs.add(new BasicNameValuePair("depotNum", repertory)); 
        
        String postResult = doPost(BargainApplication.SERVER_HOSTS
                + "?m="+ module + "&a=setHouseDepots", pairs);
        LogUtils.debug("HttpTool", "setMonthRepertory====>" + postResult);
            try {
                if (postResult != null) {
                    return new Gson().fromJson(postResult, CommonResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
    
    /**
     * Day-level version of setMonthRepertory: day replaces month and the action is
     * setHouseDepotByDay. repertory again travels as depotNum.
     */
    public CommonResult setDayRepertory(Context context,String houseId,String day,String repertory) {
        SessionInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", info.token));
        pairs.add(new BasicNameValuePair("hotelId", info.info.hotelId));        
        pairs.add(new BasicNameValuePair("houseId", houseId));
        pairs.add(new BasicNameValuePair("day", day)); 
        pairs.add(new BasicNameValuePair("depotNum", repertory)); 
        
        String postResult = doPost(BargainApplication.SERVER_HOSTS
                + "?m="+ module + "&a=setHouseDepotByDay", pairs);
        LogUtils.debug("HttpTool", "setDayRepertory====>" + postResult);
            try {
                if (postResult != null) {
                    return new Gson().fromJson(postResult, CommonResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
}
