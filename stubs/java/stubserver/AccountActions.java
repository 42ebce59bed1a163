/*
 * Part of the stand-in for the app's HTTP server (see StubServer): accounts and sessions
 * (module passport), the app version and image upload (system), the own profile (mine), and the
 * chat service's message relay (chat) that the chat SDK stand-in uses.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.UUID;

import static stubserver.StubServer.str;

/**
 * The account actions: login, registration, binding a hotel, the app version, image upload, the
 * own profile and the chat relay.
 */
class AccountActions {

	/**
	 * Registers the actions of modules passport, system, mine and chat on server.
	 */
	static void register(final StubServer server) {
		server.on("passport", "loginByLogin", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				String login = request.need("login", "请输入用户名");
				String pwd = request.need("pwd", "请输入密码");
				JsonObject user = server.find("users", "login", login);
				if (user == null || !pwd.equals(str(user, "pwd"))) {
					throw new StubServer.Refused("用户名或密码错误");
				}
				if ("0".equals(str(user, "status"))) {
					throw new StubServer.Refused("该账号已停用");
				}
				return session(server, user);
			}
		});
		server.on("passport", "register", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				String tel = request.need("tel", "请输入手机号码");
				String login = request.need("login", "请输入用户名");
				String pwd = request.need("pwd", "请输入密码");
				if (!tel.matches("1\\d{10}")) {
					throw new StubServer.Refused("手机号码格式不正确");
				}
				if (server.find("users", "login", login) != null) {
					throw new StubServer.Refused("该用户名已被注册");
				}
				JsonObject user = new JsonObject();
				user.addProperty("id", server.newId());
				user.addProperty("login", login);
				user.addProperty("pwd", pwd);
				user.addProperty("name", login);
				user.addProperty("tel", tel);
				user.addProperty("type", "hoteluser");
				user.addProperty("face", "");
				user.addProperty("hotelId", "");
				user.addProperty("hotelName", "");
				user.addProperty("status", "1");
				user.addProperty("createTime", StubServer.now());
				server.list("users").add(user);
				return session(server, user);
			}
		});
		server.on("passport", "searchHotel", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				String key = request.need("key", "请输入酒店名称");
				JsonArray out = new JsonArray();
				for (JsonElement hotel : server.list("hotels")) {
					if (str(hotel.getAsJsonObject(), "hotelName").contains(key)) {
						out.add(StubServer.pick(hotel.getAsJsonObject(), "hotelId", "hotelName"));
					}
				}
				return out;
			}
		});
		server.on("passport", "bindHotel", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				JsonObject hotel = server.find("hotels", "hotelId", request.need("hotelId", "请选择酒店"));
				if (hotel == null) {
					throw new StubServer.Refused("酒店不存在");
				}
				JsonObject user = request.session();
				if (str(user, "hotelId") != null && !str(user, "hotelId").isEmpty()) {
					throw new StubServer.Refused("该账号已绑定酒店");
				}
				user.addProperty("hotelId", str(hotel, "hotelId"));
				user.addProperty("hotelName", str(hotel, "hotelName"));
				return null;
			}
		});
		server.on("passport", "loginOut", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				server.tokens.remove(request.get("token"));
				return null;
			}
		});
		server.on("passport", "getUserByLogins", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				JsonArray out = new JsonArray();
				for (JsonElement login : JsonParser.parseString(request.need("login")).getAsJsonArray()) {
					JsonObject person = server.find("customers", "login", login.getAsString());
					if (person == null) {
						person = server.find("users", "login", login.getAsString());
					}
					if (person != null) {
						out.add(userInfo(person));
					}
				}
				return out;
			}
		});
		server.on("passport", "getSmsInfo", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				String tel = request.need("tel", "请输入手机号码");
				if (!tel.matches("1\\d{10}")) {
					throw new StubServer.Refused("手机号码格式不正确");
				}
				// a fresh code for each request; the SMS gateway's stand-in is the server's output
				String code = String.format("%04d", server.random.nextInt(10000));
				server.db.getAsJsonObject("smsSent").addProperty(tel, code);
				System.out.println("sms to " + tel + ": " + code);
				return null;
			}
		});
		server.on("system", "getBVersion", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				JsonObject version = server.db.getAsJsonObject("version").deepCopy();
				version.addProperty("url", server.url() + str(version, "url"));
				return version;
			}
		});
		server.on("system", "imgUpload", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				Multipart.Part file = request.parts == null ? null : request.parts.get("file");
				if (file == null || file.bytes.length == 0) {
					throw new StubServer.Refused("请选择图片");
				}
				String path = server.store(file.fileName, file.bytes);
				JsonObject result = new JsonObject();
				result.addProperty("imgUrl", path);
				result.addProperty("minImgUrl", path);
				return result;
			}
		});
		server.on("mine", "setName", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				request.session().addProperty("name", request.need("name", "请输入姓名"));
				return null;
			}
		});
		server.on("mine", "setPwd", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				String old = request.need("oldPwd", "请输入原密码");
				String pwd = request.need("pwd", "请输入新密码");
				if (!old.equals(str(request.session(), "pwd"))) {
					throw new StubServer.Refused("原密码错误");
				}
				request.session().addProperty("pwd", pwd);
				return null;
			}
		});
		server.on("mine", "setTel", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				String tel = request.need("tel", "请输入手机号码");
				String code = request.need("coder", "请输入验证码");
				if (!code.equals(str(server.db.getAsJsonObject("smsSent"), tel))) {
					throw new StubServer.Refused("验证码错误");
				}
				request.session().addProperty("tel", tel);
				server.db.getAsJsonObject("smsSent").remove(tel);
				return null;
			}
		});
		server.on("chat", "send", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				JsonObject message = new JsonObject();
				for (String key : new String[] { "msgId", "from", "to", "text", "time" }) {
					message.addProperty(key, request.need(key));
				}
				String receiver = request.need("to");
				JsonArray kept = server.chat.get(receiver);
				if (kept == null) {
					kept = new JsonArray();
					server.chat.put(receiver, kept);
				}
				kept.add(message);
				return null;
			}
		});
		server.on("chat", "login", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				// one chat session per account: a newer login ends the older one
				String id = UUID.randomUUID().toString().replace("-", "");
				server.chatSessions.put(request.need("user"), id);
				JsonObject result = new JsonObject();
				result.addProperty("session", id);
				return result;
			}
		});
		server.on("chat", "receive", new StubServer.Action() {
			@Override
			public JsonElement run(Req request) {
				if (!request.need("session").equals(server.chatSessions.get(request.need("user")))) {
					throw new StubServer.Refused("帐号已在其他设备登录");
				}
				JsonArray kept = server.chat.remove(request.need("user"));
				return kept == null ? new JsonArray() : kept;
			}
		});
	}

	/**
	 * A new session for account user: {token, info}.
	 */
	static JsonObject session(StubServer server, JsonObject user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		server.tokens.put(token, str(user, "id"));
		JsonObject result = new JsonObject();
		result.addProperty("token", token);
		JsonObject info = StubServer.pick(user, "id", "login", "name", "tel", "type", "hotelId", "hotelName", "pwd", "status", "createTime", "face");
		result.add("info", info);
		return result;
	}

	/**
	 * A person as UserInfo reads one (chat names and faces, certification and VIP tags).
	 */
	static JsonObject userInfo(JsonObject person) {
		JsonObject result = StubServer.pick(person, "id", "login", "name", "tel", "face");
		JsonObject vip = new JsonObject();
		JsonObject auth = new JsonObject();
		vip.addProperty("memberName", person.has("vipName") ? str(person, "vipName") : "");
		vip.addProperty("tel", str(person, "tel"));
		auth.addProperty("status", person.has("authStatus") ? str(person, "authStatus") : "0");
		auth.addProperty("comType", person.has("comType") ? str(person, "comType") : "");
		auth.addProperty("comName", person.has("comName") ? str(person, "comName") : "");
		auth.addProperty("comTel", str(person, "tel"));
		auth.addProperty("comUserName", str(person, "name"));
		auth.add("comFiles", person.has("comFiles") ? person.get("comFiles") : new JsonArray());
		result.add("vip", vip);
		result.add("auth", auth);
		return result;
	}
}
