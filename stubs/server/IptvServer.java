/*
 * Stand-in for the IPTV server, which can't be had here: a small HTTP server on a loopback port
 * (the JDK's com.sun.net.httpserver) that works its answers out from stubs/server/iptv.json and
 * the current time. The app reaches it as its HTTP proxy (http.proxyHost, http.proxyPort), so the
 * server address that the app holds is neither read nor replaced. Its login path stands for the
 * licence check: it refuses every code.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IptvServer {
	public static final String DATA = "stubs/server/iptv.json";
	public static final String LOGO = "stubs/server/logo.png";
	public static final long DAY = 24 * 3600;

	public final JSONObject data;
	private final HttpServer http;

	public IptvServer() throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts the server and points this JVM's HTTP proxy setting at it. */
	public static IptvServer startAsProxy() throws IOException, JSONException {
		IptvServer server = new IptvServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.http.getAddress().getPort()));
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		byte[] body = null;
		String type = "application/json";
		try {
			if (path.equals("/android/epg") && query.containsKey("chn")) {
				body = programmes(query.get("chn")).toString().getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/android/epg") && query.containsKey("cat")) {
				body = categoryProgrammes(query.get("cat")).toString().getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/android/vod")) {
				JSONObject info = data.getJSONObject("vod").optJSONObject(String.valueOf(query.get("id")));
				body = (info == null ? new JSONObject() : info).toString().getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/android/login")) {
				body = new JSONObject().put("message", data.getString("refusal")).toString().getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/logo/chn/") && hasItem(path.substring(10), "live")
					|| path.startsWith("/logo/vod/") && hasItem(path.substring(10), "movie", "serieAr", "serieFr")) {
				body = Files.readAllBytes(Paths.get(LOGO));
				type = "image/png";
			}
		} catch (JSONException e) {
			body = null;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	private boolean hasItem(String id, String... catalogues) throws JSONException {
		for (String catalogue : catalogues) {
			JSONArray categories = data.getJSONArray(catalogue);
			for (int i = 0; i < categories.length(); i++) {
				JSONArray channels = categories.getJSONObject(i).getJSONArray("channels");
				for (int j = 0; j < channels.length(); j++) {
					if (String.valueOf(channels.getJSONObject(j).getInt("id")).equals(id)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * The programme now and the next one of a channel, from its daily list (start minutes after
	 * midnight, UTC): {tC,sC,eC,dC,tN,sN,eN,dN}, times in seconds since the epoch; {} for none.
	 */
	private JSONObject programmes(String channelId) throws JSONException {
		JSONObject answer = new JSONObject();
		JSONArray list = data.getJSONObject("epg").optJSONArray(channelId);
		if (list == null) {
			return answer;
		}
		long now = System.currentTimeMillis() / 1000;
		long day = now - now % DAY;
		// k counts programmes from today's first; k = -1 is yesterday's last.
		for (int k = -1; k <= list.length(); k++) {
			if (start(list, k, day) <= now && now < start(list, k + 1, day)) {
				JSONObject current = list.getJSONObject(Math.floorMod(k, list.length()));
				JSONObject next = list.getJSONObject(Math.floorMod(k + 1, list.length()));
				answer.put("tC", current.getString("title")).put("dC", current.getString("desc"));
				answer.put("sC", start(list, k, day)).put("eC", start(list, k + 1, day));
				answer.put("tN", next.getString("title")).put("dN", next.getString("desc"));
				answer.put("sN", start(list, k + 1, day)).put("eN", start(list, k + 2, day));
				break;
			}
		}
		return answer;
	}

	private static long start(JSONArray list, int k, long day) throws JSONException {
		int n = list.length();
		return day + Math.floorDiv(k, n) * DAY + list.getJSONObject(Math.floorMod(k, n)).getLong("min") * 60;
	}

	/** [{id,tC,sC,eC},…] for the live category's channels, in its order. */
	private JSONArray categoryProgrammes(String categoryId) throws JSONException {
		JSONArray answer = new JSONArray();
		JSONArray categories = data.getJSONArray("live");
		for (int i = 0; i < categories.length(); i++) {
			if (String.valueOf(categories.getJSONObject(i).getInt("id")).equals(categoryId)) {
				JSONArray channels = categories.getJSONObject(i).getJSONArray("channels");
				for (int j = 0; j < channels.length(); j++) {
					int id = channels.getJSONObject(j).getInt("id");
					JSONObject programme = programmes(String.valueOf(id));
					JSONObject entry = new JSONObject().put("id", id);
					if (programme.has("tC")) {
						entry.put("tC", programme.get("tC")).put("sC", programme.get("sC")).put("eC", programme.get("eC"));
					}
					answer.put(entry);
				}
			}
		}
		return answer;
	}
}
