/*
 * Part of the hotel server stand-in: the concierge, the guest's messages and the info page, from
 * data/services.json.
 */
package hotelserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ServiceMethods {

	static void install(final HotelServer server) {
		server.register("getConcierge", request -> HotelServer.ok()
				.put("sections", server.section("services").getJSONArray("concierge")));
		server.register("requestConcierge", request -> {
			JSONObject requests = server.section("services").getJSONObject("requests");
			String guest = request.optString("guest");
			if (!requests.has(guest))
				requests.put(guest, new JSONArray());
			requests.getJSONArray(guest).put(request.getJSONObject("arguments").getInt("itemid"));
			return HotelServer.ok();
		});
		server.register("getMessages", request -> server.guest(request) == null ? HotelServer.failed("Unknown guest")
				: HotelServer.ok().put("messages", messages(server, request)));
		server.register("setMessageRead", request -> {
			JSONArray messages = messages(server, request);
			int id = request.getJSONObject("arguments").getInt("messageid");
			for (int i = 0; i < messages.length(); i++)
				if (messages.getJSONObject(i).getInt("id") == id) {
					messages.getJSONObject(i).put("read", true);
					return HotelServer.ok();
				}
			return HotelServer.failed("Unknown message");
		});
		server.register("/jsonws/info/", request -> new JSONObject()
				.put("html", server.section("services").getJSONObject("info").getString(request.getString("lang"))));
	}

	private static JSONArray messages(HotelServer server, JSONObject request) throws JSONException {
		JSONArray messages = server.section("services").getJSONObject("messages").optJSONArray(request.optString("guest"));
		return messages == null ? new JSONArray() : messages;
	}
}
