/*
 * Stand-in for the hotel's server, which can't be had: a small HTTP server on 127.0.0.1 that
 * answers the app's JSON methods (POST /jsonws/index.php), its images (/image.php, a PNG of the
 * asked size in one plain colour) and its web pages (/jsonws/info/, /jsonws/epg/). It answers from
 * the data files in stubs/hotel/data and from what earlier requests changed there. It is also a
 * billing stand-in: purchases answer unpaid until a test's own call to acceptPayments(true).
 */
package hotelserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelServer {

	/** One JSON method of the server: the request in, the answer out. */
	public interface Method {
		JSONObject answer(JSONObject request) throws JSONException;
	}

	private final HttpServer http;
	private final Map<String, Method> methods = new HashMap<String, Method>();
	/** Every data file's content under its base name, e.g. data.getJSONObject("hotel"). */
	public final JSONObject data = new JSONObject();
	private boolean paymentsAccepted = false;
	/** Each JSON request received, in order. */
	public final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<JSONObject>());

	public HotelServer() throws IOException, JSONException {
		File[] files = new File("stubs/hotel/data").listFiles();
		for (File file : files) {
			String name = file.getName().replace(".json", "");
			data.put(name, new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
		}
		GuestMethods.install(this);
		PackMethods.install(this);
		TvMethods.install(this);
		MoviesMethods.install(this);
		LibraryMethods.install(this);
		ShopMethods.install(this);
		ServiceMethods.install(this);
		DeviceMethods.install(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
	}

	public static HotelServer start() throws IOException, JSONException {
		HotelServer server = new HotelServer();
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	/** host:port, what the app takes as Config.hotel.serverURL. */
	public String address() {
		return "127.0.0.1:" + http.getAddress().getPort();
	}

	public void register(String name, Method method) {
		methods.put(name, method);
	}

	/** Billing: only a test's own call lets a purchase through. */
	public void acceptPayments(boolean accept) {
		paymentsAccepted = accept;
	}

	public boolean paymentsAccepted() {
		return paymentsAccepted;
	}

	public JSONObject section(String name) throws JSONException {
		return data.getJSONObject(name);
	}

	/** The guest of a request, by its "guest" id; null when none matches. */
	public JSONObject guest(JSONObject request) throws JSONException {
		JSONArray guests = section("hotel").getJSONArray("guests");
		for (int i = 0; i < guests.length(); i++)
			if (guests.getJSONObject(i).getInt("id") == request.optInt("guest", -1))
				return guests.getJSONObject(i);
		return null;
	}

	public static JSONObject ok() throws JSONException {
		return new JSONObject().put("state", "ok");
	}

	public static JSONObject failed(String message) throws JSONException {
		return new JSONObject().put("state", "failed").put("message", message);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			if (path.equals("/jsonws/index.php")) {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				JSONObject request = new JSONObject(body);
				requests.add(request);
				Method method = methods.get(request.optString("method"));
				JSONObject answer = (method == null) ? failed("Unknown method " + request.optString("method"))
						: method.answer(request);
				send(exchange, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/image.php")) {
				send(exchange, 200, "image/png", image(query));
			} else if (path.startsWith("/jsonws/") && methods.containsKey(path)) {
				JSONObject page = methods.get(path).answer(new JSONObject(query));
				send(exchange, 200, "text/html;charset=UTF-8", page.getString("html").getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A PNG of the asked size (default 40x40) in one colour chosen by its type and id. */
	private static byte[] image(Map<String, String> query) throws IOException {
		String[] size = query.getOrDefault("size", "40x40").split("x");
		int width = Math.max(1, Integer.parseInt(size[0]));
		int height = Math.max(1, Integer.parseInt(size[1]));
		int colour = 0xFF000000 | ((query.get("type") + "/" + query.get("id")).hashCode() * 0x9E3779B1 & 0x7F7F7F);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				image.setRGB(x, y, colour);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(java.net.URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		return query;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
