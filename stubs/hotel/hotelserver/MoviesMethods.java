/*
 * Part of the hotel server stand-in: the movies: categories, movies, bought movies and their purchase, from data/movies.json.
 */
package hotelserver;

class MoviesMethods {

	static void install(final HotelServer server) {
	}
}
