// Stand-in for the partner server (the game's server): a plain HTTP server on loopback, on the port
// of JYSL_SERVER_URL in the config. It answers as DcHttp expects: {"code":0,"data":...} or
// {"code":1,"msg":...}.
package partner;

import com.obnetia.framework.funHttp.httputil.HttpContract;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PartnerServer {
	/** Every request's form fields, with its path under "path", in the order they came. */
	public static final List<Map<String, String>> received = new CopyOnWriteArrayList<>();
	/** Fields a test adds to the next orders' data (payType, zero_one_discount, pay_discount). */
	public static volatile JSONObject orderTerms = new JSONObject();
	private static final Map<String, String> users = new ConcurrentHashMap<>();
	private static HttpServer server;
	private static int orders;

	/** Starts the server once; later calls keep the running one. */
	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(HttpContract.BASE_URL).getPort()), 0);
			server.createContext("/", PartnerServer::handle);
			server.start();
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new TreeMap<>();
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			body.write(buffer, 0, n);
		}
		for (String pair : body.toString("UTF-8").split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
		}
		fields.put("path", exchange.getRequestURI().getPath());
		received.add(fields);
		byte[] answer;
		try {
			answer = answer(fields).toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	private static JSONObject answer(Map<String, String> fields) throws JSONException {
		String path = fields.get("path");
		JSONObject data = new JSONObject();
		if (path.endsWith("/login")) {
			String session = fields.get("session_id");
			if (session == null || session.isEmpty() || fields.get("token") == null || fields.get("token").isEmpty()) {
				return new JSONObject().put("code", 1).put("msg", "login check refused: no session");
			}
			String userId = users.computeIfAbsent(session, s -> String.valueOf(10000 + users.size()));
			data.put("user_id", userId).put("token", UUID.randomUUID().toString()).put("username", "player" + userId);
		} else if (path.endsWith("/order")) {
			if (!(Double.parseDouble(fields.get("money")) > 0)) {
				return new JSONObject().put("code", 1).put("msg", "order refused: no amount");
			}
			synchronized (PartnerServer.class) {
				data.put("orderId", "order-" + (++orders)).put("payType", 1);
				for (Iterator<String> keys = orderTerms.keys(); keys.hasNext(); ) {
					String key = keys.next();
					data.put(key, orderTerms.get(key));
				}
			}
		} else if (!path.endsWith("/event")) {
			return new JSONObject().put("code", 1).put("msg", "no such call: " + path);
		}
		return new JSONObject().put("code", 0).put("data", data);
	}
}
