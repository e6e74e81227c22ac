/*
 * Part of the hotel server stand-in: the system information, the guest's login, menus and the
 * texts' translations, from data/hotel.json.
 */
package hotelserver;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GuestMethods {

	static void install(final HotelServer server) {
		server.register("getSystemInfo", request -> {
			JSONObject hotel = server.section("hotel");
			if (!hotel.getJSONArray("apps").toString().contains("\"" + request.optString("app") + "\""))
				return HotelServer.failed("Unknown application " + request.optString("app"));
			JSONObject info = new JSONObject(hotel.getJSONObject("hotel").toString());
			return HotelServer.ok().put("sysname", hotel.getString("sysname"))
					.put("authtype", hotel.getString("authtype")).put("hotel", info);
		});
		server.register("Login", request -> login(server, request.getJSONObject("arguments")));
		server.register("getMenu", request -> {
			JSONObject guest = server.guest(request);
			return guest == null ? HotelServer.failed("Unknown guest")
					: HotelServer.ok().put("sections", guest.getJSONArray("menus"));
		});
		server.register("translateTexts", request -> {
			JSONObject texts = new JSONObject();
			JSONObject language = server.section("hotel").getJSONObject("translations")
					.optJSONObject(request.optString("lang"));
			for (Iterator<String> labels = request.getJSONObject("arguments").keys(); labels.hasNext();) {
				String label = labels.next();
				texts.put(label, language == null ? label : language.optString(label, label));
			}
			return HotelServer.ok().put("texts", texts);
		});
	}

	/** beiptv guests log in by user name, the other systems by room number; then the password. */
	private static JSONObject login(HotelServer server, JSONObject arguments) throws JSONException {
		JSONObject hotel = server.section("hotel");
		boolean byUser = hotel.getString("sysname").equals("beiptv");
		JSONArray guests = hotel.getJSONArray("guests");
		for (int i = 0; i < guests.length(); i++) {
			JSONObject guest = guests.getJSONObject(i);
			String user = byUser ? guest.getString("user") : String.valueOf(guest.getJSONObject("room").getInt("number"));
			if (!user.equals(arguments.getString("user")))
				continue;
			if (!guest.getString("password").equals(arguments.getString("pass")))
				break;
			JSONObject answer = HotelServer.ok().put("logged", true)
					.put("token", "token-" + guest.getInt("id") + "-" + System.nanoTime())
					.put("authid", String.valueOf(guest.getInt("id")));
			if (hotel.getString("authtype").equals("radius"))
				return answer.put("userRadius", guest.getString("user"));
			JSONObject about = new JSONObject();
			for (String field : new String[] { "id", "name", "surname", "fullname", "vip", "parentalcode",
					"adultenabled", "adult", "credit" })
				about.put(field, guest.get(field));
			about.put("language", new JSONObject().put("iso", guest.getString("language")));
			return answer.put("guest", about).put("room", guest.getJSONObject("room"));
		}
		return HotelServer.failed("Wrong room or password").put("logged", false);
	}
}
