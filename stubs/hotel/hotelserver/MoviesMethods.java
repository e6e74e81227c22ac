/*
 * Part of the hotel server stand-in: the movies: categories, movies, bought movies and their
 * purchase, from data/movies.json.
 */
package hotelserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MoviesMethods {

	static void install(final HotelServer server) {
		server.register("getCatMovies", request -> {
			JSONObject movies = server.section("movies");
			JSONObject answer = HotelServer.ok().put("categories", movies.getJSONArray("categories"));
			return request.getJSONObject("arguments").optBoolean("adult") ? answer.put("adult", movies.getJSONArray("adult")) : answer;
		});
		// By catid, the latest n or a search of the names; latest and search leave adult movies out.
		server.register("getMovies", request -> {
			JSONObject arguments = request.getJSONObject("arguments");
			JSONArray all = server.section("movies").getJSONArray("movies");
			JSONArray found = new JSONArray();
			String words = arguments.optString("search", null);
			for (int i = 0; i < all.length() && found.length() < arguments.optInt("latest", all.length()); i++) {
				JSONObject movie = all.getJSONObject(i);
				boolean wanted = arguments.has("catid") ? movie.getInt("catid") == arguments.getInt("catid")
						: !movie.getBoolean("adult") && (words == null || movie.getString("name").toLowerCase().contains(words.toLowerCase()));
				if (wanted)
					found.put(movie(server, movie));
			}
			return HotelServer.ok().put("movies", found);
		});
		server.register("getActiveMovies", request -> {
			JSONArray all = server.section("movies").getJSONArray("movies");
			JSONArray ids = bought(server, request);
			JSONArray found = new JSONArray();
			for (int i = 0; i < all.length(); i++)
				for (int j = 0; j < ids.length(); j++)
					if (all.getJSONObject(i).getInt("id") == ids.getInt(j))
						found.put(movie(server, all.getJSONObject(i)));
			return HotelServer.ok().put("movies", found);
		});
		// Billing: unpaid unless the test accepts payments; then the movie is recorded as bought.
		server.register("buyMovie", request -> {
			if (!server.paymentsAccepted())
				return HotelServer.failed("Payment not accepted: the movie was not charged");
			bought(server, request).put(request.getJSONObject("arguments").getInt("movieid"));
			return HotelServer.ok();
		});
	}

	/** The guest's bought movie ids, created empty on first use. */
	private static JSONArray bought(HotelServer server, JSONObject request) throws JSONException {
		JSONObject bought = server.section("movies").getJSONObject("bought");
		String guest = String.valueOf(request.optInt("guest"));
		if (!bought.has(guest))
			bought.put(guest, new JSONArray());
		return bought.getJSONArray(guest);
	}

	/** A movie as the app reads it: the data's fields and its category's name. */
	private static JSONObject movie(HotelServer server, JSONObject movie) throws JSONException {
		JSONObject movies = server.section("movies");
		String category = "";
		for (String list : new String[] { "categories", "adult" })
			for (int i = 0; i < movies.getJSONArray(list).length(); i++)
				if (movies.getJSONArray(list).getJSONObject(i).getInt("id") == movie.getInt("catid"))
					category = movies.getJSONArray(list).getJSONObject(i).getString("name");
		return new JSONObject(movie.toString()).put("category", category);
	}
}
