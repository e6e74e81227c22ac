/*
 * Holds hotel-wide settings: the name, the currency and whether it is written before the price,
 * the languages, the server and streaming hostnames, and the package name.
 */
package es.melvono.controller.configuration;

import es.melvono.controller.utils.Language;

public class Hotel {
	public String name			= null;
	public String currency		= null;
	public Boolean currencyLeft	= false;
	public Language languages[]	= null;
	public String serverURL		= "app.srv.hotel-media.example";
	public String trailersHLS	= "trailershls.srv.hotel-media.example";
	public String libraryHLS	= "libraryhls.srv.hotel-media.example";
	public String moviesHLS		= "movieshls.srv.hotel-media.example";
	public String packageName	= null;
	
}
