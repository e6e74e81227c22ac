/*
 * Part of the hotel server stand-in: the library: categories and videos, from data/library.json.
 */
package hotelserver;

class LibraryMethods {

	static void install(final HotelServer server) {
	}
}
