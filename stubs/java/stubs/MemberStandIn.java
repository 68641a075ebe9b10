/*
 * Stand-in for the member sign-in service (and, under /cash, the game-cash service) that
 * com.solnonia.login.Request calls: HTTPS on 127.0.0.1:8443 with the certificate keytool makes at
 * build time (-Dstubs.keystore). Members are kept in memory, seeded from stubs/member.json: a
 * telecom SSO token is the bound telecom member; a Facebook identity is new until its phone is
 * verified by the SMS code this stand-in makes. Answers carry returnCode/returnDesc.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberStandIn {
	public static final int PORT = 8443;
	public static final String OK = "0000";
	public static final String LOGIN_USER_NOT_LEGAL = "2001";
	public static final String SMS_CODE_ERROR = "2002";
	public static final String PARAMETER_ERROR = "1001";
	/** The number the verification SMS comes from. */
	public static final String SMS_SENDER = "0900123456";

	private static MemberStandIn running;

	private final HttpsServer server;
	private final JSONObject telecomMember;
	/** Facebook identity id -> member */
	private final Map<String, JSONObject> facebookMembers = new HashMap<>();
	/** identity id + phone -> SMS code */
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Set<String> authCodes = new HashSet<>();
	private final Random random = new Random();
	private int nextUserId = 2001;
	private String nextRawAnswer;
	private String cashAnswer = "CANCEL";
	private int nextTransNo = 1;
	/** The last SMS sent, "phone|text". */
	public volatile String lastSms;
	/** Every path asked, oldest first. */
	public final java.util.List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();

	private MemberStandIn() throws Exception {
		JSONObject seed = PortalStandIn.seed("member.json");
		telecomMember = seed.getJSONObject("telecomMember");
		JSONArray members = seed.getJSONArray("facebookMembers");
		for (int i = 0; i < members.length(); i++) {
			facebookMembers.put(members.getJSONObject(i).getString("identityId"), members.getJSONObject(i));
		}
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls()));
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				PortalStandIn.reply(exchange, 500, "{\"returnCode\":\"9999\",\"returnDesc\":\"" + e.getClass().getSimpleName() + "\"}");
			}
		});
		server.start();
	}

	/** The stand-ins' TLS context: the certificate keytool makes at build time (-Dstubs.keystore). */
	static SSLContext tls() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/tls.p12"))) {
			keyStore.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, "changeit".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);
		return tls;
	}

	public static synchronized MemberStandIn start() throws Exception {
		if (running == null) {
			running = new MemberStandIn();
		}
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.server.stop(0);
			running = null;
		}
	}

	/** The service answers the next request with this raw text, as a broken server would. */
	public synchronized void answerNextWith(String raw) {
		nextRawAnswer = raw;
	}

	/**
	 * The game-cash service answers "CANCEL" (unpaid); only a test's own call sets it to answer
	 * "PAY_SUCCESS" (it pays the order) or "UNKNOWN" (the payment is still pending).
	 */
	public synchronized void setCashAnswer(String payStatus) {
		cashAnswer = payStatus;
	}

	/** Every auth code given so far stops being valid, as when they expire on the server. */
	public synchronized void expireAuthCodes() {
		authCodes.clear();
	}

	/** The code in the last SMS sent. */
	public String lastSmsCode() {
		return lastSms.substring(lastSms.length() - 4);
	}

	private void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		String body = PortalStandIn.read(exchange.getRequestBody());
		JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
		requests.add(path);
		String answer;
		synchronized (this) {
			if (nextRawAnswer != null) {
				answer = nextRawAnswer;
				nextRawAnswer = null;
			} else {
				JSONObject json = answer(path, request);
				answer = json == null ? null : json.toString();
			}
		}
		if (answer == null) {
			PortalStandIn.reply(exchange, 404, "{\"returnCode\":\"" + PARAMETER_ERROR + "\",\"returnDesc\":\"no such path\"}");
		} else {
			PortalStandIn.reply(exchange, 200, answer);
		}
	}

	private JSONObject answer(String path, JSONObject request) throws Exception {
		String token = request.optString("token");
		String identityId = request.optString("identityId");
		switch (path) {
		case "/auth/isNetIn":
			return ok().put("isTWM", "Y");
		case "/auth/startLogin":
			if ("TWM".equals(request.optString("identityType"))) {
				return token.startsWith("twm-") ? bound(telecomMember, token)
						: refuse(PARAMETER_ERROR, "無效的 SSO token");
			}
			if (token.isEmpty()) {
				return refuse(PARAMETER_ERROR, "缺少 token");
			}
			JSONObject member = facebookMembers.get(token);
			if (member == null) {
				return ok().put("userStatus", "1").put("userId", JSONObject.NULL).put("userName", "")
						.put("identityId", token);
			}
			switch (member.getString("status")) {
			case "illegal":
				return refuse(LOGIN_USER_NOT_LEGAL, "會員不合法");
			case "disabled":
				return ok().put("userStatus", "0").put("userId", member.getString("userId"))
						.put("userName", member.getString("userName")).put("identityId", token);
			default:
				return bound(member, token);
			}
		case "/auth/entryPhone": {
			String phone = request.optString("phoneNumber");
			if (!phone.matches("\\d{10}")) {
				return refuse(PARAMETER_ERROR, "手機號碼格式錯誤");
			}
			String code = String.format("%04d", random.nextInt(10000));
			smsCodes.put(identityId + "|" + phone, code);
			// No SMS goes out here; the code is only kept in lastSms.
			lastSms = phone + "|" + "Your verification code: " + code;
			return ok().put("allowKeyAuthCode", true);
		}
		case "/auth/verifySms": {
			String phone = request.optString("phoneNumber");
			String code = smsCodes.get(identityId + "|" + phone);
			if (code == null || !code.equals(request.optString("code"))) {
				return refuse(SMS_CODE_ERROR, "驗證碼錯誤");
			}
			smsCodes.remove(identityId + "|" + phone);
			JSONObject verified = new JSONObject().put("identityId", identityId).put("userId", "M" + nextUserId++)
					.put("userName", phone).put("status", "bound");
			facebookMembers.put(identityId, verified);
			return bound(verified, identityId);
		}
		case "/auth/verifyAuthCode":
			return ok().put("isAuthenticated",
					authCodes.contains(request.optString("userId") + "|" + request.optString("authCode")) ? "Y" : "N");
		case "/cash/pay": {
			if (!authCodes.contains(request.optString("userId") + "|" + request.optString("authCode"))) {
				return refuse(LOGIN_USER_NOT_LEGAL, "請重新登入");
			}
			if (request.optString("contentId").isEmpty()) {
				return refuse(PARAMETER_ERROR, "缺少商品代碼");
			}
			if (cashAnswer.equals("PAY_SUCCESS")) {
				PortalStandIn.markPaid(request.optString("extraInfo"));
			}
			return ok().put("trans_no", "TX" + nextTransNo++).put("payStatus", cashAnswer);
		}
		case "/auth/logout":
			authCodes.remove(request.optString("userId") + "|" + request.optString("authCode"));
			return ok();
		default:
			return null;
		}
	}

	/** A bound member's login: userStatus "2" with a new auth code. */
	private JSONObject bound(JSONObject member, String identityId) throws Exception {
		String authCode = UUID.randomUUID().toString();
		authCodes.add(member.getString("userId") + "|" + authCode);
		return ok().put("userStatus", "2").put("userId", member.getString("userId"))
				.put("userName", member.getString("userName")).put("identityId", identityId).put("authCode", authCode);
	}

	static JSONObject ok() throws Exception {
		return new JSONObject().put("returnCode", OK).put("returnDesc", "成功");
	}

	static JSONObject refuse(String code, String desc) throws Exception {
		return new JSONObject().put("returnCode", code).put("returnDesc", desc);
	}
}
