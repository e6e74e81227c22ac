/*
 * Part of the hotel server stand-in: the offers (packs) for a pay channel or a movie, from the
 * "packs" of data/tv.json or data/movies.json, each pack with the objectid it is offered for.
 */
package hotelserver;

import org.json.JSONArray;
import org.json.JSONObject;

class PackMethods {

	static void install(final HotelServer server) {
		server.register("getAvailablePackOrders", request -> {
			JSONObject arguments = request.getJSONObject("arguments");
			String type = arguments.getString("type");
			String file = type.equals("lantvchannel") ? "tv" : type.equals("movie") ? "movies" : null;
			if (file == null || !server.data.has(file))
				return HotelServer.failed("No offers for " + type);
			JSONArray all = server.section(file).optJSONArray("packs");
			JSONArray packs = new JSONArray();
			for (int i = 0; all != null && i < all.length(); i++) {
				JSONObject pack = all.getJSONObject(i);
				if (pack.getInt("objectid") == arguments.getInt("objectid"))
					packs.put(new JSONObject().put("id", pack.getInt("id")).put("name", pack.getString("name"))
							.put("time", pack.getString("time")).put("price", pack.getInt("price")));
			}
			return HotelServer.ok().put("packs", packs);
		});
	}
}
