/*
 * Part of the hotel server stand-in: the TV: channels, EPG, bought channels and their purchase,
 * from data/tv.json.
 */
package hotelserver;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TvMethods {

	static void install(final HotelServer server) {
		server.register("getTV", request -> HotelServer.ok().put("sections", server.section("tv").getJSONArray("sections")));
		server.register("getSimpleEPG", request -> {
			String name = request.getJSONObject("arguments").getString("channel");
			JSONArray epg = server.section("tv").getJSONObject("epg").optJSONArray(name);
			if (epg == null)
				return HotelServer.failed("No programme guide for " + name);
			return HotelServer.ok().put("actions", new JSONArray())
					.put("epg", new JSONObject().put("now", epg.get(0)).put("next", epg.get(1)));
		});
		server.register("getActiveTV", request -> {
			JSONObject bought = bought(server, request);
			return HotelServer.ok().put("channels", bought.getJSONArray("channels")).put("groups", bought.getJSONArray("groups"));
		});
		server.register("buyTV", request -> {
			JSONObject arguments = request.getJSONObject("arguments");
			int id = arguments.getInt("objectid");
			JSONObject channel = channel(server, id);
			if (channel == null || !channel.getBoolean("hasprice"))
				return HotelServer.failed("Channel " + id + " is not for sale");
			Object pack = arguments.get("packorder");
			JSONArray offers = (pack instanceof Boolean) ? channel.getJSONArray("prices") : server.section("tv").getJSONArray("packs");
			int offer = (pack instanceof Boolean) ? arguments.getInt("priceid") : arguments.getInt("packorder");
			boolean found = false;
			for (int i = 0; i < offers.length(); i++)
				found |= offers.getJSONObject(i).getInt("id") == offer && offers.getJSONObject(i).optInt("objectid", id) == id;
			if (!found)
				return HotelServer.failed("No such offer for channel " + id);
			if (!server.paymentsAccepted())
				return HotelServer.failed("Payment refused: nothing was bought");
			bought(server, request).getJSONArray("channels").put(new JSONObject().put("id", id));
			return HotelServer.ok();
		});
		server.register("/jsonws/epg/", request -> {
			StringBuilder html = new StringBuilder("<html><body><h1>TV guide</h1><table>");
			JSONObject epg = server.section("tv").getJSONObject("epg");
			for (Iterator<String> names = epg.keys(); names.hasNext();) {
				String name = names.next();
				for (int i = 0; i < epg.getJSONArray(name).length(); i++) {
					JSONObject show = epg.getJSONArray(name).getJSONObject(i);
					html.append("<tr><td>").append(name).append("</td><td>").append(show.getString("time"))
							.append("</td><td>").append(show.getString("title")).append("</td></tr>");
				}
			}
			return new JSONObject().put("html", html.append("</table></body></html>").toString());
		});
	}

	/** The guest's bought channels and groups, kept in tv.json's "bought" under the guest id. */
	private static JSONObject bought(HotelServer server, JSONObject request) throws JSONException {
		JSONObject all = server.section("tv").getJSONObject("bought");
		String guest = String.valueOf(request.optInt("guest", -1));
		if (!all.has(guest))
			all.put(guest, new JSONObject().put("channels", new JSONArray()).put("groups", new JSONArray()));
		return all.getJSONObject(guest);
	}

	private static JSONObject channel(HotelServer server, int id) throws JSONException {
		JSONArray sections = server.section("tv").getJSONArray("sections");
		for (int i = 0; i < sections.length(); i++) {
			JSONArray channels = sections.getJSONObject(i).getJSONArray("channels");
			for (int j = 0; j < channels.length(); j++)
				if (channels.getJSONObject(j).getInt("id") == id)
					return channels.getJSONObject(j);
		}
		return null;
	}
}
