/*
 * Part of the hotel server stand-in: the room shop and the virtual shops: categories, products, taxes and orders, from data/shop.json.
 */
package hotelserver;

class ShopMethods {

	static void install(final HotelServer server) {
	}
}
