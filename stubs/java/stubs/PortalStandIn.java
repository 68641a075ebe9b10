/*
 * Stand-in for the game portal's servers (login, invitations, billing, game pay, push, app
 * version, and the Facebook Graph): plain HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 (the
 * certificate MemberStandIn uses) for every portal host in stubs/hosts, dispatching on Host and
 * path; account login and the app version service answer over HTTPS only. Its state is kept in
 * memory, seeded from stubs/portal.json; each answer is computed from the request and that state.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class PortalStandIn {
	public static final int PORT = 80;
	public static final int TLS_PORT = 443;

	private static PortalStandIn running;

	private final HttpServer server;
	private final HttpsServer secureServer;
	private final JSONObject seed;
	/** session id of each logged-in account */
	private final Map<String, String> sessions = new HashMap<>();
	/** push messages whose opening was recorded */
	public final java.util.List<String> openedPushes = new java.util.concurrent.CopyOnWriteArrayList<>();
	/** when not 0, every request is answered with this HTTP status, as during maintenance */
	public volatile int maintenanceStatus;
	/** invitation record of each account and app: invited names, claimed rewards ("1" like, "2".."4" gifts), like */
	private final Map<String, JSONObject> invitations = new HashMap<>();
	/** billing orders by id: app, item, account, and whether a verified receipt paid them */
	private final Map<String, JSONObject> orders = new HashMap<>();
	/** game-pay orders by id: product, pay way, and whether a pay way's stand-in was set to pay them */
	private final Map<String, JSONObject> gamePayOrders = new HashMap<>();
	/** when set, the web pay page pays the order it is shown for */
	public volatile boolean webPayPaid;
	/** every request served, as "host path?query body", oldest first */
	public final java.util.List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();

	private PortalStandIn() throws Exception {
		seed = seed("portal.json");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		secureServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", TLS_PORT), 0);
		secureServer.setHttpsConfigurator(new HttpsConfigurator(MemberStandIn.tls()));
		for (HttpServer each : new HttpServer[] { server, secureServer }) {
			each.createContext("/", exchange -> {
				try {
					handle(exchange);
				} catch (Exception e) {
					e.printStackTrace();
					reply(exchange, 500, "{\"error\":{\"message\":\"" + e.getClass().getSimpleName() + "\"}}");
				}
			});
			each.start();
		}
	}

	/** A stand-in's seed data: a JSON file in stubs/ (or -Dstubs.dir). */
	static JSONObject seed(String file) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("stubs.dir", "stubs"), file)),
				StandardCharsets.UTF_8));
	}

	/** Starts the stand-in with its seed state (a fresh one after stop). */
	public static synchronized PortalStandIn start() throws Exception {
		if (running == null) {
			running = new PortalStandIn();
		}
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.server.stop(0);
			running.secureServer.stop(0);
			running = null;
		}
	}

	/** Sets an account's credits, as a purchase elsewhere would. */
	public synchronized void setCredits(String account, int credits) throws Exception {
		account(account).put("credits", credits);
	}

	private void handle(HttpExchange exchange) throws Exception {
		String host = exchange.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceFirst(":\\d+$", "");
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String body = read(exchange.getRequestBody());
		Map<String, String> params = new HashMap<>();
		parse(query, params);
		parse(body, params);
		requests.add(host + " " + path + (query == null ? "" : "?" + query) + " " + body);
		if (maintenanceStatus != 0) {
			reply(exchange, maintenanceStatus, "{\"error\":{\"message\":\"maintenance\"}}");
			return;
		}
		if (!(exchange instanceof HttpsExchange)
				&& (host.equals("pay.service.example") || path.equals("/loginApi/accountLogin.php"))) {
			reply(exchange, 403, "{\"error\":{\"message\":\"HTTPS only\"}}");
			return;
		}
		if (path.startsWith("/pic/")) {
			reply(exchange, 200, "image/png", picture(path));
			return;
		}
		if (host.equals("pay.service.example") && path.startsWith("/apk/")) {
			reply(exchange, 200, "application/vnd.android.package-archive",
					("APK placeholder " + path.substring(5)).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String answer;
		synchronized (this) {
			answer = answer(host, path, params);
		}
		if (answer == null) {
			reply(exchange, 404, "{\"error\":{\"message\":\"no such path: " + host + path + "\"}}");
		} else {
			reply(exchange, 200, answer.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
					answer.getBytes(StandardCharsets.UTF_8));
		}
	}

	private String answer(String host, String path, Map<String, String> params) throws Exception {
		if (host.equals("www.login-portal.example") && path.equals("/loginApi/accountLogin.php")) {
			return account(params);
		}
		if (host.equals("pay.service.example") && path.startsWith("/application/version/")) {
			String[] parts = path.split("/");
			JSONObject app = seed.getJSONObject("appVersions").optJSONObject(parts[3]);
			if (app == null || Integer.parseInt(parts[4]) >= app.getInt("versionCode")) {
				return new JSONObject().put("Error", new JSONObject().put("code", 1).put("message", "latest")).toString();
			}
			return new JSONObject().put("Error", new JSONObject().put("code", 0)).put("message", app.getString("message"))
					.put("apkUrl", app.getString("apkUrl")).toString();
		}
		if (host.equals("pay.billing-portal.example")) {
			return billing(path, params);
		}
		if (host.equals("www.login-portal.example") && path.equals("/loginApi/GameInvite.php")) {
			return invite(params);
		}
		if (host.equals("graph.facebook.com")) {
			return graph(path, params);
		}
		if (host.equals("push.example") && path.equals("/loginApi/login.php") && "10".equals(params.get("type"))) {
			openedPushes.add(params.get("gcm_id"));
			return ok().put("gcm_id", params.get("gcm_id")).toString();
		}
		return null;
	}

	private String account(Map<String, String> params) throws Exception {
		switch (params.getOrDefault("type", "")) {
		case "1": {
			String name = params.getOrDefault("account", "");
			if (name.isEmpty()) {
				return refuse(3, "Please enter your account.");
			}
			JSONObject account = account(name);
			if (account == null) {
				return refuse(2, "Unknown account.");
			}
			if (!account.optString("password").equals(decode(params.get("password")))) {
				return refuse(1, "Wrong password.");
			}
			String session = UUID.randomUUID().toString();
			sessions.put(name, session);
			return ok().put("session_id", session).put("user", user(account)).toString();
		}
		case "6": {
			String name = decode(params.get("account"));
			JSONObject account = account(name);
			if (account == null || !params.getOrDefault("session_id", "").equals(sessions.get(name))) {
				return refuse(4, "Please log in again.");
			}
			return ok().put("user", user(account)).toString();
		}
		case "18": {
			JSONArray ad = seed.getJSONObject("ads").optJSONArray(params.getOrDefault("app_id", ""));
			return ad == null ? refuse(5, "No announcement.") : ok().put("ad", ad).toString();
		}
		default:
			return refuse(9, "Unknown request.");
		}
	}

	private String billing(String path, Map<String, String> params) throws Exception {
		JSONObject app = seed.getJSONObject("billing").optJSONObject(params.getOrDefault("app_id", ""));
		switch (path) {
		case "/iab/getIABSetting/":
			return app == null ? refuse(11, "No billing for this app.")
					: ok().put("public_key", StoreStandIn.publicKey()).toString();
		case "/igb/getGoogleOrder/": {
			String item = params.getOrDefault("purchase_id", "");
			if (app == null || !app.getJSONArray("items").toString().contains("\"" + item + "\"")) {
				return refuse(12, "Unknown item.");
			}
			String orderId = "ORD" + (1000 + orders.size());
			orders.put(orderId, new JSONObject().put("item", item).put("account", params.get("account"))
					.put("paid", false));
			return ok().put("order_id", orderId).toString();
		}
		case "/receipt/GoogleCheckout2/": {
			String orderId = params.getOrDefault("order_id", "");
			JSONObject order = orders.get(orderId);
			String data = params.getOrDefault("purchase_data", "");
			java.security.Signature check = java.security.Signature.getInstance("SHA1withRSA");
			check.initVerify(java.security.KeyFactory.getInstance("RSA").generatePublic(
					new java.security.spec.X509EncodedKeySpec(Base64.getDecoder().decode(StoreStandIn.publicKey()))));
			check.update(data.getBytes(StandardCharsets.UTF_8));
			boolean signed;
			try {
				signed = check.verify(Base64.getMimeDecoder().decode(params.getOrDefault("signature", "")));
			} catch (Exception e) {
				signed = false;
			}
			String refusal = order == null ? "Unknown order."
					: order.getBoolean("paid") ? "Order already paid."
					: !signed ? "Receipt signature does not match."
					: !orderId.equals(new JSONObject(data).optString("developerPayload")) ? "Receipt is for another order."
					: !order.getString("item").equals(new JSONObject(data).optString("productId")) ? "Receipt is for another item."
					: null;
			if (refusal != null) {
				return ok().put("status", -1).put("orderId", orderId).put("txErrMessage", refusal).put("amount", 0).toString();
			}
			order.put("paid", true);
			return ok().put("status", 1).put("orderId", orderId).put("txErrMessage", "").put("amount", 0).toString();
		}
		default:
			return gamePay(path, params);
		}
	}

	private String invite(Map<String, String> params) throws Exception {
		JSONObject activity = seed.getJSONObject("invites").optJSONObject(params.getOrDefault("app_id", ""));
		if (activity == null) {
			return refuse(21, "No invitation activity for this game.");
		}
		String account = params.getOrDefault("account", "");
		JSONObject record = invitations.get(account + "|" + params.get("app_id"));
		if (record == null) {
			JSONArray invited = activity.getJSONObject("invited").optJSONArray(account);
			record = new JSONObject().put("names", new JSONArray(invited == null ? "[]" : invited.toString()))
					.put("claimed", new JSONArray()).put("like", false);
			invitations.put(account + "|" + params.get("app_id"), record);
		}
		JSONArray names = record.getJSONArray("names");
		String claimed = record.getJSONArray("claimed").toString();
		JSONArray conditions = activity.getJSONArray("conditions");
		switch (params.getOrDefault("type", "")) {
		case "1": {
			JSONArray sent = new JSONObject(params.getOrDefault("names", "{}")).optJSONArray("list");
			for (int i = 0; sent != null && i < sent.length(); i++) {
				if (!names.toString().contains("\"" + sent.getString(i) + "\"")) {
					names.put(sent.getString(i));
				}
			}
			return ok().put("invite_count", names.length()).toString();
		}
		case "2":
			JSONArray info = activity.getJSONArray("info");
			return ok().put("act_id", activity.getString("act_id")).put("fansID", activity.getString("fansID"))
					.put("invite_count", names.length()).put("invite_names", names)
					.put("isGetFirstReward", claimed.contains("\"2\"")).put("isGetSecondReward", claimed.contains("\"3\""))
					.put("isGetThirdReward", claimed.contains("\"4\"")).put("first_condition", conditions.getInt(0))
					.put("second_condition", conditions.getInt(1)).put("third_condition", conditions.getInt(2))
					.put("first_info", info.getString(0)).put("second_info", info.getString(1))
					.put("third_info", info.getString(2)).put("isLike", record.getBoolean("like"))
					.put("isGetLikeReward", claimed.contains("\"1\"")).put("like_info", activity.getString("like_info"))
					.toString();
		case "3": {
			String reward = params.getOrDefault("reward_no", "");
			if (claimed.contains("\"" + reward + "\"")) {
				return refuse(23, "This reward was already taken.");
			}
			boolean met = reward.equals("1") ? record.getBoolean("like")
					: reward.matches("[234]") && names.length() >= conditions.getInt(Integer.parseInt(reward) - 2);
			if (!met) {
				return refuse(22, "The reward's condition is not met yet.");
			}
			record.getJSONArray("claimed").put(reward);
			return ok().toString();
		}
		case "4":
			record.put("like", true);
			return ok().toString();
		default:
			return refuse(9, "Unknown request.");
		}
	}

	/** The Facebook Graph: any token the Facebook stand-in gave ("fb-...") is the seeded user. */
	private String graph(String path, Map<String, String> params) throws Exception {
		// Any access_token starting with fb- is accepted, and every such token stands for the one
		// seeded user; the Graph API checks each token and answers for that token's own user.
		if (!params.getOrDefault("access_token", "").startsWith("fb-")) {
			// The Graph API sends this code-190 error with HTTP status 400; here handle replies
			// 200 to every non-null answer, so callers see the error only in the body.
			return new JSONObject().put("error", new JSONObject().put("message", "Invalid OAuth access token.")
					.put("code", 190)).toString();
		}
		JSONObject graph = seed.getJSONObject("graph");
		switch (path) {
		case "/me":
			// Returns the seeded object whole, whatever fields parameter is sent; the Graph API
			// returns only the fields asked for, or its defaults.
			return graph.getJSONObject("me").toString();
		case "/me/invitable_friends":
			// Both friend lists come whole in one answer with no paging object and never change;
			// the Graph API pages such lists.
			return new JSONObject().put("data", graph.getJSONArray("invitable_friends")).toString();
		case "/me/friends":
			return new JSONObject().put("data", graph.getJSONArray("friends")).toString();
		default:
			return null;
		}
	}

	private static final String GAME_PAY = "http://pay.billing-portal.example/igb/";

	private String gamePay(String path, Map<String, String> params) throws Exception {
		JSONObject setting = seed.getJSONObject("gamePay");
		switch (path) {
		case "/igb/third_party_item": {
			JSONObject product = setting.getJSONObject("products").optJSONObject(params.getOrDefault("product_id", ""));
			if (product == null) {
				return refuse(31, "Unknown product.");
			}
			return ok().put("order_url", GAME_PAY + "third_party_order").put("webview_url", GAME_PAY + "webpay")
					.put("verify_url", GAME_PAY + "third_party_verify").put("content_id", product.getString("content_id"))
					.put("pay_ways", setting.getJSONArray("payWays")).toString();
		}
		case "/igb/third_party_order": {
			if (!setting.getJSONObject("products").has(params.getOrDefault("product_id", ""))) {
				return refuse(31, "Unknown product.");
			}
			String orderId = "GP" + (5000 + gamePayOrders.size());
			gamePayOrders.put(orderId, new JSONObject().put("product", params.get("product_id"))
					.put("pay_way", params.get("pay_way")).put("paid", false));
			return ok().put("order_id", orderId).toString();
		}
		case "/igb/webpay": {
			String orderId = params.getOrDefault("order_id", "");
			boolean paid = webPayPaid && gamePayOrders.containsKey(orderId);
			if (paid) {
				gamePayOrders.get(orderId).put("paid", true);
			}
			return "<html><body onload=\"GamePay.result('" + (paid ? "1" : "0") + "','" + orderId + "')\">"
					+ (paid ? "Paid" : "Not paid") + "</body></html>";
		}
		case "/igb/third_party_verify": {
			JSONObject order = gamePayOrders.get(params.getOrDefault("order_id", ""));
			return ok().put("paid", order != null && order.getBoolean("paid")).toString();
		}
		default:
			return null;
		}
	}

	/** A pay way's stand-in (game cash, the Friday app) tells the portal it paid the order. */
	public static synchronized void markPaid(String orderId) throws Exception {
		if (running != null) {
			synchronized (running) {
				JSONObject order = running.gamePayOrders.get(orderId);
				if (order != null) {
					order.put("paid", true);
				}
			}
		}
	}

	/** Whether a verified receipt paid the order. */
	public synchronized boolean isPaid(String orderId) throws Exception {
		return orders.containsKey(orderId) && orders.get(orderId).getBoolean("paid");
	}

	private JSONObject account(String name) throws Exception {
		JSONArray accounts = seed.getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			if (accounts.getJSONObject(i).getString("account").equals(name)) {
				return accounts.getJSONObject(i);
			}
		}
		return null;
	}

	/** The user object as the SDK stores it: every field Base64. */
	private static JSONObject user(JSONObject account) throws Exception {
		return new JSONObject().put("id", encode(account.get("id"))).put("account", encode(account.get("account")))
				.put("credits", encode(account.get("credits"))).put("isFBaccount", encode(account.get("isFB")))
				.put("isGPlusAccount", encode(account.get("isGPlus")));
	}

	/** A placeholder picture: a 32x32 PNG of one colour made from its path. */
	static byte[] picture(String path) throws IOException {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(32, 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
		int colour = path.hashCode() & 0xFFFFFF;
		for (int x = 0; x < 32; x++) {
			for (int y = 0; y < 32; y++) {
				image.setRGB(x, y, colour);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	static JSONObject ok() throws Exception {
		return new JSONObject().put("result_code", 0).put("result_msg", "OK");
	}

	static String refuse(int code, String message) throws Exception {
		return new JSONObject().put("result_code", code).put("result_msg", message).toString();
	}

	static String encode(Object value) {
		return Base64.getEncoder().encodeToString(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
	}

	static String decode(String value) {
		try {
			return value == null ? "" : new String(Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	static void parse(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	static void reply(HttpExchange exchange, int status, String body) throws IOException {
		reply(exchange, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
