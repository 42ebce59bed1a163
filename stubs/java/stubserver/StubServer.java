/*
 * Stands in for the app's HTTP server (BargainApplication.SERVER_HOSTS), which can't be had here.
 * A JDK HttpServer on 127.0.0.1 answers the form POSTs "?m=MODULE&a=ACTION" that the http tools
 * send (BaseHttpTool, BusinessHttpTool, HotelHttpTool, MineHttpTool, FileHttpTool) with JSON
 * {"status":1,"msg":"","data":...}, or {"status":0,"msg":...} when it refuses. It also stands in
 * for the chat service (?m=chat&a=login / send / receive, one chat session per account) and for
 * the SMS gateway (getSmsInfo prints "sms to PHONE: CODE"), and serves files by GET (seeded images
 * and the app file of the upgrade, and what imgUpload stored) and each hotel's QR code
 * (showChannelImg: its channel address SERVER?ch=HOTELID, made with zxing).
 * State lives in memory, loaded from a fresh copy of stubs/seed.json (or the file named by the
 * system property stub.seed) at every start. Seed strings "@d+N" (a day, yyyy-MM-dd), "@m+N"
 * (a month, yyyy-MM) and "@t+N[m|h|d]" (a time, yyyy-MM-dd HH:mm:ss) are taken relative to now.
 * Run (port as args[0] or the system property stub.port, default 18321, the app's server_hosts):
 * mvn -q compile exec:java -Dexec.mainClass=stubserver.StubServer -Dstub.port=18321
 * (-Dexec.args would reach the build's own exec step too, so the port goes in stub.port here.)
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {

	/** One action: reads the request, changes or reads db, answers the "data" (or throws Refused). */
	interface Action {
		JsonElement run(Req r);
	}

	/** A refusal: answered as {"status":0,"msg":msg}. */
	static class Refused extends RuntimeException {
		Refused(String msg) {
			super(msg);
		}
	}

	static final Gson GSON = new GsonBuilder().serializeNulls().create();

	/** The server's state (tests read the SMS codes sent from its smsSent). */
	public final JsonObject db;
	/** Served by GET: path (no leading slash) to bytes. */
	final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** Session tokens to user ids. */
	final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	/** Chat messages kept for each receiver's login. */
	final Map<String, JsonArray> chat = new HashMap<String, JsonArray>();
	/** Each account's current chat session (the latest chat login). */
	final Map<String, String> chatSessions = new HashMap<String, String>();
	/** The SMS codes. */
	final java.util.Random random = new java.security.SecureRandom();
	final Map<String, Action> actions = new HashMap<String, Action>();
	/** Actions that answer without a session; every other one needs a known token. */
	final java.util.Set<String> open = new java.util.HashSet<String>(java.util.Arrays.asList(
			"passport.loginByLogin", "passport.register", "passport.getSmsInfo", "system.getBVersion",
			"system.imgUpload", "hotel.getHotelComment", "chat.login", "chat.send", "chat.receive"));
	private HttpServer http;
	private int seq = 100;

	StubServer(JsonObject db) {
		this.db = db;
		for (Map.Entry<String, JsonElement> f : db.getAsJsonObject("files").entrySet()) {
			files.put(f.getKey(), Base64.getDecoder().decode(f.getValue().getAsString()));
		}
		AccountActions.register(this);
		DemandActions.register(this);
		HotelActions.register(this);
		ReportActions.register(this);
	}

	/** Starts a server with a fresh copy of the seed on 127.0.0.1:port (0 = a free port). */
	public static StubServer start(int port) {
		try {
			String seed = System.getProperty("stub.seed", "stubs/seed.json");
			String text = new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8);
			StubServer s = new StubServer(resolve(JsonParser.parseString(text)).getAsJsonObject());
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			s.http.createContext("/", s::handle);
			s.http.setExecutor(Executors.newCachedThreadPool());
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("stub server did not start", e);
		}
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) {
		StubServer s = start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.port", "18321")));
		System.out.println("stub server at " + s.url());
	}

	void on(String module, String action, Action a) {
		actions.put(module + "." + action, a);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
			if ("GET".equals(ex.getRequestMethod()) && (!query.containsKey("a") || "showChannelImg".equals(query.get("a")))) {
				// a file by its path, or the QR code image of hotel ch (?m=tools&a=showChannelImg&ch=ID)
				String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
				byte[] body = files.get(path);
				if (query.containsKey("a")) {
					path = "qrcode.png";
					body = find("hotels", "hotelId", query.get("ch")) == null ? null : qrcode(url() + "?ch=" + query.get("ch"));
				}
				send(ex, body == null ? 404 : 200, contentType(String.valueOf(path)),
						body == null ? "not found".getBytes(StandardCharsets.UTF_8) : body);
				return;
			}
			byte[] raw = readAll(ex.getRequestBody());
			Req r = new Req(this, query);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				r.parts = Multipart.parse(raw, type);
			} else {
				r.p.putAll(parseForm(new String(raw, StandardCharsets.UTF_8)));
			}
			JsonObject out;
			synchronized (this) {
				out = answer(query.get("m") + "." + query.get("a"), r);
			}
			send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	JsonObject answer(String name, Req r) {
		JsonObject out = new JsonObject();
		Action a = actions.get(name);
		try {
			if (a == null) {
				throw new Refused("未知的接口：" + name);
			}
			if (!open.contains(name)) {
				r.session();
			}
			JsonElement data = a.run(r);
			out.addProperty("status", 1);
			out.addProperty("msg", "");
			out.add("data", data);
			for (Map.Entry<String, JsonElement> e : r.extra.entrySet()) out.add(e.getKey(), e.getValue());
		} catch (Refused e) {
			out.addProperty("status", 0);
			out.addProperty("msg", e.getMessage());
		} catch (com.google.gson.JsonParseException | IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
			out = new JsonObject();
			out.addProperty("status", 0);
			out.addProperty("msg", "参数格式不正确");
		}
		return out;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static String contentType(String path) {
		if (path.endsWith(".png")) return "image/png";
		if (path.endsWith(".jpg") || path.endsWith(".jpeg")) return "image/jpeg";
		if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	static Map<String, String> parseForm(String s) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (s == null || s.isEmpty()) return m;
		try {
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
				m.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return m;
	}

	/** A QR code of text, as a PNG. */
	static byte[] qrcode(String text) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < matrix.getWidth(); x++) {
				for (int y = 0; y < matrix.getHeight(); y++) {
					image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			return png.toByteArray();
		} catch (WriterException | IOException e) {
			throw new IllegalStateException("QR code not made", e);
		}
	}

	/** Stores an uploaded file and gives the path it is served under. */
	String store(String fileName, byte[] bytes) {
		String ext = fileName != null && fileName.lastIndexOf('.') > 0 ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
		String path = "uploads/" + UUID.randomUUID().toString().replace("-", "").substring(0, 12) + ext;
		files.put(path, bytes);
		return path;
	}

	/** A new id for a stored record. */
	synchronized String newId() {
		return String.valueOf(++seq);
	}

	// ---- the data ----

	JsonArray list(String name) {
		if (!db.has(name)) db.add(name, new JsonArray());
		return db.getAsJsonArray(name);
	}

	/** The first record of list name whose key equals value, or null. */
	JsonObject find(String name, String key, String value) {
		for (JsonElement e : list(name)) {
			if (value != null && value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
		}
		return null;
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static double num(JsonObject o, String key) {
		String s = str(o, key);
		try {
			return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A copy of o with only the given keys (missing ones as null). */
	static JsonObject pick(JsonObject o, String... keys) {
		JsonObject c = new JsonObject();
		for (String k : keys) c.add(k, o.has(k) ? o.get(k).deepCopy() : null);
		return c;
	}

	static String money(double v) {
		return String.format(java.util.Locale.ROOT, "%.2f", v);
	}

	// ---- dates ----

	static final String DAY = "yyyy-MM-dd", TIME = "yyyy-MM-dd HH:mm:ss";

	static String fmt(String pattern, Calendar c) {
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	static String now() {
		return fmt(TIME, Calendar.getInstance());
	}

	static long parseTime(String s) {
		try {
			return new SimpleDateFormat(s.length() > 10 ? TIME : DAY).parse(s).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	static JsonElement resolve(JsonElement e) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(resolve(en.getValue()));
		} else if (e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			for (int i = 0; i < a.size(); i++) a.set(i, resolve(a.get(i)));
		} else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
			String s = e.getAsString();
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("@([dmt])([+-]\\d+)([mhd]?)").matcher(s);
			if (m.matches()) {
				Calendar c = Calendar.getInstance();
				int n = Integer.parseInt(m.group(2).replace("+", ""));
				if (m.group(1).equals("d")) {
					c.add(Calendar.DATE, n);
					return new JsonPrimitive(fmt(DAY, c));
				} else if (m.group(1).equals("m")) {
					c.set(Calendar.DATE, 1);
					c.add(Calendar.MONTH, n);
					return new JsonPrimitive(fmt("yyyy-MM", c));
				}
				c.add("h".equals(m.group(3)) ? Calendar.HOUR : "d".equals(m.group(3)) ? Calendar.DATE : Calendar.MINUTE, n);
				return new JsonPrimitive(fmt(TIME, c));
			}
		}
		return e;
	}
}
