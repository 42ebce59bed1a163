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
import com.sun.net.httpserver.HttpHandler;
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

/**
 * The server replacement itself. It keeps the state, registers the actions of AccountActions,
 * DemandActions, HotelActions and ReportActions by module and action name, and answers each
 * request with the envelope the http tools parse.
 */
public class StubServer {

	/**
	 * One action: reads the request, changes or reads db, answers the "data" (or throws Refused).
	 */
	interface Action {
		JsonElement run(Req request);
	}

	/**
	 * A refusal: answered as {"status":0,"msg":msg}.
	 */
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
		for (Map.Entry<String, JsonElement> file : db.getAsJsonObject("files").entrySet()) {
			files.put(file.getKey(), Base64.getDecoder().decode(file.getValue().getAsString()));
		}
		AccountActions.register(this);
		DemandActions.register(this);
		HotelActions.register(this);
		ReportActions.register(this);
	}

	/**
	 * Starts a server with a fresh copy of the seed on 127.0.0.1:port (0 = a free port).
	 */
	public static StubServer start(int port) {
		try {
			String seed = System.getProperty("stub.seed", "stubs/seed.json");
			String text = new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8);
			final StubServer server = new StubServer(resolve(JsonParser.parseString(text)).getAsJsonObject());
			server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.http.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					server.handle(exchange);
				}
			});
			server.http.setExecutor(Executors.newCachedThreadPool());
			server.http.start();
			return server;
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
		StubServer server = start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.port", "18321")));
		System.out.println("stub server at " + server.url());
	}

	/**
	 * Makes answer the action that "?m=module&a=action" runs.
	 */
	void on(String module, String action, Action answer) {
		actions.put(module + "." + action, answer);
	}

	/**
	 * Answers one exchange: a file or a QR code by GET, otherwise the action the query names, run
	 * on the form or multipart fields of the body while no other action runs.
	 */
	private void handle(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
			if ("GET".equals(exchange.getRequestMethod()) && (!query.containsKey("a") || "showChannelImg".equals(query.get("a")))) {
				// a file by its path, or the QR code image of hotel ch (?m=tools&a=showChannelImg&ch=ID)
				String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
				byte[] body = files.get(path);
				if (query.containsKey("a")) {
					path = "qrcode.png";
					body = find("hotels", "hotelId", query.get("ch")) == null ? null : qrcode(url() + "?ch=" + query.get("ch"));
				}
				send(exchange, body == null ? 404 : 200, contentType(path),
						body == null ? "not found".getBytes(StandardCharsets.UTF_8) : body);
				return;
			}
			byte[] raw = readAll(exchange.getRequestBody());
			Req request = new Req(this, query);
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				request.parts = Multipart.parse(raw, type);
			} else {
				request.fields.putAll(parseForm(new String(raw, StandardCharsets.UTF_8)));
			}
			JsonObject out;
			synchronized (this) {
				out = answer(query.get("m") + "." + query.get("a"), request);
			}
			send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * The envelope for action name: status 1 with its data (and the request's extra fields),
	 * status 0 with the refusal's message, or status 0 when a field could not be read.
	 */
	JsonObject answer(String name, Req request) {
		JsonObject out = new JsonObject();
		Action action = actions.get(name);
		try {
			if (action == null) {
				throw new Refused("未知的接口：" + name);
			}
			if (!open.contains(name)) {
				request.session();
			}
			JsonElement data = action.run(request);
			out.addProperty("status", 1);
			out.addProperty("msg", "");
			out.add("data", data);
			for (Map.Entry<String, JsonElement> field : request.extra.entrySet()) {
				out.add(field.getKey(), field.getValue());
			}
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

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream stream = exchange.getResponseBody();
		stream.write(body);
		stream.close();
	}

	/**
	 * The content type of a served file, by its extension.
	 */
	private static String contentType(String path) {
		if (path.endsWith(".png")) {
			return "image/png";
		}
		if (path.endsWith(".jpg") || path.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (path.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return "application/octet-stream";
	}

	/**
	 * Everything left in the stream, as bytes.
	 */
	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int read; (read = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, read);
		}
		return bytes.toByteArray();
	}

	/**
	 * The fields of a form or query string ("a=1&b=2"), URL-decoded, in their order.
	 */
	static Map<String, String> parseForm(String form) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (form == null || form.isEmpty()) {
			return fields;
		}
		try {
			for (String pair : form.split("&")) {
				int equals = pair.indexOf('=');
				String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
				fields.put(name, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return fields;
	}

	/**
	 * A QR code of text, as a PNG.
	 */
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

	/**
	 * Stores an uploaded file and gives the path it is served under.
	 */
	String store(String fileName, byte[] bytes) {
		String ext = fileName != null && fileName.lastIndexOf('.') > 0 ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
		String path = "uploads/" + UUID.randomUUID().toString().replace("-", "").substring(0, 12) + ext;
		files.put(path, bytes);
		return path;
	}

	/**
	 * A new id for a stored record.
	 */
	synchronized String newId() {
		return String.valueOf(++seq);
	}

	// ---- the data ----

	/**
	 * The list name of db, made empty when db has none yet.
	 */
	JsonArray list(String name) {
		if (!db.has(name)) {
			db.add(name, new JsonArray());
		}
		return db.getAsJsonArray(name);
	}

	/**
	 * The first record of list name whose key equals value, or null.
	 */
	JsonObject find(String name, String key, String value) {
		for (JsonElement record : list(name)) {
			if (value != null && value.equals(str(record.getAsJsonObject(), key))) {
				return record.getAsJsonObject();
			}
		}
		return null;
	}

	/**
	 * The value of key in record as a string (an object or array as its JSON), or null when the
	 * record or the value is missing.
	 */
	static String str(JsonObject record, String key) {
		JsonElement value = record == null ? null : record.get(key);
		return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
	}

	/**
	 * The value of key in record as a number, 0 when it is missing, empty or no number.
	 */
	static double num(JsonObject record, String key) {
		String value = str(record, key);
		try {
			return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * A copy of record with only the given keys (missing ones as null).
	 */
	static JsonObject pick(JsonObject record, String... keys) {
		JsonObject copy = new JsonObject();
		for (String key : keys) {
			copy.add(key, record.has(key) ? record.get(key).deepCopy() : null);
		}
		return copy;
	}

	static String money(double amount) {
		return String.format(java.util.Locale.ROOT, "%.2f", amount);
	}

	// ---- dates ----

	static final String DAY = "yyyy-MM-dd";
	static final String TIME = "yyyy-MM-dd HH:mm:ss";

	static String fmt(String pattern, Calendar calendar) {
		return new SimpleDateFormat(pattern).format(calendar.getTime());
	}

	static String now() {
		return fmt(TIME, Calendar.getInstance());
	}

	/**
	 * A day (yyyy-MM-dd) or a time (yyyy-MM-dd HH:mm:ss) in milliseconds, 0 when it can't be read.
	 */
	static long parseTime(String text) {
		try {
			return new SimpleDateFormat(text.length() > 10 ? TIME : DAY).parse(text).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The seed with its "@d+N", "@m+N" and "@t+N[m|h|d]" strings, at any depth, replaced by the
	 * day, month or time they stand for, taken from now.
	 */
	static JsonElement resolve(JsonElement element) {
		if (element.isJsonObject()) {
			for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
				entry.setValue(resolve(entry.getValue()));
			}
		} else if (element.isJsonArray()) {
			JsonArray array = element.getAsJsonArray();
			for (int i = 0; i < array.size(); i++) {
				array.set(i, resolve(array.get(i)));
			}
		} else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
			String text = element.getAsString();
			java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("@([dmt])([+-]\\d+)([mhd]?)").matcher(text);
			if (matcher.matches()) {
				Calendar calendar = Calendar.getInstance();
				int amount = Integer.parseInt(matcher.group(2).replace("+", ""));
				if (matcher.group(1).equals("d")) {
					calendar.add(Calendar.DATE, amount);
					return new JsonPrimitive(fmt(DAY, calendar));
				} else if (matcher.group(1).equals("m")) {
					calendar.set(Calendar.DATE, 1);
					calendar.add(Calendar.MONTH, amount);
					return new JsonPrimitive(fmt("yyyy-MM", calendar));
				}
				calendar.add("h".equals(matcher.group(3)) ? Calendar.HOUR : "d".equals(matcher.group(3)) ? Calendar.DATE : Calendar.MINUTE, amount);
				return new JsonPrimitive(fmt(TIME, calendar));
			}
		}
		return element;
	}
}
