package es.melvono.controller.configuration;

import android.graphics.drawable.Drawable;

/*
 * Config class will hold name-value pairs to be used during the session
 * */
public class Config {
	/**
	 * Static fields shared across the whole session; any screen can read or overwrite them.
	 */
	public static String sysname 			= "";
	public static String token				= "";
	public static String userRadius			= "";
	public static Hotel hotel				= new Hotel ();
	public static Guest guest				= new Guest ();
	public static Room room					= new Room ();
	public static String welcome			= "";
	public static String welcomeShopText	= "";
	public static String welcomeLibraryText	= "";
	public static String newOrderText		= "";
	public static String confirmOrderText	= "";
	public static int deviceDensity			= 0;
	public static int deviceWidth			= 0;
	public static int deviceHeight			= 0;
	/**
	 * Starts at "large" until something else sets the size class.
	 */
	public static String deviceSize			= "large";
	
	/**
	 * Address of the room's TV, which takes the "send to TV" commands on port 7172.
	 */
	public static String tvAddress	= "10.1.2.7";
	
	public static String authId	= "";
	public static String authType	= "";
	
	public static Drawable backgroundImage	= null;
	public static Drawable logoImage		= null;
	
	public static String appVersion			= null;
	public static String androidVersion		= null;
	
	public static int androidSDK			= 0;
}
