/*
 * Part of the stand-in for the app's HTTP server (see StubServer): the hotel's own data (modules
 * hotelManager, hotel and business): profile settings and photos, room types with their prices
 * and stock by day, bills, messages to guests, members, staff, comments, cash and pay types.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

import static stubserver.StubServer.str;

class HotelActions {

	static final String M = "hotelManager";

	static void register(final StubServer s) {
		// ---- profile ----
		s.on(M, "getHotel", r -> hotel(s, r.hotel()));
		s.on(M, "getAllFaclitys", r -> {
			r.hotel();
			return s.list("facilities").deepCopy();
		});
		s.on("hotel", "getHotelPayType", r -> r.hotel().get("payType").deepCopy());
		s.on(M, "getCash", r -> {
			JsonObject h = r.hotel(), o = new JsonObject();
			o.add("leftMoney", h.get("leftMoney"));
			o.add("getList", h.get("cashList").deepCopy());
			return o;
		});
		set(s, "setHotelTips", "tips", "请输入订房提示");
		set(s, "setHotelContent", "content", "请输入酒店简介");
		set(s, "setCircumInfo", "circumInfo", "请输入周边信息");
		set(s, "setMemberVipInfo", "vipInfo", "请输入会员信息");
		set(s, "setLimitTime", "limitTime", "请选择到店保留时间");
		s.on(M, "setHotelShelf", r -> {
			r.hotel().addProperty("shelf", r.need("type", "缺少参数：type"));
			return null;
		});
		s.on(M, "setHotelAddress", r -> {
			JsonObject h = r.hotel();
			for (String k : new String[] { "address", "lat", "lng" }) h.addProperty(k, r.need(k, "请选择酒店地址"));
			return null;
		});
		s.on(M, "setTel", r -> {
			JsonObject h = r.hotel();
			String tel = r.need("tel", "请输入前台电话");
			JsonArray tels = tel.startsWith("[") ? JsonParser.parseString(tel).getAsJsonArray() : new JsonArray();
			if (!tel.startsWith("[")) tels.add(tel);
			if (tels.size() == 0) throw new StubServer.Refused("请输入前台电话");
			h.add("tels", tels);
			return null;
		});
		s.on(M, "setHotelFaclitys", r -> {
			JsonObject h = r.hotel();
			JsonArray ids = new JsonArray();
			for (JsonElement e : JsonParser.parseString(r.need("faclitys", "设施不能为空")).getAsJsonArray()) {
				String id = e.isJsonObject() ? str(e.getAsJsonObject(), "id") : e.getAsString();
				if (s.find("facilities", "id", id) == null) throw new StubServer.Refused("设施不存在：" + id);
				ids.add(id);
			}
			if (ids.size() == 0) throw new StubServer.Refused("设施不能为空");
			h.add("faclity", ids);
			return null;
		});
		s.on(M, "setLitpic", r -> {
			r.hotel().addProperty("litpic", r.need("url", "请选择封面图片"));
			return null;
		});
		s.on(M, "setPics", r -> {
			JsonObject h = r.hotel(), imgs = h.getAsJsonObject("imgs");
			String type = r.need("type", "缺少参数：type");
			if (!type.equals("out") && !type.equals("inside")) throw new StubServer.Refused("图片类型错误");
			JsonArray sent = JsonParser.parseString(r.need("url", "请选择图片")).getAsJsonArray(), kept = imgs.getAsJsonArray(type);
			List<String> known = urls(kept);
			boolean adds = false;
			for (JsonElement e : sent) adds |= !known.contains(str(e.getAsJsonObject(), "url"));
			// new pictures are added to the kind (AddHotelImageActivity); a list of known ones is what stays (HotelImageActivity)
			JsonArray now = adds ? kept : new JsonArray();
			for (JsonElement e : sent) {
				JsonObject p = StubServer.pick(e.getAsJsonObject(), "type", "imgDis", "url");
				if (p.get("imgDis").isJsonNull()) p.addProperty("imgDis", "");
				p.addProperty("type", type);
				if (!adds || !known.contains(str(p, "url"))) now.add(p);
			}
			imgs.add(type, now);
			List<String> all = urls(imgs.getAsJsonArray("out"));
			all.addAll(urls(imgs.getAsJsonArray("inside")));
			if (!all.contains(str(h, "litpic"))) h.addProperty("litpic", "");
			return null;
		});
		// ---- room types, prices and stock ----
		s.on("business", "getHouse", r -> {
			JsonObject h = r.hotel();
			String type = r.need("type", "缺少参数：type"), day = r.get("startDay") == null ? today() : normDay(r.get("startDay"));
			JsonArray out = new JsonArray();
			r.extra.add("hotelStatus", h.get("shelf"));
			for (JsonElement e : s.list("houses")) {
				JsonObject house = e.getAsJsonObject();
				if (!str(h, "hotelId").equals(str(house, "hotelId")) || !type.equals(str(house, "shelf"))) continue;
				JsonObject o = StubServer.pick(house, "houseId", "name", "typeName", "breakfast", "persion", "minPrice", "area", "bed", "bedArea",
						"bedNums", "floor", "facility", "content", "imgs");
				JsonObject d = day(s, house, day);
				for (String k : new String[] { "price", "vipPrice", "depotNum" }) o.add(k, d.get(k));
				out.add(o);
			}
			return out;
		});
		s.on(M, "houseSave", r -> {
			JsonObject h = r.hotel(), house;
			if (r.get("houseId") != null) {
				house = s.find("houses", "houseId", r.get("houseId"));
				if (house == null || !str(h, "hotelId").equals(str(house, "hotelId"))) throw new StubServer.Refused("房型不存在");
			} else {
				house = new JsonObject();
				house.addProperty("houseId", s.newId());
				house.add("hotelId", h.get("hotelId"));
				house.addProperty("shelf", "1");
				house.addProperty("depotNum", "0");
			}
			house.addProperty("name", r.need("name", "请输入房型名称"));
			house.addProperty("typeName", r.get("name"));
			house.addProperty("price", r.need("price", "请输入门市价"));
			// the app sends its member price (会员价) as minPrice
			house.addProperty("vipPrice", r.need("minPrice", "请输入会员价"));
			for (String k : new String[] { "minPrice", "area", "persion", "floor", "bed", "bedArea", "bedNums", "content", "breakfast" }) {
				house.addProperty(k, r.get(k) == null || r.get(k).equals("null") ? "" : r.get(k));
			}
			for (String k : new String[] { "imgs", "facility" }) {
				JsonElement v = r.get(k) == null ? null : JsonParser.parseString(r.get(k));
				house.add(k, v == null || !v.isJsonArray() ? new JsonArray() : v);
			}
			if (!s.list("houses").contains(house)) s.list("houses").add(house);
			return null;
		});
		s.on(M, "setHouseShelf", r -> {
			house(s, r).addProperty("shelf", r.need("type", "缺少参数：type"));
			return null;
		});
		s.on(M, "getHousePriceByMonth", r -> {
			JsonObject house = house(s, r);
			JsonArray out = new JsonArray();
			for (String day : days(r.need("month", "请选择月份"))) {
				JsonObject d = day(s, house, day);
				d.addProperty("year", day.substring(0, 4));
				d.addProperty("month", day.substring(5, 7));
				d.addProperty("day", day.substring(8, 10));
				out.add(d);
			}
			return out;
		});
		s.on(M, "setHousePrices", r -> monthPrices(s, r, "price"));
		s.on(M, "setHouseVipPrices", r -> monthPrices(s, r, "vipPrice"));
		s.on(M, "setHousePriceByDay", r -> {
			JsonObject house = house(s, r);
			String day = normDay(r.need("day", "请选择日期")), price = price(r.need("price", "请输入网络价"));
			dayRecord(s, house, day).addProperty("price", price);
			dayRecord(s, house, day).addProperty("vipPrice", price(r.need("vipPrice", "请输入会员价")));
			return null;
		});
		s.on(M, "setHouseDepots", r -> {
			JsonObject house = house(s, r);
			String n = count(r.need("depotNum", "请输入房间数"));
			for (String day : days(r.need("month", "请选择月份"))) dayRecord(s, house, day).addProperty("depotNum", n);
			return null;
		});
		s.on(M, "setHouseDepotByDay", r -> {
			JsonObject house = house(s, r);
			String n = count(r.need("depotNum", "请输入房间数"));
			dayRecord(s, house, normDay(r.need("day", "请选择日期"))).addProperty("depotNum", n);
			return null;
		});
		// ---- bills ----
		s.on(M, "getBills", r -> {
			JsonObject h = r.hotel();
			boolean all = "all".equals(r.get("type"));
			TreeMap<String, JsonObject> months = new TreeMap<String, JsonObject>();
			for (JsonObject b : bills(s, h)) {
				if (!all && !str(r.session(), "id").equals(str(b, "salerId"))) continue;
				String t = str(b, "createTime"), label = t.substring(0, 4) + "年" + t.substring(5, 7) + "月";
				JsonObject m = months.get(t.substring(0, 7));
				if (m == null) {
					months.put(t.substring(0, 7), m = new JsonObject());
					m.addProperty("month", label);
					m.add("list", new JsonArray());
				}
				m.getAsJsonArray("list").add(bill(s, h, b));
				m.addProperty("nums", String.valueOf(m.getAsJsonArray("list").size()));
			}
			JsonArray out = new JsonArray();
			for (JsonObject m : months.descendingMap().values()) out.add(m);
			return out;
		});
		s.on(M, "setBillStatus", r -> {
			JsonObject h = r.hotel(), b = s.find("bills", "billId", r.need("billId", "缺少参数：billId"));
			String status = r.need("status", "缺少参数：status");
			if (b == null || !str(h, "hotelId").equals(str(b, "hotelId"))) throw new StubServer.Refused("订单不存在");
			if (!"6".equals(str(b, "status"))) throw new StubServer.Refused("该订单已处理");
			if (!status.equals("1") && !status.equals("2")) throw new StubServer.Refused("订单状态错误");
			b.addProperty("status", status);
			b.addProperty("checkTime", StubServer.now());
			return null;
		});
		// ---- messages to guests ----
		s.on(M, "sendMsg", r -> {
			JsonObject h = r.hotel(), m = new JsonObject();
			m.addProperty("hotelId", str(h, "hotelId"));
			m.addProperty("title", r.need("title", "请输入活动标题"));
			m.addProperty("content", r.need("content", "请输入活动内容"));
			m.addProperty("createTime", StubServer.now());
			String imgs = r.get("imgs");
			m.add("imgs", imgs == null || !imgs.startsWith("[") ? new JsonArray() : JsonParser.parseString(imgs));
			s.list("messages").add(m);
			return null;
		});
		s.on(M, "getMsg", r -> {
			JsonObject h = r.hotel();
			JsonArray out = new JsonArray();
			for (int i = s.list("messages").size() - 1; i >= 0; i--) {
				JsonObject m = s.list("messages").get(i).getAsJsonObject();
				if (!str(h, "hotelId").equals(str(m, "hotelId"))) continue;
				JsonObject o = m.deepCopy();
				o.add("hotelName", h.get("hotelName"));
				out.add(o);
			}
			return out;
		});
		s.on(M, "getMembers", r -> {
			JsonObject h = r.hotel();
			JsonArray out = new JsonArray();
			for (JsonElement e : s.list("members")) {
				JsonObject m = e.getAsJsonObject();
				if (!str(h, "hotelId").equals(str(m, "hotelId"))) continue;
				JsonObject c = s.find("customers", "id", str(m, "customerId"));
				JsonObject o = new JsonObject();
				o.add("memberId", m.get("memberId"));
				o.add("memberName", c.get("name"));
				o.add("memberLogin", c.get("login"));
				o.add("tel", c.get("tel"));
				o.add("face", c.get("face"));
				out.add(o);
			}
			return out;
		});
		// ---- staff ----
		s.on(M, "getEmplee", r -> {
			JsonObject h = r.hotel(), o = new JsonObject();
			JsonArray list = new JsonArray();
			for (JsonElement e : s.list("users")) {
				JsonObject u = e.getAsJsonObject();
				if (!str(h, "hotelId").equals(str(u, "hotelId")) || "0".equals(str(u, "status"))) continue;
				JsonObject info = StubServer.pick(u, "id", "login", "name", "tel", "pwd");
				if ("hoteladmin".equals(str(u, "type"))) o.add("admin", info);
				else list.add(info);
			}
			o.add("list", list);
			return o;
		});
		s.on(M, "saveEmplee", r -> {
			JsonObject h = r.hotel(), u;
			String name = r.need("name", "请输入员工姓名"), suffix = r.need("login", "请输入员工帐号");
			// an edit that leaves the password empty keeps the old one
			String pwd = r.get("empleeId") != null && (r.get("pwd") == null || r.get("pwd").trim().isEmpty()) ? null
					: r.need("pwd", "请输入密码"), tel = r.need("tel", "请输入手机号码");
			if (!tel.matches("1\\d{10}")) throw new StubServer.Refused("手机号码格式不正确");
			JsonObject admin = null;
			for (JsonElement e : s.list("users")) {
				JsonObject x = e.getAsJsonObject();
				if (str(h, "hotelId").equals(str(x, "hotelId")) && "hoteladmin".equals(str(x, "type"))) admin = x;
			}
			String prefix = admin == null ? "" : str(admin, "login") + ".";
			String login = suffix.startsWith(prefix) ? suffix : prefix + suffix;
			if (r.get("empleeId") != null) {
				u = s.find("users", "id", r.get("empleeId"));
				if (u == null || !str(h, "hotelId").equals(str(u, "hotelId"))) throw new StubServer.Refused("员工不存在");
			} else {
				u = new JsonObject();
				u.addProperty("id", s.newId());
				u.addProperty("type", "hoteluser");
				u.addProperty("face", "");
				u.add("hotelId", h.get("hotelId"));
				u.add("hotelName", h.get("hotelName"));
				u.addProperty("status", "1");
				u.addProperty("createTime", StubServer.now());
			}
			JsonObject same = s.find("users", "login", login);
			if (same != null && same != u) throw new StubServer.Refused("该帐号已存在");
			u.addProperty("name", name);
			u.addProperty("login", login);
			if (pwd != null) u.addProperty("pwd", pwd);
			u.addProperty("tel", tel);
			if (!s.list("users").contains(u)) s.list("users").add(u);
			return null;
		});
		s.on(M, "leaveEmplee", r -> {
			JsonObject h = r.hotel(), u = s.find("users", "id", r.need("empleeId", "缺少参数：empleeId"));
			if (u == null || !str(h, "hotelId").equals(str(u, "hotelId")) || "hoteladmin".equals(str(u, "type"))) throw new StubServer.Refused("员工不存在");
			u.addProperty("status", r.need("type", "缺少参数：type"));
			s.tokens.values().removeIf(id -> id.equals(str(u, "id")) && "0".equals(str(u, "status")));
			return null;
		});
		// ---- comments ----
		s.on("hotel", "getHotelComment", r -> {
			JsonObject h = r.hotel();
			int page = Math.max(1, Integer.parseInt(r.need("page"))), size = Math.max(1, Integer.parseInt(r.need("pageSize")));
			List<JsonObject> all = new ArrayList<JsonObject>();
			for (JsonElement e : s.list("comments")) {
				if (str(h, "hotelId").equals(str(e.getAsJsonObject(), "hotelId"))) all.add(e.getAsJsonObject());
			}
			all.sort((a, b) -> str(b, "createTime").compareTo(str(a, "createTime")));
			String[] scores = { "bargainScore", "heathScore", "serverScore", "sendTimeScore" };
			double[] sum = new double[4];
			JsonArray list = new JsonArray();
			for (int i = 0; i < all.size(); i++) {
				JsonObject c = all.get(i), cust = s.find("customers", "id", str(c, "customerId"));
				double avg = 0;
				for (int k = 0; k < 4; k++) {
					sum[k] += StubServer.num(c, scores[k]);
					avg += StubServer.num(c, scores[k]) / 4;
				}
				if (i < (page - 1) * size || i >= page * size) continue;
				JsonObject o = StubServer.pick(c, "houseName", "createTime", "content", scores[0], scores[1], scores[2], scores[3]);
				o.add("userName", cust.get("name"));
				o.add("hotelName", h.get("hotelName"));
				o.addProperty("averageScore", String.format(java.util.Locale.ROOT, "%.1f", avg));
				list.add(o);
			}
			JsonObject overview = new JsonObject(), o = new JsonObject();
			double total = 0;
			for (int k = 0; k < 4; k++) {
				overview.addProperty(scores[k], String.format(java.util.Locale.ROOT, "%.1f", all.isEmpty() ? 0 : sum[k] / all.size()));
				total += all.isEmpty() ? 0 : sum[k] / all.size() / 4;
			}
			overview.addProperty("averageScore", String.format(java.util.Locale.ROOT, "%.1f", total));
			o.add("list", list);
			o.add("overview", overview);
			return o;
		});
	}

	/** A setting of the hotel kept as it is sent. */
	static void set(StubServer s, String action, String key, String missing) {
		s.on(M, action, r -> {
			r.hotel().addProperty(key, r.need(key, missing));
			return null;
		});
	}

	/** The hotel as HotelInfo reads it. */
	static JsonObject hotel(StubServer s, JsonObject h) {
		JsonObject o = StubServer.pick(h, "hotelId", "litpic", "hotelName", "locationName", "address", "tels", "circumInfo", "lng", "lat",
				"cityName", "vipInfo", "limitTime", "limitMsgNums", "tips", "content", "imgs");
		JsonArray fac = new JsonArray();
		for (JsonElement id : h.getAsJsonArray("faclity")) fac.add(s.find("facilities", "id", id.getAsString()).deepCopy());
		o.add("faclity", fac);
		return o;
	}

	static List<String> urls(JsonArray pics) {
		List<String> out = new ArrayList<String>();
		for (JsonElement e : pics) out.add(str(e.getAsJsonObject(), "url"));
		return out;
	}

	/** The hotel's bills, newest first. */
	static List<JsonObject> bills(StubServer s, JsonObject h) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : s.list("bills")) {
			if (str(h, "hotelId").equals(str(e.getAsJsonObject(), "hotelId"))) out.add(e.getAsJsonObject());
		}
		out.sort((a, b) -> str(b, "createTime").compareTo(str(a, "createTime")));
		return out;
	}

	/** A bill as BillDateInfo.BillDateDetailInfo reads it. */
	static JsonObject bill(StubServer s, JsonObject h, JsonObject b) {
		JsonObject o = StubServer.pick(b, "billId", "billCoder", "isCredit", "startDay", "endDay", "nums", "payType", "money", "createTime",
				"checkTime", "status", "use", "isTicket", "contact");
		JsonObject house = s.find("houses", "houseId", str(b, "houseId")), saler = s.find("users", "id", str(b, "salerId"));
		o.add("hotelName", h.get("hotelName"));
		o.addProperty("houseName", house == null ? "" : str(house, "name"));
		o.addProperty("customerName", str(s.find("customers", "id", str(b, "customerId")), "name"));
		o.addProperty("saler", saler == null ? "" : str(saler, "name"));
		o.add("limitTime", h.get("limitTime"));
		return o;
	}

	static JsonObject house(StubServer s, Req r) {
		JsonObject h = r.hotel(), house = s.find("houses", "houseId", r.need("houseId", "请选择房型"));
		if (house == null || !str(h, "hotelId").equals(str(house, "hotelId"))) throw new StubServer.Refused("房型不存在");
		return house;
	}

	/** Price, member price and rooms of a room type on a day (yyyy-MM-dd): the day's setting, else the type's own. */
	static JsonObject day(StubServer s, JsonObject house, String day) {
		JsonObject o = new JsonObject(), set = null;
		for (JsonElement e : s.list("days")) {
			JsonObject d = e.getAsJsonObject();
			if (day.equals(str(d, "day")) && str(house, "houseId").equals(str(d, "houseId"))) set = d;
		}
		for (String k : new String[] { "price", "vipPrice", "depotNum" }) o.add(k, set != null && set.has(k) ? set.get(k) : house.get(k));
		return o;
	}

	static JsonObject dayRecord(StubServer s, JsonObject house, String day) {
		for (JsonElement e : s.list("days")) {
			JsonObject d = e.getAsJsonObject();
			if (day.equals(str(d, "day")) && str(house, "houseId").equals(str(d, "houseId"))) return d;
		}
		JsonObject d = new JsonObject();
		d.add("houseId", house.get("houseId"));
		d.addProperty("day", day);
		s.list("days").add(d);
		return d;
	}

	/** Sets key (price or vipPrice) for every day of a month: nomalPrice Monday to Friday, weekendPrice Saturday and Sunday (as SetReferencePriceActivity counts them). */
	static JsonElement monthPrices(StubServer s, Req r, String key) {
		JsonObject house = house(s, r);
		String month = r.need("month", "请选择月份"), normal = price(r.need("nomalPrice", "请输入平日价格"));
		String weekend = price(r.need("weekendPrice", "请输入周末价格"));
		for (String day : days(month)) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(StubServer.parseTime(day));
			int w = c.get(Calendar.DAY_OF_WEEK);
			dayRecord(s, house, day).addProperty(key, w == Calendar.SATURDAY || w == Calendar.SUNDAY ? weekend : normal);
		}
		return null;
	}

	static String price(String v) {
		try {
			if (Double.parseDouble(v) > 0) return v;
		} catch (NumberFormatException e) {
			// refused below
		}
		throw new StubServer.Refused("价格格式不正确");
	}

	static String count(String v) {
		if (!v.matches("\\d+")) throw new StubServer.Refused("房间数格式不正确");
		return String.valueOf(Integer.parseInt(v));
	}

	static String today() {
		return StubServer.fmt(StubServer.DAY, Calendar.getInstance());
	}

	/** "2026-1-5" or "2026-01-05" as 2026-01-05. */
	static String normDay(String d) {
		String[] p = d.trim().split("\\D+");
		if (p.length < 3) throw new StubServer.Refused("日期格式不正确");
		return String.format("%s-%02d-%02d", p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2]));
	}

	/** "2026-1", "2026-01" or "2026年01月" as 2026-01. */
	static String normMonth(String m) {
		String[] p = m.trim().split("\\D+");
		if (p.length < 2) throw new StubServer.Refused("月份格式不正确");
		return String.format("%s-%02d", p[0], Integer.parseInt(p[1]));
	}

	/** Every day of a month, yyyy-MM-dd. */
	static List<String> days(String month) {
		String m = normMonth(month);
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(Integer.parseInt(m.substring(0, 4)), Integer.parseInt(m.substring(5, 7)) - 1, 1);
		List<String> out = new ArrayList<String>();
		for (int i = 1, n = c.getActualMaximum(Calendar.DATE); i <= n; i++) out.add(String.format("%s-%02d", m, i));
		return out;
	}
}
