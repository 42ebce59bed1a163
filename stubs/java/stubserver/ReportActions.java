/*
 * Part of the stand-in for the app's HTTP server (see StubServer): the reports, computed from the
 * stored bills and QR code registrations: bills and money by month and day (getReport,
 * getReportChild; type 1 all, 2 paid online, 3 paid at the hotel; user "0" all staff or one
 * employee's id) and registrations through the hotel's QR code with their bills (getRegReport*).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

import static stubserver.StubServer.str;

/**
 * The report actions: bills and money by month and day, and registrations through the hotel's
 * QR code by month and day.
 */
class ReportActions {

	/**
	 * Bill statuses that count as business done: not refused as full (1), cancelled (5) or
	 * awaiting the hotel (6).
	 */
	static boolean counts(JsonObject bill) {
		return !"1".equals(str(bill, "status")) && !"5".equals(str(bill, "status")) && !"6".equals(str(bill, "status"));
	}

	/**
	 * Registers the report actions of modules hotelManager and hotel on server.
	 */
	static void register(final StubServer server) {
		server.on("hotelManager", "getReport", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				JsonArray out = new JsonArray();
				for (java.util.Map.Entry<String, double[]> sum : sums(server, request, null).descendingMap().entrySet()) {
					String key = sum.getKey();
					JsonObject result = new JsonObject();
					result.addProperty("year", key.substring(0, 4));
					result.addProperty("month", key.substring(5, 7));
					result.addProperty("monthStr", key.substring(0, 4) + "年" + key.substring(5, 7) + "月");
					result.addProperty("billNums", String.valueOf((int) sum.getValue()[0]));
					result.addProperty("totalMoney", StubServer.money(sum.getValue()[1]));
					out.add(result);
				}
				return out;
			}
		});
		server.on("hotelManager", "getReportChild", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				String month = HotelActions.normMonth(request.need("year", "缺少参数：year") + "-" + request.need("month", "缺少参数：month"));
				JsonArray out = new JsonArray();
				for (java.util.Map.Entry<String, double[]> sum : sums(server, request, month).descendingMap().entrySet()) {
					String key = sum.getKey();
					JsonObject result = new JsonObject();
					result.addProperty("dayStr", key.substring(5, 7) + "月" + key.substring(8, 10) + "日");
					result.addProperty("billNums", String.valueOf((int) sum.getValue()[0]));
					result.addProperty("totalMoney", StubServer.money(sum.getValue()[1]));
					out.add(result);
				}
				return out;
			}
		});
		server.on("hotel", "getRegReport", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				JsonArray out = new JsonArray();
				for (java.util.Map.Entry<String, int[]> count : regs(server, request.hotel(), null).descendingMap().entrySet()) {
					JsonObject result = new JsonObject();
					result.addProperty("month", count.getKey().substring(0, 4) + "年" + count.getKey().substring(5, 7) + "月");
					result.addProperty("regNums", String.valueOf(count.getValue()[0]));
					result.addProperty("billNums", String.valueOf(count.getValue()[1]));
					out.add(result);
				}
				return out;
			}
		});
		server.on("hotel", "getRegReportByMonth", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				JsonArray out = new JsonArray();
				String month = HotelActions.normMonth(request.need("month", "请选择月份"));
				for (java.util.Map.Entry<String, int[]> count : regs(server, request.hotel(), month).descendingMap().entrySet()) {
					JsonObject result = new JsonObject();
					result.addProperty("day", count.getKey());
					result.addProperty("regNums", String.valueOf(count.getValue()[0]));
					result.addProperty("billNums", String.valueOf(count.getValue()[1]));
					out.add(result);
				}
				return out;
			}
		});
	}

	/**
	 * Bill count and money of the hotel's counted bills by month (month null) or by day of month.
	 */
	static TreeMap<String, double[]> sums(StubServer server, Req request, String month) {
		JsonObject hotel = request.hotel();
		String type = request.need("type", "缺少参数：type");
		String user = request.get("user") == null ? "0" : request.get("user");
		TreeMap<String, double[]> sums = new TreeMap<String, double[]>();
		for (JsonObject bill : HotelActions.bills(server, hotel)) {
			String time = str(bill, "createTime");
			if (!counts(bill) || (month != null && !time.startsWith(month))) {
				continue;
			}
			if (type.equals("2") && !"2".equals(str(bill, "payType")) || type.equals("3") && !"1".equals(str(bill, "payType"))) {
				continue;
			}
			if (!user.equals("0") && !user.isEmpty() && !user.equals(str(bill, "salerId"))) {
				continue;
			}
			String key = time.substring(0, month == null ? 7 : 10);
			double[] sum = sums.get(key);
			if (sum == null) {
				sum = new double[2];
				sums.put(key, sum);
			}
			sum[0]++;
			sum[1] += StubServer.num(bill, "money");
		}
		return sums;
	}

	/**
	 * Registrations through the hotel's QR code and those customers' bills, by month (month null)
	 * or by day of month.
	 */
	static TreeMap<String, int[]> regs(StubServer server, JsonObject hotel, String month) {
		TreeMap<String, int[]> byDate = new TreeMap<String, int[]>();
		Set<String> customers = new HashSet<String>();
		for (JsonElement element : server.list("regs")) {
			JsonObject registration = element.getAsJsonObject();
			if (!str(hotel, "hotelId").equals(str(registration, "hotelId"))) {
				continue;
			}
			customers.add(str(registration, "customerId"));
			String time = str(registration, "time");
			if (month == null || time.startsWith(month)) {
				count(byDate, time.substring(0, month == null ? 7 : 10))[0]++;
			}
		}
		for (JsonObject bill : HotelActions.bills(server, hotel)) {
			String time = str(bill, "createTime");
			if (customers.contains(str(bill, "customerId")) && counts(bill) && (month == null || time.startsWith(month))) {
				count(byDate, time.substring(0, month == null ? 7 : 10))[1]++;
			}
		}
		return byDate;
	}

	/**
	 * The registrations and bills counted under key, made {0, 0} when there are none yet.
	 */
	private static int[] count(TreeMap<String, int[]> byDate, String key) {
		int[] count = byDate.get(key);
		if (count == null) {
			count = new int[2];
			byDate.put(key, count);
		}
		return count;
	}
}
