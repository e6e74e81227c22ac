/*
 * Part of the hotel server stand-in: the library: categories and videos, from data/library.json.
 */
package hotelserver;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class LibraryMethods {

	static void install(final HotelServer server) {
		server.register("getCatLibrary", request -> HotelServer.ok()
				.put("categories", server.section("library").getJSONArray("categories")));
		// The contents of a category (all without catid) whose name or description holds the search
		// words; the tags are theirs, the videos only those with the tag asked for.
		server.register("getLibraryVideos", request -> {
			JSONObject arguments = request.optJSONObject("arguments");
			String catid = arguments == null ? null : arguments.optString("catid", null);
			String tag = arguments == null ? null : arguments.optString("tag", null);
			String search = arguments == null ? null : arguments.optString("search", null);
			JSONArray contents = server.section("library").getJSONArray("contents");
			JSONArray videos = new JSONArray();
			Set<String> tags = new LinkedHashSet<String>();
			for (int i = 0; i < contents.length(); i++) {
				JSONObject content = contents.getJSONObject(i);
				String text = (content.getString("name") + " " + content.getString("description")).toLowerCase();
				if ((catid != null && !catid.equals(content.getString("category")))
						|| (search != null && !text.contains(search.toLowerCase())))
					continue;
				JSONArray contentTags = content.getJSONArray("tags");
				for (int k = 0; k < contentTags.length(); k++)
					tags.add(contentTags.getString(k));
				if (tag == null || contentTags.toString().contains("\"" + tag + "\""))
					videos.put(content);
			}
			return HotelServer.ok().put("tags", new JSONArray(tags)).put("videos", videos);
		});
	}
}
