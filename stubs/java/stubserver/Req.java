/*
 * Part of the stand-in for the app's HTTP server (see StubServer): one request's fields, the
 * session its token names and the hotel its hotelId names, refusing what is missing or unknown.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request as the actions read it: the query's and the body's fields, with the session and
 * the hotel they name looked up on demand.
 */
class Req {
	final StubServer server;
	final Map<String, String> fields = new LinkedHashMap<String, String>();
	/** Multipart parts (imgUpload): field name to {fileName, bytes}. */
	Map<String, Multipart.Part> parts;
	/** Fields the answer carries beside status, msg and data (getHouse's hotelStatus). */
	final JsonObject extra = new JsonObject();
	private JsonObject user;

	Req(StubServer server, Map<String, String> query) {
		this.server = server;
		fields.putAll(query);
	}

	String get(String key) {
		return fields.get(key);
	}

	/**
	 * The field, refused with msg when it is missing or blank.
	 */
	String need(String key, String msg) {
		String value = fields.get(key);
		if (value == null || value.trim().isEmpty() || value.equals("null")) {
			throw new StubServer.Refused(msg);
		}
		return value.trim();
	}

	String need(String key) {
		return need(key, "缺少参数：" + key);
	}

	/**
	 * The account whose token the request carries.
	 */
	JsonObject session() {
		if (user == null) {
			String token = need("token", "请先登录");
			String id = server.tokens.get(token);
			user = id == null ? null : server.find("users", "id", id);
			if (user == null) {
				throw new StubServer.Refused("登录已过期，请重新登录");
			}
		}
		return user;
	}

	/**
	 * The hotel named by hotelId, which must be the session's hotel.
	 */
	JsonObject hotel() {
		String id = need("hotelId", "缺少参数：hotelId");
		JsonObject hotel = server.find("hotels", "hotelId", id);
		if (hotel == null) {
			throw new StubServer.Refused("酒店不存在");
		}
		if (fields.containsKey("token") && !id.equals(StubServer.str(session(), "hotelId"))) {
			throw new StubServer.Refused("无权操作该酒店");
		}
		return hotel;
	}
}
