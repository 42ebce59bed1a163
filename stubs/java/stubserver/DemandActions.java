/*
 * Part of the stand-in for the app's HTTP server (see StubServer): the customers' price demands
 * (bids) sent to the hotel, checking and quoting them (module demand), and the bid lists and
 * counts that the business tab and the bid report read (hotelManager getUserPrice*).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import static stubserver.StubServer.num;
import static stubserver.StubServer.str;

class DemandActions {

	static void register(final StubServer s) {
		s.on("demand", "getHotelDemand", r -> {
			JsonObject h = r.hotel();
			JsonArray out = new JsonArray();
			for (JsonObject d : demands(s, h)) {
				if (seconds(d) > 0 && quote(s, d) == null) out.add(demand(s, h, d));
			}
			return out;
		});
		s.on("demand", "getHotelDemandById", r -> demand(s, r.hotel(), find(s, r)));
		s.on("demand", "checkDemand", r -> {
			JsonObject d = find(s, r), o = new JsonObject();
			String refusal = refusal(s, d);
			o.addProperty("status", refusal == null ? "1" : "0");
			o.addProperty("msg", refusal == null ? "" : refusal);
			return o;
		});
		s.on("demand", "sendQuote", r -> {
			JsonObject h = r.hotel(), d = find(s, r);
			// a full-house answer (isFull 1) names no room type
			boolean full = "1".equals(r.get("isFull"));
			String houseId = full ? r.get("houseId") : r.need("houseId", "请选择房型"), price = r.need("quotePrice", "请输入报价");
			String refusal = refusal(s, d);
			if (refusal != null) throw new StubServer.Refused(refusal);
			JsonObject house = houseId == null || houseId.isEmpty() ? null : s.find("houses", "houseId", houseId);
			if (!full && (house == null || !str(h, "hotelId").equals(str(house, "hotelId")))) throw new StubServer.Refused("房型不存在");
			JsonObject q = new JsonObject();
			q.addProperty("quoteId", str(d, "quoteId"));
			q.addProperty("demandId", str(d, "demandId"));
			q.addProperty("hotelId", str(h, "hotelId"));
			q.addProperty("houseId", house == null ? "" : houseId);
			q.addProperty("houseName", house == null ? "" : str(house, "name"));
			q.addProperty("quotePrice", price);
			q.addProperty("money", r.get("money") != null ? r.get("money") : StubServer.money(num(q, "quotePrice") * nights(d) * num(d, "nums")));
			q.addProperty("memo", r.get("memo") == null ? "" : r.get("memo"));
			q.addProperty("salerId", str(r.session(), "id"));
			q.addProperty("saler", str(r.session(), "name"));
			q.addProperty("isCredit", r.get("isCredit") == null ? "0" : r.get("isCredit"));
			q.addProperty("isFull", r.get("isFull") == null ? "0" : r.get("isFull"));
			q.addProperty("createTime", StubServer.now());
			s.list("quotes").add(q);
			return null;
		});
		s.on("demand", "getQuote", r -> {
			JsonObject h = r.hotel();
			JsonArray out = new JsonArray();
			for (int i = s.list("quotes").size() - 1; i >= 0; i--) {
				JsonObject q = s.list("quotes").get(i).getAsJsonObject();
				JsonObject d = s.find("demands", "demandId", str(q, "demandId"));
				if (d == null || !str(h, "hotelId").equals(str(q, "hotelId"))) continue;
				JsonObject house = s.find("houses", "houseId", str(q, "houseId"));
				JsonObject o = StubServer.pick(d, "isTicket", "nums", "startDay", "endDay", "houseType", "price");
				// the history gives the invoice as words, as it does the breakfast
				o.addProperty("isTicket", "1".equals(str(d, "isTicket")) ? "开发票" : "不开发票");
				o.add("houseName", q.get("houseName"));
				o.add("quotePrice", q.get("quotePrice"));
				o.add("money", q.get("money"));
				o.addProperty("breakfast", house == null ? "" : str(house, "breakfast"));
				o.addProperty("housePrice", house == null ? "" : str(HotelActions.day(s, house, str(d, "startDay")), "price"));
				out.add(o);
			}
			return out;
		});
		s.on("hotelManager", "getUserPriceByDay", r -> {
			String today = StubServer.fmt(StubServer.DAY, java.util.Calendar.getInstance());
			JsonObject o = counts(s, r.hotel(), today).get(today);
			if (o == null) o = count(today);
			o.remove("key");
			o.addProperty("day", today);
			return o;
		});
		s.on("hotelManager", "getUserPriceListByDay", r -> {
			JsonObject h = r.hotel();
			String day = HotelActions.normDay(r.need("day"));
			JsonArray out = new JsonArray();
			for (JsonObject d : demands(s, h)) {
				if (str(d, "createTime").startsWith(day)) out.add(bid(s, h, d));
			}
			return out;
		});
		s.on("hotelManager", "getUserPriceReport", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject c : counts(s, r.hotel(), null).descendingMap().values()) {
				String key = c.remove("key").getAsString();
				c.addProperty("year", key.substring(0, 4));
				c.addProperty("month", key.substring(5, 7));
				out.add(c);
			}
			return out;
		});
		s.on("hotelManager", "getUserPriceReportByMonth", r -> {
			String month = HotelActions.normMonth(r.need("month"));
			JsonArray out = new JsonArray();
			for (JsonObject c : counts(s, r.hotel(), month).descendingMap().values()) {
				String key = c.remove("key").getAsString();
				c.addProperty("year", key.substring(0, 4));
				c.addProperty("month", key.substring(5, 7));
				c.addProperty("day", key.substring(8, 10));
				out.add(c);
			}
			return out;
		});
	}

	/** The hotel's demands, oldest first. */
	static List<JsonObject> demands(StubServer s, JsonObject h) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : s.list("demands")) {
			if (str(h, "hotelId").equals(str(e.getAsJsonObject(), "hotelId"))) out.add(e.getAsJsonObject());
		}
		return out;
	}

	static JsonObject find(StubServer s, Req r) {
		JsonObject d = s.find("demands", "demandId", r.need("demandId", "缺少参数：demandId"));
		if (d == null || !str(d, "hotelId").equals(str(r.hotel(), "hotelId"))) throw new StubServer.Refused("该需求不存在");
		return d;
	}

	/** Why demand d can't be quoted now, or null. */
	static String refusal(StubServer s, JsonObject d) {
		if (seconds(d) <= 0) return "该需求已过期，不能报价";
		if (quote(s, d) != null) return "已对该需求报过价";
		return null;
	}

	static JsonObject quote(StubServer s, JsonObject d) {
		return s.find("quotes", "demandId", str(d, "demandId"));
	}

	static long seconds(JsonObject d) {
		return Math.max(0, (StubServer.parseTime(str(d, "expireTime")) - System.currentTimeMillis()) / 1000);
	}

	static long nights(JsonObject d) {
		return Math.max(1, (StubServer.parseTime(str(d, "endDay")) - StubServer.parseTime(str(d, "startDay")) + 3600000) / 86400000);
	}

	/** A demand as DemandInfo reads it. */
	static JsonObject demand(StubServer s, JsonObject h, JsonObject d) {
		JsonObject c = AccountActions.userInfo(s.find("customers", "id", str(d, "customerId")));
		JsonObject house = s.find("houses", "houseId", str(d, "houseId"));
		JsonObject o = StubServer.pick(d, "demandId", "quoteId", "demandUserId", "customerId", "startDay", "endDay", "nums", "houseType",
				"area", "bed", "breakfast", "isTicket", "isCredit", "price", "expireTime");
		o.add("customerName", c.get("name"));
		o.add("customerTel", c.get("tel"));
		o.addProperty("expireSeconds", String.valueOf(seconds(d)));
		o.addProperty("money", StubServer.money(num(d, "price") * nights(d) * num(d, "nums")));
		JsonArray imgs = house == null ? null : house.getAsJsonArray("imgs");
		o.addProperty("litpic", imgs == null || imgs.size() == 0 ? "" : imgs.get(0).getAsString());
		JsonObject day = house == null ? new JsonObject() : HotelActions.day(s, house, str(d, "startDay"));
		o.add("housePrice", day.get("price"));
		JsonObject dh = new JsonObject();
		dh.add("hotelId", h.get("hotelId"));
		dh.add("hotelName", h.get("hotelName"));
		dh.addProperty("houseId", house == null ? "" : str(house, "houseId"));
		dh.addProperty("houseName", house == null ? "" : str(house, "name"));
		dh.add("housePrice", day.get("price"));
		dh.add("houseVipPrice", day.get("vipPrice"));
		JsonArray hotels = new JsonArray();
		hotels.add(dh);
		o.add("hotel", hotels);
		o.add("vip", c.get("vip"));
		o.add("auth", c.get("auth"));
		return o;
	}

	/** A demand with this hotel's quote on it, as UserPriceInfo reads it. */
	static JsonObject bid(StubServer s, JsonObject h, JsonObject d) {
		JsonObject o = demand(s, h, d), q = quote(s, d);
		JsonObject dh = o.getAsJsonArray("hotel").get(0).getAsJsonObject();
		o.add("hotelId", h.get("hotelId"));
		o.add("hotelName", h.get("hotelName"));
		o.add("houseId", q != null ? q.get("houseId") : dh.get("houseId"));
		o.add("houseName", q != null ? q.get("houseName") : dh.get("houseName"));
		o.addProperty("createTime", q != null ? str(q, "createTime") : str(d, "createTime"));
		o.addProperty("status", seconds(d) > 0 ? "1" : "0");
		o.addProperty("typeStatus", q != null ? "1" : "0");
		o.addProperty("typeStr", q != null ? "已报价" : "未报价");
		o.addProperty("isPay", "0");
		for (String k : new String[] { "salerId", "saler", "quotePrice", "memo" }) o.addProperty(k, q == null ? "" : str(q, k));
		o.addProperty("quoteMoney", q == null ? "" : str(q, "money"));
		o.addProperty("sendIsCredit", q == null ? "0" : str(q, "isCredit"));
		return o;
	}

	static JsonObject count(String key) {
		JsonObject c = new JsonObject();
		c.addProperty("key", key);
		c.addProperty("totalNum", "0");
		c.addProperty("sendNum", "0");
		c.addProperty("noSendNum", "0");
		return c;
	}

	/** Bid counts of the hotel by month (prefix null) or by day (of the month or day prefix). */
	static TreeMap<String, JsonObject> counts(StubServer s, JsonObject h, String prefix) {
		TreeMap<String, JsonObject> m = new TreeMap<String, JsonObject>();
		for (JsonObject d : demands(s, h)) {
			String t = str(d, "createTime");
			if (prefix != null && !t.startsWith(prefix)) continue;
			String key = t.substring(0, prefix == null ? 7 : 10);
			JsonObject c = m.computeIfAbsent(key, DemandActions::count);
			boolean sent = quote(s, d) != null;
			c.addProperty("totalNum", String.valueOf(c.get("totalNum").getAsInt() + 1));
			c.addProperty(sent ? "sendNum" : "noSendNum", String.valueOf(c.get(sent ? "sendNum" : "noSendNum").getAsInt() + 1));
		}
		return m;
	}
}
