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
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import static stubserver.StubServer.str;

/**
 * The hotel actions: the profile, room types with their prices and stock, bills, messages,
 * members, staff and comments.
 */
class HotelActions {

	/**
	 * Module of most actions here, as in HotelHttpTool.
	 */
	static final String M = "hotelManager";

	/**
	 * Orders records by createTime, newest first.
	 */
	static final Comparator<JsonObject> NEWEST_FIRST = new Comparator<JsonObject>() {
		@Override
		public int compare(JsonObject first, JsonObject second) {
			return str(second, "createTime").compareTo(str(first, "createTime"));
		}
	};

	/**
	 * Registers on server the actions of modules hotel and business, and those of hotelManager
	 * other than the reports and the bid lists.
	 */
	static void register(final StubServer server) {
		// ---- profile ----
		server.on(M, "getHotel", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				return hotel(server, request.hotel());
			}
		});
		server.on(M, "getAllFaclitys", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				request.hotel();
				return server.list("facilities").deepCopy();
			}
		});
		server.on("hotel", "getHotelPayType", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				return request.hotel().get("payType").deepCopy();
			}
		});
		server.on(M, "getCash", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				JsonObject hotel = request.hotel();
				JsonObject result = new JsonObject();
				result.add("leftMoney", hotel.get("leftMoney"));
				result.add("getList", hotel.get("cashList").deepCopy());
				return result;
			}
		});
		set(server, "setHotelTips", "tips", "请输入订房提示");
		set(server, "setHotelContent", "content", "请输入酒店简介");
		set(server, "setCircumInfo", "circumInfo", "请输入周边信息");
		set(server, "setMemberVipInfo", "vipInfo", "请输入会员信息");
		set(server, "setLimitTime", "limitTime", "请选择到店保留时间");
		server.on(M, "setHotelShelf", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				request.hotel().addProperty("shelf", request.need("type", "缺少参数：type"));
				return null;
			}
		});
		server.on(M, "setHotelAddress", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				JsonObject hotel = request.hotel();
				for (String key : new String[] { "address", "lat", "lng" }) {
					hotel.addProperty(key, request.need(key, "请选择酒店地址"));
				}
				return null;
			}
		});
		server.on(M, "setTel", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				JsonObject hotel = request.hotel();
				String tel = request.need("tel", "请输入前台电话");
				JsonArray tels = tel.startsWith("[") ? JsonParser.parseString(tel).getAsJsonArray() : new JsonArray();
				if (!tel.startsWith("[")) {
					tels.add(tel);
				}
				if (tels.size() == 0) {
					throw new StubServer.Refused("请输入前台电话");
				}
				hotel.add("tels", tels);
				return null;
			}
		});
		server.on(M, "setHotelFaclitys", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				JsonObject hotel = request.hotel();
				JsonArray ids = new JsonArray();
				for (JsonElement facility : JsonParser.parseString(request.need("faclitys", "设施不能为空")).getAsJsonArray()) {
					String id = facility.isJsonObject() ? str(facility.getAsJsonObject(), "id") : facility.getAsString();
					if (server.find("facilities", "id", id) == null) {
						throw new StubServer.Refused("设施不存在：" + id);
					}
					ids.add(id);
				}
				if (ids.size() == 0) {
					throw new StubServer.Refused("设施不能为空");
				}
				hotel.add("faclity", ids);
				return null;
			}
		});
		server.on(M, "setLitpic", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				request.hotel().addProperty("litpic", request.need("url", "请选择封面图片"));
				return null;
			}
		});
		server.on(M, "setPics", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				JsonObject hotel = request.hotel();
				JsonObject imgs = hotel.getAsJsonObject("imgs");
				String type = request.need("type", "缺少参数：type");
				if (!type.equals("out") && !type.equals("inside")) {
					throw new StubServer.Refused("图片类型错误");
				}
				JsonArray sent = JsonParser.parseString(request.need("url", "请选择图片")).getAsJsonArray();
				JsonArray kept = imgs.getAsJsonArray(type);
				List<String> known = urls(kept);
				boolean adds = false;
				for (JsonElement picture : sent) {
					adds |= !known.contains(str(picture.getAsJsonObject(), "url"));
				}
				// new pictures are added to the kind (AddHotelImageActivity); a list of known ones is what stays (HotelImageActivity)
				JsonArray now = adds ? kept : new JsonArray();
				for (JsonElement element : sent) {
					JsonObject picture = StubServer.pick(element.getAsJsonObject(), "type", "imgDis", "url");
					if (picture.get("imgDis").isJsonNull()) {
						picture.addProperty("imgDis", "");
					}
					picture.addProperty("type", type);
					if (!adds || !known.contains(str(picture, "url"))) {
						now.add(picture);
					}
				}
				imgs.add(type, now);
				List<String> all = urls(imgs.getAsJsonArray("out"));
				all.addAll(urls(imgs.getAsJsonArray("inside")));
				if (!all.contains(str(hotel, "litpic"))) {
					hotel.addProperty("litpic", "");
				}
				return null;
			}
		});
		// ---- room types, prices and stock ----
		server.on("business", "getHouse", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				JsonObject hotel = request.hotel();
				String type = request.need("type", "缺少参数：type");
				String day = request.get("startDay") == null ? today() : normDay(request.get("startDay"));
				JsonArray out = new JsonArray();
				request.extra.add("hotelStatus", hotel.get("shelf"));
				for (JsonElement element : server.list("houses")) {
					JsonObject house = element.getAsJsonObject();
					if (!str(hotel, "hotelId").equals(str(house, "hotelId")) || !type.equals(str(house, "shelf"))) {
						continue;
					}
					JsonObject result = StubServer.pick(house, "houseId", "name", "typeName", "breakfast", "persion", "minPrice", "area", "bed", "bedArea",
							"bedNums", "floor", "facility", "content", "imgs");
					JsonObject prices = day(server, house, day);
					for (String key : new String[] { "price", "vipPrice", "depotNum" }) {
						result.add(key, prices.get(key));
					}
					out.add(result);
				}
				return out;
			}
		});
		server.on(M, "houseSave", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				JsonObject hotel = request.hotel();
				JsonObject house;
				if (request.get("houseId") != null) {
					house = server.find("houses", "houseId", request.get("houseId"));
					if (house == null || !str(hotel, "hotelId").equals(str(house, "hotelId"))) {
						throw new StubServer.Refused("房型不存在");
					}
				} else {
					house = new JsonObject();
					house.addProperty("houseId", server.newId());
					house.add("hotelId", hotel.get("hotelId"));
					house.addProperty("shelf", "1");
					house.addProperty("depotNum", "0");
				}
				house.addProperty("name", request.need("name", "请输入房型名称"));
				house.addProperty("typeName", request.get("name"));
				house.addProperty("price", request.need("price", "请输入门市价"));
				// the app sends its member price (会员价) as minPrice
				house.addProperty("vipPrice", request.need("minPrice", "请输入会员价"));
				for (String key : new String[] { "minPrice", "area", "persion", "floor", "bed", "bedArea", "bedNums", "content", "breakfast" }) {
					house.addProperty(key, request.get(key) == null || request.get(key).equals("null") ? "" : request.get(key));
				}
				for (String key : new String[] { "imgs", "facility" }) {
					JsonElement value = request.get(key) == null ? null : JsonParser.parseString(request.get(key));
					house.add(key, value == null || !value.isJsonArray() ? new JsonArray() : value);
				}
				if (!server.list("houses").contains(house)) {
					server.list("houses").add(house);
				}
				return null;
			}
		});
		server.on(M, "setHouseShelf", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				house(server, request).addProperty("shelf", request.need("type", "缺少参数：type"));
				return null;
			}
		});
		server.on(M, "getHousePriceByMonth", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				JsonObject house = house(server, request);
				JsonArray out = new JsonArray();
				for (String day : days(request.need("month", "请选择月份"))) {
					JsonObject prices = day(server, house, day);
					prices.addProperty("year", day.substring(0, 4));
					prices.addProperty("month", day.substring(5, 7));
					prices.addProperty("day", day.substring(8, 10));
					out.add(prices);
				}
				return out;
			}
		});
		server.on(M, "setHousePrices", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				return monthPrices(server, request, "price");
			}
		});
		server.on(M, "setHouseVipPrices", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				return monthPrices(server, request, "vipPrice");
			}
		});
		server.on(M, "setHousePriceByDay", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				JsonObject house = house(server, request);
				String day = normDay(request.need("day", "请选择日期"));
				String price = price(request.need("price", "请输入网络价"));
				dayRecord(server, house, day).addProperty("price", price);
				dayRecord(server, house, day).addProperty("vipPrice", price(request.need("vipPrice", "请输入会员价")));
				return null;
			}
		});
		server.on(M, "setHouseDepots", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				JsonObject house = house(server, request);
				String rooms = count(request.need("depotNum", "请输入房间数"));
				for (String day : days(request.need("month", "请选择月份"))) {
					dayRecord(server, house, day).addProperty("depotNum", rooms);
				}
				return null;
			}
		});
		server.on(M, "setHouseDepotByDay", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				JsonObject house = house(server, request);
				String rooms = count(request.need("depotNum", "请输入房间数"));
				dayRecord(server, house, normDay(request.need("day", "请选择日期"))).addProperty("depotNum", rooms);
				return null;
			}
		});
		// ---- bills ----
		server.on(M, "getBills", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				JsonObject hotel = request.hotel();
				boolean all = "all".equals(request.get("type"));
				TreeMap<String, JsonObject> months = new TreeMap<String, JsonObject>();
				for (JsonObject bill : bills(server, hotel)) {
					if (!all && !str(request.session(), "id").equals(str(bill, "salerId"))) {
						continue;
					}
					String time = str(bill, "createTime");
					String label = time.substring(0, 4) + "年" + time.substring(5, 7) + "月";
					JsonObject month = months.get(time.substring(0, 7));
					if (month == null) {
						months.put(time.substring(0, 7), month = new JsonObject());
						month.addProperty("month", label);
						month.add("list", new JsonArray());
					}
					month.getAsJsonArray("list").add(bill(server, hotel, bill));
					month.addProperty("nums", String.valueOf(month.getAsJsonArray("list").size()));
				}
				JsonArray out = new JsonArray();
				for (JsonObject month : months.descendingMap().values()) {
					out.add(month);
				}
				return out;
			}
		});
		server.on(M, "setBillStatus", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				JsonObject hotel = request.hotel();
				JsonObject bill = server.find("bills", "billId", request.need("billId", "缺少参数：billId"));
				String status = request.need("status", "缺少参数：status");
				if (bill == null || !str(hotel, "hotelId").equals(str(bill, "hotelId"))) {
					throw new StubServer.Refused("订单不存在");
				}
				if (!"6".equals(str(bill, "status"))) {
					throw new StubServer.Refused("该订单已处理");
				}
				if (!status.equals("1") && !status.equals("2")) {
					throw new StubServer.Refused("订单状态错误");
				}
				bill.addProperty("status", status);
				bill.addProperty("checkTime", StubServer.now());
				return null;
			}
		});
		// ---- messages to guests ----
		server.on(M, "sendMsg", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				JsonObject hotel = request.hotel();
				JsonObject message = new JsonObject();
				message.addProperty("hotelId", str(hotel, "hotelId"));
				message.addProperty("title", request.need("title", "请输入活动标题"));
				message.addProperty("content", request.need("content", "请输入活动内容"));
				message.addProperty("createTime", StubServer.now());
				String imgs = request.get("imgs");
				message.add("imgs", imgs == null || !imgs.startsWith("[") ? new JsonArray() : JsonParser.parseString(imgs));
				server.list("messages").add(message);
				return null;
			}
		});
		server.on(M, "getMsg", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				JsonObject hotel = request.hotel();
				JsonArray out = new JsonArray();
				for (int i = server.list("messages").size() - 1; i >= 0; i--) {
					JsonObject message = server.list("messages").get(i).getAsJsonObject();
					if (!str(hotel, "hotelId").equals(str(message, "hotelId"))) {
						continue;
					}
					JsonObject result = message.deepCopy();
					result.add("hotelName", hotel.get("hotelName"));
					out.add(result);
				}
				return out;
			}
		});
		server.on(M, "getMembers", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				JsonObject hotel = request.hotel();
				JsonArray out = new JsonArray();
				for (JsonElement element : server.list("members")) {
					JsonObject member = element.getAsJsonObject();
					if (!str(hotel, "hotelId").equals(str(member, "hotelId"))) {
						continue;
					}
					JsonObject customer = server.find("customers", "id", str(member, "customerId"));
					JsonObject result = new JsonObject();
					result.add("memberId", member.get("memberId"));
					result.add("memberName", customer.get("name"));
					result.add("memberLogin", customer.get("login"));
					result.add("tel", customer.get("tel"));
					result.add("face", customer.get("face"));
					out.add(result);
				}
				return out;
			}
		});
		// ---- staff ----
		server.on(M, "getEmplee", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				JsonObject hotel = request.hotel();
				JsonObject result = new JsonObject();
				JsonArray list = new JsonArray();
				for (JsonElement element : server.list("users")) {
					JsonObject user = element.getAsJsonObject();
					if (!str(hotel, "hotelId").equals(str(user, "hotelId")) || "0".equals(str(user, "status"))) {
						continue;
					}
					JsonObject info = StubServer.pick(user, "id", "login", "name", "tel", "pwd");
					if ("hoteladmin".equals(str(user, "type"))) {
						result.add("admin", info);
					} else {
						list.add(info);
					}
				}
				result.add("list", list);
				return result;
			}
		});
		server.on(M, "saveEmplee", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				JsonObject hotel = request.hotel();
				JsonObject user;
				String name = request.need("name", "请输入员工姓名");
				String suffix = request.need("login", "请输入员工帐号");
				// an edit that leaves the password empty keeps the old one
				String pwd = request.get("empleeId") != null && (request.get("pwd") == null || request.get("pwd").trim().isEmpty()) ? null
						: request.need("pwd", "请输入密码");
				String tel = request.need("tel", "请输入手机号码");
				if (!tel.matches("1\\d{10}")) {
					throw new StubServer.Refused("手机号码格式不正确");
				}
				JsonObject admin = null;
				for (JsonElement element : server.list("users")) {
					JsonObject other = element.getAsJsonObject();
					if (str(hotel, "hotelId").equals(str(other, "hotelId")) && "hoteladmin".equals(str(other, "type"))) {
						admin = other;
					}
				}
				String prefix = admin == null ? "" : str(admin, "login") + ".";
				String login = suffix.startsWith(prefix) ? suffix : prefix + suffix;
				if (request.get("empleeId") != null) {
					user = server.find("users", "id", request.get("empleeId"));
					if (user == null || !str(hotel, "hotelId").equals(str(user, "hotelId"))) {
						throw new StubServer.Refused("员工不存在");
					}
				} else {
					user = new JsonObject();
					user.addProperty("id", server.newId());
					user.addProperty("type", "hoteluser");
					user.addProperty("face", "");
					user.add("hotelId", hotel.get("hotelId"));
					user.add("hotelName", hotel.get("hotelName"));
					user.addProperty("status", "1");
					user.addProperty("createTime", StubServer.now());
				}
				JsonObject same = server.find("users", "login", login);
				if (same != null && same != user) {
					throw new StubServer.Refused("该帐号已存在");
				}
				user.addProperty("name", name);
				user.addProperty("login", login);
				if (pwd != null) {
					user.addProperty("pwd", pwd);
				}
				user.addProperty("tel", tel);
				if (!server.list("users").contains(user)) {
					server.list("users").add(user);
				}
				return null;
			}
		});
		server.on(M, "leaveEmplee", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				JsonObject hotel = request.hotel();
				JsonObject user = server.find("users", "id", request.need("empleeId", "缺少参数：empleeId"));
				if (user == null || !str(hotel, "hotelId").equals(str(user, "hotelId")) || "hoteladmin".equals(str(user, "type"))) {
					throw new StubServer.Refused("员工不存在");
				}
				user.addProperty("status", request.need("type", "缺少参数：type"));
				// a stopped account's sessions end
				for (Iterator<String> ids = server.tokens.values().iterator(); ids.hasNext();) {
					if (ids.next().equals(str(user, "id")) && "0".equals(str(user, "status"))) {
						ids.remove();
					}
				}
				return null;
			}
		});
		// ---- comments ----
		server.on("hotel", "getHotelComment", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				JsonObject hotel = request.hotel();
				int page = Math.max(1, Integer.parseInt(request.need("page")));
				int size = Math.max(1, Integer.parseInt(request.need("pageSize")));
				List<JsonObject> all = new ArrayList<JsonObject>();
				for (JsonElement comment : server.list("comments")) {
					if (str(hotel, "hotelId").equals(str(comment.getAsJsonObject(), "hotelId"))) {
						all.add(comment.getAsJsonObject());
					}
				}
				all.sort(NEWEST_FIRST);
				String[] scores = { "bargainScore", "heathScore", "serverScore", "sendTimeScore" };
				double[] sum = new double[4];
				JsonArray list = new JsonArray();
				for (int i = 0; i < all.size(); i++) {
					JsonObject comment = all.get(i);
					JsonObject customer = server.find("customers", "id", str(comment, "customerId"));
					double average = 0;
					for (int k = 0; k < 4; k++) {
						sum[k] += StubServer.num(comment, scores[k]);
						average += StubServer.num(comment, scores[k]) / 4;
					}
					if (i < (page - 1) * size || i >= page * size) {
						continue;
					}
					JsonObject result = StubServer.pick(comment, "houseName", "createTime", "content", scores[0], scores[1], scores[2], scores[3]);
					result.add("userName", customer.get("name"));
					result.add("hotelName", hotel.get("hotelName"));
					result.addProperty("averageScore", String.format(java.util.Locale.ROOT, "%.1f", average));
					list.add(result);
				}
				JsonObject overview = new JsonObject();
				JsonObject result = new JsonObject();
				double total = 0;
				for (int k = 0; k < 4; k++) {
					overview.addProperty(scores[k], String.format(java.util.Locale.ROOT, "%.1f", all.isEmpty() ? 0 : sum[k] / all.size()));
					total += all.isEmpty() ? 0 : sum[k] / all.size() / 4;
				}
				overview.addProperty("averageScore", String.format(java.util.Locale.ROOT, "%.1f", total));
				result.add("list", list);
				result.add("overview", overview);
				return result;
			}
		});
	}

	/**
	 * Registers action, which keeps the hotel's setting key as it is sent (refused with missing
	 * when it is blank).
	 */
	static void set(final StubServer server, String action, final String key, final String missing) {
		server.on(M, action, new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				request.hotel().addProperty(key, request.need(key, missing));
				return null;
			}
		});
	}

	/**
	 * The hotel as HotelInfo reads it.
	 */
	static JsonObject hotel(StubServer server, JsonObject hotel) {
		JsonObject result = StubServer.pick(hotel, "hotelId", "litpic", "hotelName", "locationName", "address", "tels", "circumInfo", "lng", "lat",
				"cityName", "vipInfo", "limitTime", "limitMsgNums", "tips", "content", "imgs");
		JsonArray facilities = new JsonArray();
		for (JsonElement id : hotel.getAsJsonArray("faclity")) {
			facilities.add(server.find("facilities", "id", id.getAsString()).deepCopy());
		}
		result.add("faclity", facilities);
		return result;
	}

	/**
	 * The urls of a list of pictures.
	 */
	static List<String> urls(JsonArray pictures) {
		List<String> out = new ArrayList<String>();
		for (JsonElement picture : pictures) {
			out.add(str(picture.getAsJsonObject(), "url"));
		}
		return out;
	}

	/**
	 * The hotel's bills, newest first.
	 */
	static List<JsonObject> bills(StubServer server, JsonObject hotel) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement bill : server.list("bills")) {
			if (str(hotel, "hotelId").equals(str(bill.getAsJsonObject(), "hotelId"))) {
				out.add(bill.getAsJsonObject());
			}
		}
		out.sort(NEWEST_FIRST);
		return out;
	}

	/**
	 * A bill as BillDateInfo.BillDateDetailInfo reads it.
	 */
	static JsonObject bill(StubServer server, JsonObject hotel, JsonObject bill) {
		JsonObject result = StubServer.pick(bill, "billId", "billCoder", "isCredit", "startDay", "endDay", "nums", "payType", "money", "createTime",
				"checkTime", "status", "use", "isTicket", "contact");
		JsonObject house = server.find("houses", "houseId", str(bill, "houseId"));
		JsonObject saler = server.find("users", "id", str(bill, "salerId"));
		result.add("hotelName", hotel.get("hotelName"));
		result.addProperty("houseName", house == null ? "" : str(house, "name"));
		result.addProperty("customerName", str(server.find("customers", "id", str(bill, "customerId")), "name"));
		result.addProperty("saler", saler == null ? "" : str(saler, "name"));
		result.add("limitTime", hotel.get("limitTime"));
		return result;
	}

	/**
	 * The room type named by houseId, refused unless it is the request's hotel's.
	 */
	static JsonObject house(StubServer server, Req request) {
		JsonObject hotel = request.hotel();
		JsonObject house = server.find("houses", "houseId", request.need("houseId", "请选择房型"));
		if (house == null || !str(hotel, "hotelId").equals(str(house, "hotelId"))) {
			throw new StubServer.Refused("房型不存在");
		}
		return house;
	}

	/**
	 * Price, member price and rooms of a room type on a day (yyyy-MM-dd): the day's setting, else
	 * the type's own.
	 */
	static JsonObject day(StubServer server, JsonObject house, String day) {
		JsonObject result = new JsonObject();
		JsonObject set = null;
		for (JsonElement element : server.list("days")) {
			JsonObject record = element.getAsJsonObject();
			if (day.equals(str(record, "day")) && str(house, "houseId").equals(str(record, "houseId"))) {
				set = record;
			}
		}
		for (String key : new String[] { "price", "vipPrice", "depotNum" }) {
			result.add(key, set != null && set.has(key) ? set.get(key) : house.get(key));
		}
		return result;
	}

	/**
	 * The setting of a room type for a day (yyyy-MM-dd), made empty when there is none yet.
	 */
	static JsonObject dayRecord(StubServer server, JsonObject house, String day) {
		for (JsonElement element : server.list("days")) {
			JsonObject record = element.getAsJsonObject();
			if (day.equals(str(record, "day")) && str(house, "houseId").equals(str(record, "houseId"))) {
				return record;
			}
		}
		JsonObject record = new JsonObject();
		record.add("houseId", house.get("houseId"));
		record.addProperty("day", day);
		server.list("days").add(record);
		return record;
	}

	/**
	 * Sets key (price or vipPrice) for every day of a month: nomalPrice Monday to Friday,
	 * weekendPrice Saturday and Sunday (as SetReferencePriceActivity counts them).
	 */
	static JsonElement monthPrices(StubServer server, Req request, String key) {
		JsonObject house = house(server, request);
		String month = request.need("month", "请选择月份");
		String normal = price(request.need("nomalPrice", "请输入平日价格"));
		String weekend = price(request.need("weekendPrice", "请输入周末价格"));
		for (String day : days(month)) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(StubServer.parseTime(day));
			int weekday = calendar.get(Calendar.DAY_OF_WEEK);
			dayRecord(server, house, day).addProperty(key, weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY ? weekend : normal);
		}
		return null;
	}

	/**
	 * A price as sent, refused unless it is a number above 0.
	 */
	static String price(String value) {
		try {
			if (Double.parseDouble(value) > 0) {
				return value;
			}
		} catch (NumberFormatException e) {
			// refused below
		}
		throw new StubServer.Refused("价格格式不正确");
	}

	/**
	 * A number of rooms without leading zeros, refused unless it is digits only.
	 */
	static String count(String value) {
		if (!value.matches("\\d+")) {
			throw new StubServer.Refused("房间数格式不正确");
		}
		return String.valueOf(Integer.parseInt(value));
	}

	static String today() {
		return StubServer.fmt(StubServer.DAY, Calendar.getInstance());
	}

	/**
	 * "2026-1-5" or "2026-01-05" as 2026-01-05.
	 */
	static String normDay(String day) {
		String[] parts = day.trim().split("\\D+");
		if (parts.length < 3) {
			throw new StubServer.Refused("日期格式不正确");
		}
		return String.format("%s-%02d-%02d", parts[0], Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
	}

	/**
	 * "2026-1", "2026-01" or "2026年01月" as 2026-01.
	 */
	static String normMonth(String month) {
		String[] parts = month.trim().split("\\D+");
		if (parts.length < 2) {
			throw new StubServer.Refused("月份格式不正确");
		}
		return String.format("%s-%02d", parts[0], Integer.parseInt(parts[1]));
	}

	/**
	 * Every day of a month, yyyy-MM-dd.
	 */
	static List<String> days(String month) {
		String normalized = normMonth(month);
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Integer.parseInt(normalized.substring(0, 4)), Integer.parseInt(normalized.substring(5, 7)) - 1, 1);
		List<String> out = new ArrayList<String>();
		int last = calendar.getActualMaximum(Calendar.DATE);
		for (int i = 1; i <= last; i++) {
			out.add(String.format("%s-%02d", normalized, i));
		}
		return out;
	}
}
