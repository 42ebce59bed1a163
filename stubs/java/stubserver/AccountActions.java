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

class AccountActions {

	static void register(final StubServer s) {
		s.on("passport", "loginByLogin", r -> {
			String login = r.need("login", "请输入用户名"), pwd = r.need("pwd", "请输入密码");
			JsonObject u = s.find("users", "login", login);
			if (u == null || !pwd.equals(str(u, "pwd"))) throw new StubServer.Refused("用户名或密码错误");
			if ("0".equals(str(u, "status"))) throw new StubServer.Refused("该账号已停用");
			return session(s, u);
		});
		s.on("passport", "register", r -> {
			String tel = r.need("tel", "请输入手机号码"), login = r.need("login", "请输入用户名"), pwd = r.need("pwd", "请输入密码");
			if (!tel.matches("1\\d{10}")) throw new StubServer.Refused("手机号码格式不正确");
			if (s.find("users", "login", login) != null) throw new StubServer.Refused("该用户名已被注册");
			JsonObject u = new JsonObject();
			u.addProperty("id", s.newId());
			u.addProperty("login", login);
			u.addProperty("pwd", pwd);
			u.addProperty("name", login);
			u.addProperty("tel", tel);
			u.addProperty("type", "hoteluser");
			u.addProperty("face", "");
			u.addProperty("hotelId", "");
			u.addProperty("hotelName", "");
			u.addProperty("status", "1");
			u.addProperty("createTime", StubServer.now());
			s.list("users").add(u);
			return session(s, u);
		});
		s.on("passport", "searchHotel", r -> {
			String key = r.need("key", "请输入酒店名称");
			JsonArray out = new JsonArray();
			for (JsonElement e : s.list("hotels")) {
				if (str(e.getAsJsonObject(), "hotelName").contains(key)) out.add(StubServer.pick(e.getAsJsonObject(), "hotelId", "hotelName"));
			}
			return out;
		});
		s.on("passport", "bindHotel", r -> {
			JsonObject h = s.find("hotels", "hotelId", r.need("hotelId", "请选择酒店"));
			if (h == null) throw new StubServer.Refused("酒店不存在");
			JsonObject u = r.session();
			if (str(u, "hotelId") != null && !str(u, "hotelId").isEmpty()) throw new StubServer.Refused("该账号已绑定酒店");
			u.addProperty("hotelId", str(h, "hotelId"));
			u.addProperty("hotelName", str(h, "hotelName"));
			return null;
		});
		s.on("passport", "loginOut", r -> {
			s.tokens.remove(r.get("token"));
			return null;
		});
		s.on("passport", "getUserByLogins", r -> {
			JsonArray out = new JsonArray();
			for (JsonElement l : JsonParser.parseString(r.need("login")).getAsJsonArray()) {
				JsonObject c = s.find("customers", "login", l.getAsString());
				if (c == null) c = s.find("users", "login", l.getAsString());
				if (c != null) out.add(userInfo(c));
			}
			return out;
		});
		s.on("passport", "getSmsInfo", r -> {
			String tel = r.need("tel", "请输入手机号码");
			if (!tel.matches("1\\d{10}")) throw new StubServer.Refused("手机号码格式不正确");
			s.db.getAsJsonObject("smsSent").addProperty(tel, str(s.db, "smsCode"));
			return null;
		});
		s.on("system", "getBVersion", r -> {
			JsonObject v = s.db.getAsJsonObject("version").deepCopy();
			v.addProperty("url", s.url() + str(v, "url"));
			return v;
		});
		s.on("system", "imgUpload", r -> {
			Multipart.Part f = r.parts == null ? null : r.parts.get("file");
			if (f == null || f.bytes.length == 0) throw new StubServer.Refused("请选择图片");
			String path = s.store(f.fileName, f.bytes);
			JsonObject o = new JsonObject();
			o.addProperty("imgUrl", path);
			o.addProperty("minImgUrl", path);
			return o;
		});
		s.on("mine", "setName", r -> {
			r.session().addProperty("name", r.need("name", "请输入姓名"));
			return null;
		});
		s.on("mine", "setPwd", r -> {
			String old = r.need("oldPwd", "请输入原密码"), pwd = r.need("pwd", "请输入新密码");
			if (!old.equals(str(r.session(), "pwd"))) throw new StubServer.Refused("原密码错误");
			r.session().addProperty("pwd", pwd);
			return null;
		});
		s.on("mine", "setTel", r -> {
			String tel = r.need("tel", "请输入手机号码"), code = r.need("coder", "请输入验证码");
			if (!code.equals(str(s.db.getAsJsonObject("smsSent"), tel))) throw new StubServer.Refused("验证码错误");
			r.session().addProperty("tel", tel);
			s.db.getAsJsonObject("smsSent").remove(tel);
			return null;
		});
		s.on("chat", "send", r -> {
			JsonObject m = new JsonObject();
			for (String k : new String[] { "msgId", "from", "to", "text", "time" }) m.addProperty(k, r.need(k));
			s.chat.computeIfAbsent(r.need("to"), k -> new JsonArray()).add(m);
			return null;
		});
		s.on("chat", "receive", r -> {
			JsonArray kept = s.chat.remove(r.need("user"));
			return kept == null ? new JsonArray() : kept;
		});
	}

	/** A new session for account u: {token, info}. */
	static JsonObject session(StubServer s, JsonObject u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		s.tokens.put(token, str(u, "id"));
		JsonObject o = new JsonObject();
		o.addProperty("token", token);
		JsonObject info = StubServer.pick(u, "id", "login", "name", "tel", "type", "hotelId", "hotelName", "pwd", "status", "createTime", "face");
		o.add("info", info);
		return o;
	}

	/** A person as UserInfo reads one (chat names and faces, certification and VIP tags). */
	static JsonObject userInfo(JsonObject c) {
		JsonObject o = StubServer.pick(c, "id", "login", "name", "tel", "face");
		JsonObject vip = new JsonObject(), auth = new JsonObject();
		vip.addProperty("memberName", c.has("vipName") ? str(c, "vipName") : "");
		vip.addProperty("tel", str(c, "tel"));
		auth.addProperty("status", c.has("authStatus") ? str(c, "authStatus") : "0");
		auth.addProperty("comType", c.has("comType") ? str(c, "comType") : "");
		auth.addProperty("comName", c.has("comName") ? str(c, "comName") : "");
		auth.addProperty("comTel", str(c, "tel"));
		auth.addProperty("comUserName", str(c, "name"));
		auth.add("comFiles", c.has("comFiles") ? c.get("comFiles") : new JsonArray());
		o.add("vip", vip);
		o.add("auth", auth);
		return o;
	}
}
