// Stand-in for the app's web API at Constant.BASE_URL, on the JDK's own HTTP server: getApiKey.php hands out
// keys for the secret it was started with; getRomenticShayri.php answers the shayri of a term from shayri.txt.
package webapi;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class ShayriServer {
	interface Page {
		JSONObject answer(Map<String, String> form) throws JSONException;
	}

	public static HttpServer start(int port, String secretKey) throws IOException {
		List<String> shayri = Files.readAllLines(Paths.get("stubs/server/webapi/shayri.txt"), UTF_8);
		Set<String> keys = ConcurrentHashMap.newKeySet();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		serve(server, "getApiKey.php", form -> {
			boolean ok = secretKey.equals(form.get("secretkey"));
			String key = ok ? UUID.randomUUID().toString() : "";
			if (ok)
				keys.add(key);
			return new JSONObject().put("status", String.valueOf(ok)).put("ApiKey", key)
					.put("Message", ok ? "ApiKey Fetch Successfully" : "Wrong secret key");
		});
		serve(server, "getRomenticShayri.php", form -> {
			boolean ok = keys.contains(form.get("ApiKey"));
			JSONArray data = new JSONArray();
			for (String line : shayri) {
				String[] s = line.split("\t", 5);
				if (ok && s[0].equals(form.get("term_id")))
					data.put(new JSONObject().put("ID", s[1]).put("share_shayri", s[2])
							.put("post_title", s[3]).put("post_content", s[4]));
			}
			return new JSONObject().put("status", String.valueOf(ok)).put("data", data);
		});
		server.start();
		return server;
	}

	private static void serve(HttpServer server, String page, Page answer) {
		server.createContext("/Webapi/Shayri/" + page, exchange -> {
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2)
					form.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
			}
			byte[] body;
			try {
				body = answer.answer(form).toString().getBytes(UTF_8);
			} catch (JSONException e) {
				throw new IOException(e);
			}
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
	}
}
