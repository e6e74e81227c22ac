/*
 * Part of the hotel server stand-in: the room's set-top boxes, from data/devices.json.
 */
package hotelserver;

class DeviceMethods {

	static void install(final HotelServer server) {
	}
}
