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

/**
 * The demand actions: the hotel's open demands, quoting them, its quote history, and the bid
 * lists and counts by day and month.
 */
class DemandActions {

	/**
	 * Registers the actions of module demand and the getUserPrice* actions of hotelManager on
	 * server.
	 */
	static void register(final StubServer server) {
		server.on("demand", "getHotelDemand", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				JsonObject hotel = request.hotel();
				JsonArray out = new JsonArray();
				for (JsonObject demand : demands(server, hotel)) {
					if (seconds(demand) > 0 && quote(server, demand) == null) {
						out.add(demand(server, hotel, demand));
					}
				}
				return out;
			}
		});
		server.on("demand", "getHotelDemandById", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				return demand(server, request.hotel(), find(server, request));
			}
		});
		server.on("demand", "checkDemand", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				JsonObject demand = find(server, request);
				JsonObject result = new JsonObject();
				String refusal = refusal(server, demand);
				result.addProperty("status", refusal == null ? "1" : "0");
				result.addProperty("msg", refusal == null ? "" : refusal);
				return result;
			}
		});
		server.on("demand", "sendQuote", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				JsonObject hotel = request.hotel();
				JsonObject demand = find(server, request);
				// a full-house answer (isFull 1) names no room type
				boolean full = "1".equals(request.get("isFull"));
				String houseId = full ? request.get("houseId") : request.need("houseId", "请选择房型");
				String price = request.need("quotePrice", "请输入报价");
				String refusal = refusal(server, demand);
				if (refusal != null) {
					throw new StubServer.Refused(refusal);
				}
				JsonObject house = houseId == null || houseId.isEmpty() ? null : server.find("houses", "houseId", houseId);
				if (!full && (house == null || !str(hotel, "hotelId").equals(str(house, "hotelId")))) {
					throw new StubServer.Refused("房型不存在");
				}
				JsonObject quote = new JsonObject();
				quote.addProperty("quoteId", str(demand, "quoteId"));
				quote.addProperty("demandId", str(demand, "demandId"));
				quote.addProperty("hotelId", str(hotel, "hotelId"));
				quote.addProperty("houseId", house == null ? "" : houseId);
				quote.addProperty("houseName", house == null ? "" : str(house, "name"));
				quote.addProperty("quotePrice", price);
				quote.addProperty("money", request.get("money") != null ? request.get("money") : StubServer.money(num(quote, "quotePrice") * nights(demand) * num(demand, "nums")));
				quote.addProperty("memo", request.get("memo") == null ? "" : request.get("memo"));
				quote.addProperty("salerId", str(request.session(), "id"));
				quote.addProperty("saler", str(request.session(), "name"));
				quote.addProperty("isCredit", request.get("isCredit") == null ? "0" : request.get("isCredit"));
				quote.addProperty("isFull", request.get("isFull") == null ? "0" : request.get("isFull"));
				quote.addProperty("createTime", StubServer.now());
				server.list("quotes").add(quote);
				return null;
			}
		});
		server.on("demand", "getQuote", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				JsonObject hotel = request.hotel();
				JsonArray out = new JsonArray();
				for (int i = server.list("quotes").size() - 1; i >= 0; i--) {
					JsonObject quote = server.list("quotes").get(i).getAsJsonObject();
					JsonObject demand = server.find("demands", "demandId", str(quote, "demandId"));
					if (demand == null || !str(hotel, "hotelId").equals(str(quote, "hotelId"))) {
						continue;
					}
					JsonObject house = server.find("houses", "houseId", str(quote, "houseId"));
					JsonObject result = StubServer.pick(demand, "isTicket", "nums", "startDay", "endDay", "houseType", "price");
					// the history gives the invoice as words, as it does the breakfast
					result.addProperty("isTicket", "1".equals(str(demand, "isTicket")) ? "开发票" : "不开发票");
					result.add("houseName", quote.get("houseName"));
					result.add("quotePrice", quote.get("quotePrice"));
					result.add("money", quote.get("money"));
					result.addProperty("breakfast", house == null ? "" : str(house, "breakfast"));
					result.addProperty("housePrice", house == null ? "" : str(HotelActions.day(server, house, str(demand, "startDay")), "price"));
					out.add(result);
				}
				return out;
			}
		});
		server.on("hotelManager", "getUserPriceByDay", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				String today = HotelActions.today();
				JsonObject result = counts(server, request.hotel(), today).get(today);
				if (result == null) {
					result = count(today);
				}
				result.remove("key");
				result.addProperty("day", today);
				return result;
			}
		});
		server.on("hotelManager", "getUserPriceListByDay", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				JsonObject hotel = request.hotel();
				String day = HotelActions.normDay(request.need("day"));
				JsonArray out = new JsonArray();
				for (JsonObject demand : demands(server, hotel)) {
					if (str(demand, "createTime").startsWith(day)) {
						out.add(bid(server, hotel, demand));
					}
				}
				return out;
			}
		});
		server.on("hotelManager", "getUserPriceReport", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				JsonArray out = new JsonArray();
				for (JsonObject count : counts(server, request.hotel(), null).descendingMap().values()) {
					String key = count.remove("key").getAsString();
					count.addProperty("year", key.substring(0, 4));
					count.addProperty("month", key.substring(5, 7));
					out.add(count);
				}
				return out;
			}
		});
		server.on("hotelManager", "getUserPriceReportByMonth", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				String month = HotelActions.normMonth(request.need("month"));
				JsonArray out = new JsonArray();
				for (JsonObject count : counts(server, request.hotel(), month).descendingMap().values()) {
					String key = count.remove("key").getAsString();
					count.addProperty("year", key.substring(0, 4));
					count.addProperty("month", key.substring(5, 7));
					count.addProperty("day", key.substring(8, 10));
					out.add(count);
				}
				return out;
			}
		});
	}

	/**
	 * The hotel's demands, oldest first.
	 */
	static List<JsonObject> demands(StubServer server, JsonObject hotel) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement demand : server.list("demands")) {
			if (str(hotel, "hotelId").equals(str(demand.getAsJsonObject(), "hotelId"))) {
				out.add(demand.getAsJsonObject());
			}
		}
		return out;
	}

	/**
	 * The demand named by demandId, refused unless it was sent to the request's hotel.
	 */
	static JsonObject find(StubServer server, Req request) {
		JsonObject demand = server.find("demands", "demandId", request.need("demandId", "缺少参数：demandId"));
		if (demand == null || !str(demand, "hotelId").equals(str(request.hotel(), "hotelId"))) {
			throw new StubServer.Refused("该需求不存在");
		}
		return demand;
	}

	/**
	 * Why demand can't be quoted now, or null.
	 */
	static String refusal(StubServer server, JsonObject demand) {
		if (seconds(demand) <= 0) {
			return "该需求已过期，不能报价";
		}
		if (quote(server, demand) != null) {
			return "已对该需求报过价";
		}
		return null;
	}

	/**
	 * The quote sent on demand, or null.
	 */
	static JsonObject quote(StubServer server, JsonObject demand) {
		return server.find("quotes", "demandId", str(demand, "demandId"));
	}

	/**
	 * The seconds left until demand expires, 0 when it has.
	 */
	static long seconds(JsonObject demand) {
		return Math.max(0, (StubServer.parseTime(str(demand, "expireTime")) - System.currentTimeMillis()) / 1000);
	}

	/**
	 * The nights from the demand's start day to its end day, at least 1.
	 */
	static long nights(JsonObject demand) {
		return Math.max(1, (StubServer.parseTime(str(demand, "endDay")) - StubServer.parseTime(str(demand, "startDay")) + 3600000) / 86400000);
	}

	/**
	 * A demand as DemandInfo reads it.
	 */
	static JsonObject demand(StubServer server, JsonObject hotel, JsonObject demand) {
		JsonObject customer = AccountActions.userInfo(server.find("customers", "id", str(demand, "customerId")));
		JsonObject house = server.find("houses", "houseId", str(demand, "houseId"));
		JsonObject result = StubServer.pick(demand, "demandId", "quoteId", "demandUserId", "customerId", "startDay", "endDay", "nums", "houseType",
				"area", "bed", "breakfast", "isTicket", "isCredit", "price", "expireTime");
		result.add("customerName", customer.get("name"));
		result.add("customerTel", customer.get("tel"));
		result.addProperty("expireSeconds", String.valueOf(seconds(demand)));
		result.addProperty("money", StubServer.money(num(demand, "price") * nights(demand) * num(demand, "nums")));
		JsonArray imgs = house == null ? null : house.getAsJsonArray("imgs");
		result.addProperty("litpic", imgs == null || imgs.size() == 0 ? "" : imgs.get(0).getAsString());
		JsonObject day = house == null ? new JsonObject() : HotelActions.day(server, house, str(demand, "startDay"));
		result.add("housePrice", day.get("price"));
		JsonObject demandHotel = new JsonObject();
		demandHotel.add("hotelId", hotel.get("hotelId"));
		demandHotel.add("hotelName", hotel.get("hotelName"));
		demandHotel.addProperty("houseId", house == null ? "" : str(house, "houseId"));
		demandHotel.addProperty("houseName", house == null ? "" : str(house, "name"));
		demandHotel.add("housePrice", day.get("price"));
		demandHotel.add("houseVipPrice", day.get("vipPrice"));
		JsonArray hotels = new JsonArray();
		hotels.add(demandHotel);
		result.add("hotel", hotels);
		result.add("vip", customer.get("vip"));
		result.add("auth", customer.get("auth"));
		return result;
	}

	/**
	 * A demand with this hotel's quote on it, as UserPriceInfo reads it.
	 */
	static JsonObject bid(StubServer server, JsonObject hotel, JsonObject demand) {
		JsonObject result = demand(server, hotel, demand);
		JsonObject quote = quote(server, demand);
		JsonObject demandHotel = result.getAsJsonArray("hotel").get(0).getAsJsonObject();
		result.add("hotelId", hotel.get("hotelId"));
		result.add("hotelName", hotel.get("hotelName"));
		result.add("houseId", quote != null ? quote.get("houseId") : demandHotel.get("houseId"));
		result.add("houseName", quote != null ? quote.get("houseName") : demandHotel.get("houseName"));
		result.addProperty("createTime", quote != null ? str(quote, "createTime") : str(demand, "createTime"));
		result.addProperty("status", seconds(demand) > 0 ? "1" : "0");
		result.addProperty("typeStatus", quote != null ? "1" : "0");
		result.addProperty("typeStr", quote != null ? "已报价" : "未报价");
		result.addProperty("isPay", "0");
		for (String key : new String[] { "salerId", "saler", "quotePrice", "memo" }) {
			result.addProperty(key, quote == null ? "" : str(quote, key));
		}
		result.addProperty("quoteMoney", quote == null ? "" : str(quote, "money"));
		result.addProperty("sendIsCredit", quote == null ? "0" : str(quote, "isCredit"));
		return result;
	}

	/**
	 * An empty bid count under key.
	 */
	static JsonObject count(String key) {
		JsonObject count = new JsonObject();
		count.addProperty("key", key);
		count.addProperty("totalNum", "0");
		count.addProperty("sendNum", "0");
		count.addProperty("noSendNum", "0");
		return count;
	}

	/**
	 * Bid counts of the hotel by month (prefix null) or by day (of the month or day prefix).
	 */
	static TreeMap<String, JsonObject> counts(StubServer server, JsonObject hotel, String prefix) {
		TreeMap<String, JsonObject> counts = new TreeMap<String, JsonObject>();
		for (JsonObject demand : demands(server, hotel)) {
			String time = str(demand, "createTime");
			if (prefix != null && !time.startsWith(prefix)) {
				continue;
			}
			String key = time.substring(0, prefix == null ? 7 : 10);
			JsonObject count = counts.get(key);
			if (count == null) {
				count = count(key);
				counts.put(key, count);
			}
			boolean sent = quote(server, demand) != null;
			count.addProperty("totalNum", String.valueOf(count.get("totalNum").getAsInt() + 1));
			count.addProperty(sent ? "sendNum" : "noSendNum", String.valueOf(count.get(sent ? "sendNum" : "noSendNum").getAsInt() + 1));
		}
		return counts;
	}
}
