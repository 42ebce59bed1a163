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

class ReportActions {

	/** Bill statuses that count as business done: not refused as full (1), cancelled (5) or awaiting the hotel (6). */
	static boolean counts(JsonObject b) {
		return !"1".equals(str(b, "status")) && !"5".equals(str(b, "status")) && !"6".equals(str(b, "status"));
	}

	static void register(final StubServer s) {
		s.on("hotelManager", "getReport", r -> {
			JsonArray out = new JsonArray();
			for (java.util.Map.Entry<String, double[]> e : sums(s, r, null).descendingMap().entrySet()) {
				String k = e.getKey();
				JsonObject o = new JsonObject();
				o.addProperty("year", k.substring(0, 4));
				o.addProperty("month", k.substring(5, 7));
				o.addProperty("monthStr", k.substring(0, 4) + "年" + k.substring(5, 7) + "月");
				o.addProperty("billNums", String.valueOf((int) e.getValue()[0]));
				o.addProperty("totalMoney", StubServer.money(e.getValue()[1]));
				out.add(o);
			}
			return out;
		});
		s.on("hotelManager", "getReportChild", r -> {
			String month = HotelActions.normMonth(r.need("year", "缺少参数：year") + "-" + r.need("month", "缺少参数：month"));
			JsonArray out = new JsonArray();
			for (java.util.Map.Entry<String, double[]> e : sums(s, r, month).descendingMap().entrySet()) {
				String k = e.getKey();
				JsonObject o = new JsonObject();
				o.addProperty("dayStr", k.substring(5, 7) + "月" + k.substring(8, 10) + "日");
				o.addProperty("billNums", String.valueOf((int) e.getValue()[0]));
				o.addProperty("totalMoney", StubServer.money(e.getValue()[1]));
				out.add(o);
			}
			return out;
		});
		s.on("hotel", "getRegReport", r -> {
			JsonArray out = new JsonArray();
			for (java.util.Map.Entry<String, int[]> e : regs(s, r.hotel(), null).descendingMap().entrySet()) {
				JsonObject o = new JsonObject();
				o.addProperty("month", e.getKey().substring(0, 4) + "年" + e.getKey().substring(5, 7) + "月");
				o.addProperty("regNums", String.valueOf(e.getValue()[0]));
				o.addProperty("billNums", String.valueOf(e.getValue()[1]));
				out.add(o);
			}
			return out;
		});
		s.on("hotel", "getRegReportByMonth", r -> {
			JsonArray out = new JsonArray();
			String month = HotelActions.normMonth(r.need("month", "请选择月份"));
			for (java.util.Map.Entry<String, int[]> e : regs(s, r.hotel(), month).descendingMap().entrySet()) {
				JsonObject o = new JsonObject();
				o.addProperty("day", e.getKey());
				o.addProperty("regNums", String.valueOf(e.getValue()[0]));
				o.addProperty("billNums", String.valueOf(e.getValue()[1]));
				out.add(o);
			}
			return out;
		});
	}

	/** Bill count and money of the hotel's counted bills by month (month null) or by day of month. */
	static TreeMap<String, double[]> sums(StubServer s, Req r, String month) {
		JsonObject h = r.hotel();
		String type = r.need("type", "缺少参数：type"), user = r.get("user") == null ? "0" : r.get("user");
		TreeMap<String, double[]> m = new TreeMap<String, double[]>();
		for (JsonObject b : HotelActions.bills(s, h)) {
			String t = str(b, "createTime");
			if (!counts(b) || (month != null && !t.startsWith(month))) continue;
			if (type.equals("2") && !"2".equals(str(b, "payType")) || type.equals("3") && !"1".equals(str(b, "payType"))) continue;
			if (!user.equals("0") && !user.isEmpty() && !user.equals(str(b, "salerId"))) continue;
			double[] v = m.computeIfAbsent(t.substring(0, month == null ? 7 : 10), k -> new double[2]);
			v[0]++;
			v[1] += StubServer.num(b, "money");
		}
		return m;
	}

	/** Registrations through the hotel's QR code and those customers' bills, by month (month null) or by day of month. */
	static TreeMap<String, int[]> regs(StubServer s, JsonObject h, String month) {
		TreeMap<String, int[]> m = new TreeMap<String, int[]>();
		Set<String> customers = new HashSet<String>();
		for (JsonElement e : s.list("regs")) {
			JsonObject g = e.getAsJsonObject();
			if (!str(h, "hotelId").equals(str(g, "hotelId"))) continue;
			customers.add(str(g, "customerId"));
			String t = str(g, "time");
			if (month == null || t.startsWith(month)) m.computeIfAbsent(t.substring(0, month == null ? 7 : 10), k -> new int[2])[0]++;
		}
		for (JsonObject b : HotelActions.bills(s, h)) {
			String t = str(b, "createTime");
			if (customers.contains(str(b, "customerId")) && counts(b) && (month == null || t.startsWith(month))) {
				m.computeIfAbsent(t.substring(0, month == null ? 7 : 10), k -> new int[2])[1]++;
			}
		}
		return m;
	}
}
