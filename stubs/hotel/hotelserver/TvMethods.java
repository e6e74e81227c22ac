/*
 * Part of the hotel server stand-in: the TV: channels, EPG, bought channels and their purchase, from data/tv.json.
 */
package hotelserver;

class TvMethods {

	static void install(final HotelServer server) {
	}
}
