package com.u6u.merchant.bargain.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.u6u.merchant.bargain.BargainApplication;
import com.u6u.merchant.bargain.TestSupport;
import com.u6u.merchant.bargain.domain.BillDateInfo;
import com.u6u.merchant.bargain.domain.DayReportInfo;
import com.u6u.merchant.bargain.domain.DemandInfo;
import com.u6u.merchant.bargain.domain.EmpleeInfo;
import com.u6u.merchant.bargain.domain.HotelInfo;
import com.u6u.merchant.bargain.domain.HourseInfo;
import com.u6u.merchant.bargain.domain.MonthReportInfo;
import com.u6u.merchant.bargain.domain.QrcodeDayReportInfo;
import com.u6u.merchant.bargain.domain.QrcodeMonthReportInfo;
import com.u6u.merchant.bargain.domain.ReferencePriceInfo;
import com.u6u.merchant.bargain.domain.SessionInfo;
import com.u6u.merchant.bargain.domain.UserInfo;
import com.u6u.merchant.bargain.domain.UserPriceInfo;
import com.u6u.merchant.bargain.domain.UserPriceMonthReportInfo;
import com.u6u.merchant.bargain.http.response.GetDemandsResult;
import com.u6u.merchant.bargain.http.response.GetHourseResult;
import com.u6u.merchant.bargain.http.response.LoginResult;
import com.u6u.merchant.bargain.http.response.UploadImageResult;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's own http tools against the server replacement of stubs/, one test per area: what a
 * tool sends is what the server then holds and hands back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerAreasTest {

	private Context context;
	private final HotelHttpTool hotel = HotelHttpTool.getSingleton();
	private final BaseHttpTool base = BaseHttpTool.getSingleton();

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		TestSupport.startServer();
		TestSupport.login("admin", "123456");
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	@Test
	public void loginRegisterBindProfileAndLogout() throws Exception {
		SessionInfo admin = base.getLoginInfo(context);
		assertEquals("1001", admin.info.hotelId);
		assertEquals("hoteladmin", admin.info.type);

		LoginResult reg = base.register("13711112222", "newbie", "pw1");
		assertEquals(1, reg.status);
		assertEquals("", reg.data.info.hotelId);
		assertEquals("1001", base.searchBindHotel(reg.data.token, "西湖").data.get(0).hotelId);
		assertEquals(1, base.bindHotel(reg.data.token, "1001", "西湖悦居酒店").status);
		SessionInfo newbie = TestSupport.login("newbie", "pw1");
		assertEquals("西湖悦居酒店", newbie.info.hotelName);

		MineHttpTool mine = MineHttpTool.getSingleton();
		assertEquals(1, mine.updateName(context, "新人").status);
		assertEquals(1, mine.updatePassword(context, "pw1", "pw2").status);
		assertEquals(1, base.obtainSmsCode("13755556666").status);
		assertEquals(1, mine.updatePhone(context, "13755556666", "8888").status);
		UserInfo again = TestSupport.login("newbie", "pw2").info;
		assertEquals("新人", again.name);
		assertEquals("13755556666", again.tel);

		List<UserInfo> users = base.getUsersByLogin(context, Arrays.asList("kehu01", "kehu02")).data;
		assertEquals("张伟", users.get(0).name);
		assertEquals("2", users.get(1).auth.status);

		// the version's file and the QR image are served by GET
		String url = base.getVersion().data.url;
		File apk = new File(context.getCacheDir(), "app.apk");
		assertTrue(FileHttpTool.getSingleton().doGetFile(url, apk.getPath()));
		assertTrue(apk.length() > 0);
		assertTrue(FileHttpTool.getSingleton().doGetFile(BargainApplication.SERVER_HOSTS + "?m=tools&a=showChannelImg&ch=1001",
				new File(context.getCacheDir(), "qr.png").getPath()));

		// the chat relay keeps a message for its receiver until it is fetched
		TestSupport.post("chat", "send", "from", "admin", "to", "kehu01", "text", "你好", "msgId", "m1", "time", "1");
		assertTrue(TestSupport.post("chat", "receive", "user", "kehu01").contains("\"text\":\"你好\""));
		assertFalse(TestSupport.post("chat", "receive", "user", "kehu01").contains("m1"));

		assertEquals(1, base.logout(context).status);
		assertEquals(0, hotel.getHotel(context).status);
	}

	@Test
	public void demandCheckAndQuote() {
		GetDemandsResult open = BusinessHttpTool.getSingleton().getDemand(context);
		List<String> ids = new ArrayList<String>();
		for (DemandInfo d : open.data) ids.add(d.demandId);
		assertEquals(Arrays.asList("9001", "9002"), ids);
		DemandInfo d = open.data.get(0);
		assertTrue(Integer.parseInt(d.expireSeconds) > 0);
		assertEquals("201", d.hotel.get(0).houseId);
		int sentBefore = Integer.parseInt(hotel.getBusinessPrice(context).data.sendNum);

		assertEquals("1", BusinessHttpTool.getSingleton().checkDemandById(context, d.demandId).data.status);
		assertEquals(1, BusinessHttpTool.getSingleton().quoteDemand(context, d.demandUserId, d.startDay, d.endDay, d.nums,
				d.price, d.isTicket, d.customerId, d.customerName, d.demandId, "201", "豪华大床房", "255", "510", "含早",
				d.customerTel, "0", d.quoteId, "0").status);

		assertEquals("255", BusinessHttpTool.getSingleton().getQuoteHistory(context).data.get(0).quotePrice);
		assertEquals("9002", BusinessHttpTool.getSingleton().getDemand(context).data.get(0).demandId);
		assertEquals(sentBefore + 1, Integer.parseInt(hotel.getBusinessPrice(context).data.sendNum));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
		boolean listed = false;
		for (UserPriceInfo bid : hotel.getUserPriceListByDay(context, today).data) {
			listed |= "1".equals(bid.typeStatus) && "255".equals(bid.quotePrice) && "510".equals(bid.quoteMoney);
		}
		assertTrue(listed);
		assertEquals("0", BusinessHttpTool.getSingleton().checkDemandById(context, d.demandId).data.status);
	}

	@Test
	public void roomSaveShelfPriceAndStock() {
		HourseInfo h = new HourseInfo();
		h.name = "家庭房";
		h.price = "420";
		h.minPrice = "380";
		h.persion = "3";
		h.bed = "双床";
		h.bedNums = "2";
		h.breakfast = "含早";
		h.imgs = new String[] { "uploads/house_201.png" };
		h.facility = new String[] { "吹风机", "", "", "", "", "" };
		assertEquals(1, hotel.saveHouse(context, h).status);
		HourseInfo saved = house(hotel.getHourse(context, "1", null), "家庭房");
		assertEquals("420", saved.price);
		assertArrayEquals(h.imgs, saved.imgs);

		assertEquals(1, hotel.setHouseShelf(context, saved.houseId, "0").status);
		assertNull(house(hotel.getHourse(context, "1", null), "家庭房"));
		assertEquals("420", house(hotel.getHourse(context, "0", null), "家庭房").price);
		assertEquals(1, hotel.setHotelShelf(context, "0").status);
		assertEquals("0", hotel.getHourse(context, "1", null).hotelStatus);

		Calendar next = Calendar.getInstance();
		next.set(Calendar.DATE, 1);
		next.add(Calendar.MONTH, 1);
		String month = next.get(Calendar.YEAR) + "-" + (next.get(Calendar.MONTH) + 1);
		assertEquals(1, hotel.setNetworkPrice(context, "202", month, "300", "400").status);
		assertEquals(1, hotel.setVipPrice(context, "202", month, "280", "360").status);
		assertEquals(1, hotel.setMonthRepertory(context, "202", month, "7").status);
		assertEquals(1, hotel.setDayPrice(context, "202", month + "-03", "333", "311").status);
		assertEquals(1, hotel.setDayRepertory(context, "202", month + "-04", "0").status);
		List<ReferencePriceInfo> days = hotel.getPriceList(context, "202", month).data;
		assertEquals(next.getActualMaximum(Calendar.DATE), days.size());
		for (ReferencePriceInfo day : days) {
			next.set(Calendar.DATE, Integer.parseInt(day.day));
			int w = next.get(Calendar.DAY_OF_WEEK);
			boolean weekend = w == Calendar.SATURDAY || w == Calendar.SUNDAY;
			String price = day.day.equals("03") ? "333" : weekend ? "400" : "300";
			String vip = day.day.equals("03") ? "311" : weekend ? "360" : "280";
			assertEquals(price + "/" + vip + "/" + (day.day.equals("04") ? "0" : "7"), day.price + "/" + day.vipPrice + "/" + day.depotNum);
		}
		HourseInfo onThird = house(hotel.getHourse(context, "1", month + "-03"), "标准双床房");
		assertEquals("333", onThird.price);
	}

	@Test
	public void hotelProfileSettingsPhotosAndMessages() throws Exception {
		assertEquals(1, hotel.setHotelContent(context, "新简介").status);
		assertEquals(1, hotel.setHotelTips(context, "新提示").status);
		assertEquals(1, hotel.setHotelCircum(context, "新周边").status);
		assertEquals(1, hotel.setHotelVipInfo(context, "新会员").status);
		assertEquals(1, hotel.setLimitTime(context, "20:00").status);
		assertEquals(1, hotel.setHotelTel(context, "[\"0571-1\",\"0571-2\"]").status);
		assertEquals(1, hotel.setHotelAddress(context, "新地址", "30.1", "120.2").status);
		assertEquals(1, hotel.setHotelFacility(context, "[{\"id\":\"2\",\"name\":\"停车场\"}]").status);

		File img = new File(context.getCacheDir(), "a.png");
		byte[] bytes = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		Files.write(img.toPath(), bytes);
		UploadImageResult up = FileHttpTool.getSingleton().uploadImage(context, img.getPath());
		String path = up.data.imgUrl;
		File back = new File(context.getCacheDir(), "b.png");
		assertTrue(FileHttpTool.getSingleton().doGetFile(BargainApplication.SERVER_HOSTS + path, back.getPath()));
		assertArrayEquals(bytes, Files.readAllBytes(back.toPath()));
		assertEquals(1, hotel.setHotelPictures(context, "inside", "[{\"type\":\"inside\",\"url\":\"" + path + "\"}]").status);
		assertEquals(1, hotel.setHotelCover(context, path).status);

		HotelInfo info = hotel.getHotel(context).data;
		assertEquals("新简介|新提示|新周边|新会员|20:00|新地址|30.1|120.2", info.content + "|" + info.tips + "|" + info.circumInfo + "|"
				+ info.vipInfo + "|" + info.limitTime + "|" + info.address + "|" + info.lat + "|" + info.lng);
		assertArrayEquals(new String[] { "0571-1", "0571-2" }, info.tels);
		assertEquals("停车场", info.faclity.get(0).name);
		assertEquals(path, info.litpic);
		assertEquals(2, info.imgs.inside.length);

		// deleting the cover's photo (the list that stays is sent) clears the cover
		assertEquals(1, hotel.setHotelPictures(context, "inside", "[]").status);
		info = hotel.getHotel(context).data;
		assertEquals(0, info.imgs.inside.length);
		assertEquals("", info.litpic);

		assertEquals(1, hotel.sendMsg(context, "周末特惠", "周末入住8折", "[\"" + path + "\"]").status);
		assertEquals(path, hotel.getMsg(context).data.get(0).imgs[0]);
		assertEquals(3, hotel.getHotelComment(context, 2, 20).data.list.size());
		assertEquals(5, hotel.getMembers(context).data.size());
		assertEquals("3560.50", hotel.getCash(context).data.leftMoney);
	}

	@Test
	public void billsAllMineAndStatus() {
		List<BillDateInfo> all = hotel.getBills(context, "all").data;
		List<BillDateInfo> mine = hotel.getBills(context, "").data;
		assertEquals(7, count(all));
		assertEquals(3, count(mine));
		assertEquals("张伟", find(all, "7001").customerName);
		assertEquals("6", find(all, "7001").status);
		assertEquals(1, hotel.sureBill(context, "7001", "2").status);
		assertEquals("2", find(hotel.getBills(context, "all").data, "7001").status);
		assertEquals(0, hotel.sureBill(context, "7001", "1").status);
	}

	@Test
	public void staffAddEditLeave() {
		EmpleeInfo staff = hotel.getEmploee(context).data;
		assertEquals("admin", staff.admin.login);
		assertEquals(2, staff.list.size());
		assertEquals(1, hotel.saveEmplee(context, null, "赵六", "zhao", "123456", "13766667777").status);
		EmpleeInfo.EmpleeExtraInfo added = hotel.getEmploee(context).data.list.get(2);
		assertEquals("admin.zhao", added.login);
		assertEquals(1, hotel.saveEmplee(context, added.id, "赵六六", "zhao6", "654321", "13766667777").status);
		assertEquals("admin.zhao6", hotel.getEmploee(context).data.list.get(2).login);
		assertEquals(1, base.login("admin.zhao6", "654321").status);
		assertEquals(1, hotel.leaveEmplee(context, added.id, "0").status);
		assertEquals(2, hotel.getEmploee(context).data.list.size());
		assertEquals(0, base.login("admin.zhao6", "654321").status);
	}

	@Test
	public void reportsFollowBillsBidsAndRegistrations() {
		double[] all = month("1", "0"), online = month("2", "0"), staff01 = month("1", "2");
		int regBills = Integer.parseInt(qrMonth()[1]);

		// bill 7001 (admin's, paid at the hotel, by a customer not registered through the QR code) is let
		assertEquals(1, hotel.sureBill(context, "7001", "2").status);
		assertEquals(all[0] + 1, month("1", "0")[0], 0);
		assertEquals(all[1] + 298, month("1", "0")[1], 0.001);
		assertEquals(online[0], month("2", "0")[0], 0);
		assertEquals(staff01[0], month("1", "2")[0], 0);
		assertEquals(regBills, Integer.parseInt(qrMonth()[1]));
		Calendar now = Calendar.getInstance();
		int days = 0;
		for (DayReportInfo d : hotel.getDayReport(context, "1", "0", String.valueOf(now.get(Calendar.YEAR)),
				String.format("%02d", now.get(Calendar.MONTH) + 1)).data) {
			days += Integer.parseInt(d.billNums);
		}
		assertEquals(all[0] + 1, days, 0);
		int regs = 0;
		for (QrcodeDayReportInfo r : hotel.getQrcodeDayReport(context, new SimpleDateFormat("yyyy-MM").format(now.getTime())).data) {
			regs += Integer.parseInt(r.regNums);
		}
		assertEquals(qrMonth()[0], String.valueOf(regs));

		// a quote moves today's bid from not sent to sent in the bid report
		String[] bids = bidMonth();
		DemandInfo d = BusinessHttpTool.getSingleton().getDemandById(context, "9002").data;
		assertEquals(1, BusinessHttpTool.getSingleton().quoteDemand(context, d.demandUserId, d.startDay, d.endDay, d.nums, d.price,
				d.isTicket, d.customerId, d.customerName, d.demandId, "202", "标准双床房", "300", "600", null, d.customerTel, "1",
				d.quoteId, "0").status);
		assertEquals(Integer.parseInt(bids[0]) + 1, Integer.parseInt(bidMonth()[0]));
		assertEquals(Integer.parseInt(bids[1]) - 1, Integer.parseInt(bidMonth()[1]));
	}

	/** This month's bill count and money in report type for user ("0" all). */
	private double[] month(String type, String user) {
		Calendar now = Calendar.getInstance();
		for (MonthReportInfo m : hotel.getMonthReport(context, type, user).data) {
			if (Integer.parseInt(m.year) == now.get(Calendar.YEAR) && Integer.parseInt(m.month) == now.get(Calendar.MONTH) + 1) {
				return new double[] { Integer.parseInt(m.billNums), Double.parseDouble(m.totalMoney) };
			}
		}
		return new double[2];
	}

	/** This month's QR code registrations and their bills. */
	private String[] qrMonth() {
		String label = new SimpleDateFormat("yyyy年MM月").format(Calendar.getInstance().getTime());
		for (QrcodeMonthReportInfo m : hotel.getQrcodeMonthReport(context).data) {
			if (m.month.equals(label)) return new String[] { m.regNums, m.billNums };
		}
		return new String[] { "0", "0" };
	}

	/** This month's bids sent and not sent. */
	private String[] bidMonth() {
		Calendar now = Calendar.getInstance();
		for (UserPriceMonthReportInfo m : hotel.getUserPriceMonthReport(context).data) {
			if (Integer.parseInt(m.year) == now.get(Calendar.YEAR) && Integer.parseInt(m.month) == now.get(Calendar.MONTH) + 1) {
				return new String[] { m.sendNum, m.noSendNum };
			}
		}
		return new String[] { "0", "0" };
	}

	@Test
	public void refusals() {
		LoginResult wrong = base.login("admin", "bad");
		assertEquals(0, wrong.status);
		assertEquals("用户名或密码错误", wrong.msg);
		assertEquals("请输入手机号码", base.register("", "x", "y").msg);
		assertEquals("该用户名已被注册", base.register("13700000000", "admin", "y").msg);

		// expired demand: the check says no and a quote is refused
		DemandInfo expired = BusinessHttpTool.getSingleton().getDemandById(context, "9003").data;
		assertEquals("0", expired.expireSeconds);
		assertEquals("0", BusinessHttpTool.getSingleton().checkDemandById(context, "9003").data.status);
		assertEquals("该需求已过期，不能报价", BusinessHttpTool.getSingleton().quoteDemand(context, expired.demandUserId,
				expired.startDay, expired.endDay, expired.nums, expired.price, expired.isTicket, expired.customerId,
				expired.customerName, "9003", "201", "豪华大床房", "200", "200", null, expired.customerTel, "0", expired.quoteId, "0").msg);

		// missing fields
		assertEquals("请输入姓名", MineHttpTool.getSingleton().updateName(context, "").msg);
		assertEquals("原密码错误", MineHttpTool.getSingleton().updatePassword(context, "nope", "x").msg);
		assertEquals("验证码错误", MineHttpTool.getSingleton().updatePhone(context, "13712345678", "1111").msg);
		assertEquals("设施不能为空", hotel.setHotelFacility(context, "[]").msg);
		assertEquals("请选择日期", hotel.setDayRepertory(context, "201", "", "3").msg);

		// an unknown token
		SessionInfo stale = base.getLoginInfo(context);
		stale.token = "unknown";
		base.saveLoginInfo(context, stale);
		GetHourseResult r = hotel.getHourse(context, "1", null);
		assertEquals(0, r.status);
		assertTrue(r.msg.contains("登录已过期"));
	}

	private static HourseInfo house(GetHourseResult result, String name) {
		for (HourseInfo h : result.data) {
			if (h.name.equals(name)) return h;
		}
		return null;
	}

	private static int count(List<BillDateInfo> months) {
		int n = 0;
		for (BillDateInfo m : months) {
			assertEquals(String.valueOf(m.list.size()), m.nums);
			n += m.list.size();
		}
		return n;
	}

	private static BillDateInfo.BillDateDetailInfo find(List<BillDateInfo> months, String billId) {
		for (BillDateInfo m : months) {
			for (BillDateInfo.BillDateDetailInfo b : m.list) {
				if (b.billId.equals(billId)) return b;
			}
		}
		return null;
	}
}
