/*
 * Part of the hotel server stand-in: the room's set-top boxes, from data/devices.json.
 */
package hotelserver;

import org.json.JSONArray;

class DeviceMethods {

	static void install(final HotelServer server) {
		// The boxes of the request's room (ip, label, name), none for a room the file doesn't list.
		server.register("getDevicesIP", request -> {
			JSONArray stbs = server.section("devices").getJSONObject("rooms").optJSONArray(request.optString("room"));
			return HotelServer.ok().put("stbs", stbs == null ? new JSONArray() : stbs);
		});
	}
}
