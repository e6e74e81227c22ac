/*
 * Part of the hotel server stand-in: the room shop and the virtual shops: categories, products,
 * taxes and orders, from data/shop.json.
 */
package hotelserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ShopMethods {

	static void install(final HotelServer server) {
		server.register("getVirtualShops", request -> HotelServer.ok().put("shops", server.section("shop").getJSONArray("virtualshops")));
		// A shop's top categories, or with "catid" that category's subcategories: the category itself
		// first when it has products of its own.
		server.register("getShopCats", request -> {
			JSONObject arguments = request.getJSONObject("arguments");
			JSONArray all = server.section("shop").getJSONArray("categories"), categories = new JSONArray();
			int catid = arguments.optInt("catid", -1);
			if (catid != -1 && products(server, catid).length() > 0)
				for (int i = 0; i < all.length(); i++)
					if (all.getJSONObject(i).getInt("id") == catid)
						categories.put(all.getJSONObject(i));
			for (int i = 0; i < all.length(); i++) {
				JSONObject category = all.getJSONObject(i);
				if (catid == -1 ? category.getInt("shop") == arguments.getInt("shop") && !category.has("parent")
						: category.optInt("parent", -1) == catid)
					categories.put(category);
			}
			return HotelServer.ok().put("categories", categories);
		});
		server.register("getShopCatProducts",
				request -> HotelServer.ok().put("products", products(server, request.getJSONObject("arguments").getInt("catid"))));
		server.register("getTaxes", request -> HotelServer.ok().put("taxes", taxes(server, request.getJSONObject("arguments").getDouble("amount"))));
		server.register("getShopOrders", request -> {
			JSONArray all = orders(server, request), orders = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject order = all.getJSONObject(i);
				if (order.getInt("shop") == request.getJSONObject("arguments").getInt("shop"))
					orders.put(new JSONObject().put("id", order.getInt("id")).put("created", order.getString("created"))
							.put("price", total(server, order.getJSONArray("products"))));
			}
			return HotelServer.ok().put("orders", orders);
		});
		server.register("getShopOrder", request -> {
			JSONArray orders = orders(server, request);
			for (int i = 0; i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				if (order.getInt("id") == request.getJSONObject("arguments").getInt("orderid"))
					return HotelServer.ok().put("status", order.getString("status")).put("info", order.getString("info"))
							.put("created", order.getString("created")).put("ordered", order.getString("ordered"))
							.put("products", order.getJSONArray("products"))
							.put("taxes", taxes(server, subtotal(order.getJSONArray("products"))));
			}
			return HotelServer.failed("Unknown order");
		});
		// Billing: unpaid unless the test accepts payments; then the order is kept for the guest.
		server.register("newShopOrder", request -> {
			if (!server.paymentsAccepted())
				return HotelServer.failed("The order could not be charged to the room");
			JSONObject arguments = request.getJSONObject("arguments");
			JSONObject all = server.section("shop").getJSONObject("orders");
			int id = 1;
			for (Iterator<String> guests = all.keys(); guests.hasNext();)
				id += all.getJSONArray(guests.next()).length();
			orders(server, request).put(new JSONObject().put("id", id).put("shop", arguments.getInt("shopid")).put("status", "Pending")
					.put("info", "").put("created", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()))
					.put("ordered", arguments.getString("date")).put("products", arguments.getJSONArray("products")));
			return HotelServer.ok();
		});
	}

	private static JSONArray products(HotelServer server, int catid) throws JSONException {
		JSONArray all = server.section("shop").getJSONArray("products"), products = new JSONArray();
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getInt("cat") == catid)
				products.put(all.getJSONObject(i));
		return products;
	}

	/** Each tax of the data at its rate on the amount, rounded to cents. */
	private static JSONArray taxes(HotelServer server, double amount) throws JSONException {
		JSONArray rates = server.section("shop").getJSONArray("taxes"), taxes = new JSONArray();
		for (int i = 0; i < rates.length(); i++) {
			JSONObject rate = rates.getJSONObject(i);
			taxes.put(new JSONObject().put("name", rate.getString("name")).put("value", rate.getInt("rate") + "%")
					.put("price", Math.round(amount * rate.getInt("rate")) / 100.0));
		}
		return taxes;
	}

	private static double subtotal(JSONArray products) throws JSONException {
		double subtotal = 0;
		for (int i = 0; i < products.length(); i++)
			subtotal += products.getJSONObject(i).getDouble("price") * products.getJSONObject(i).getInt("amount");
		return subtotal;
	}

	private static double total(HotelServer server, JSONArray products) throws JSONException {
		double total = subtotal(products);
		JSONArray taxes = taxes(server, total);
		for (int i = 0; i < taxes.length(); i++)
			total += taxes.getJSONObject(i).getDouble("price");
		return total;
	}

	/** The request's guest's orders, an empty list kept for a guest who has none yet. */
	private static JSONArray orders(HotelServer server, JSONObject request) throws JSONException {
		JSONObject all = server.section("shop").getJSONObject("orders");
		String guest = String.valueOf(request.getInt("guest"));
		if (!all.has(guest))
			all.put(guest, new JSONArray());
		return all.getJSONArray(guest);
	}
}
