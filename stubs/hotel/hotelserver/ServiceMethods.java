/*
 * Part of the hotel server stand-in: the concierge, the guest's messages and the info page, from data/services.json.
 */
package hotelserver;

class ServiceMethods {

	static void install(final HotelServer server) {
	}
}
