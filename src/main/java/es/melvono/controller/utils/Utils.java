package es.melvono.controller.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.Log;
import android.widget.Button;
import android.widget.ViewFlipper;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.activities.SplashActivity;
import es.melvono.controller.adapters.RoomshopProductsAdapter;
import es.melvono.controller.configuration.Config;
import es.melvono.controller.media.MoviesPlayer;
import es.melvono.controller.media.TVplayer;
import es.melvono.controller.submenus.airplay.AirplayClient;
import es.melvono.controller.submenus.movies.Info;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Global app state shared across screens as static fields, plus small helpers.
 */
public class Utils {
	/* LOGING KEY ===================================================================================================*/
	public static final String LOGTAG = "LOG ANDROID"; 
	public static final String SPLASH = "SPLASH LOG";
	public static final String LOGIN = "LOGIN TRACE";
	public static final String MAIN_MENU = "MAIN MENU TRACE";
	public static final String TV = "TV TRACE";
	public static final String LIBRARY = "LIBRARY TRACE";
	public static final String MOVIES = "MOVIES TRACE";
	public static final String ROOMSHOP = "ROOMSHOP TRACE";
	public static final String CONCIERGE = "LOG CONCIERGE";
	public static final String TRANSLATIONS = "TRANSLATIONS";
		
	/* OBJECTS ===================================================================================================*/
	public static Texts texts = null;
	
	/* VARIABLES ===================================================================================================*/
	public static int currentVolume = 0;
	public static int oldVolume = 0;
	public static Channel currentChannel = null;
	public static boolean cleanFullscreen = false;
	public static boolean fullscreen = false;
	public static boolean gesturesLearned = false;
	public static Timer helpTimer = null;
	public static boolean TV_on = false;
	public static boolean homeButtonClicked = false;
	public static String currentMenu = "welcome";
	public static String lastSubmenu = "";
	public static boolean playerReleased = false;
	public static int idCategory = 0;
	public static boolean adultCategory = false;
	public static Movie currentMovie = null;
	public static Info info = null;
	public static int productClickedPosition = -1;
	public static int shopId = 0;
	public static ViewFlipper mainFlipper = null;
	public static AudioManager audioManager = null;
	/**
	 * Maps a screen name such as "payChannel" or "purchase" to a child index in the TV
	 * ViewFlipper.
	 */
	public static Map<String,Integer> TVmenus = new HashMap<String,Integer>();
	public static Map<String, Integer> IngesuiteMenus = new HashMap<String,Integer>();
	public static boolean usedMoviesMenu = false;
	public static AirplayClient airplayClient = null;
	public static Intent jettyIntent = null;
	public static TVplayer tvPlayer = null;
	public static MoviesPlayer moviesPlayer = null;
	public static boolean clearedOrder = false;
	public static ArrayList<Product> purchasedProducts = new ArrayList<Product>();
	public static ArrayList<Product> virtualPurchasedProducts = new ArrayList<Product>();
	/**
	 * LinkedHashMap keeps adapters in insertion order.
	 */
	public static Map<Integer, RoomshopProductsAdapter> mapAdapters = new LinkedHashMap<Integer, RoomshopProductsAdapter>();
	
	/**
	 * Returns a formatted string (adding the ... character at the end of the string)
	 * @param stringToFormat		Original string
	 * @param maxSize			Maximum size of the formatted string
	 * @return Formatted string
	 */
	public static String formatString(String stringToFormat, int maxSize){
		// Truncates to maxSize-1 characters plus "...". With maxSize 5, "abcdefghij" becomes
		// "abcd...", 7 characters long.
		if(stringToFormat.length() > maxSize){
			stringToFormat = stringToFormat.substring(0, maxSize-1);
			stringToFormat += "...";
		}
		return stringToFormat;
	}
	/**
	 * Restarts on appliccation
	 * @param activity
	 */
	public static void restartApplication(Activity activity){
	    Intent intent = new Intent();
	    intent.setClass(activity, SplashActivity.class);
	    // The splash activity is started from the finishing activity so the app reloads from the
	    // start.
	    activity.finish();
	    activity.startActivity(intent);
	    Utils.TV_on = false;
	}
	/**
	 * Executes a IngeSuite action into the viewer
	 * @param action
	 */
	public static void executeAction(String action){		
		if(action.equals("reloadepg")){
		} 
	}
	/**
	 * Returns a pixels value for the given Dp value
	 * @param dp 	Given Dp value
	 * @return Pixels value
	 */
	public static int fromDpToPixel(int dp){
		// Integer maths at 160 dpi baseline: 10 dp at density 240 gives 10*240/160 = 15 px.
		// Results round down.
		return dp*Config.deviceDensity/160;
	}
	/**
	 * Changes the image for the Volume bar button
	 * @param volume 	New Volume value
	 * @param btn 		Volume button where the new Image must be set
	 * @param context 	Activity context
	 */
	public static void changeVolumeImage(int volume, Button btn, Context context){
		// Picks an icon by volume range: 0, 1-5, 6-11 and 12 up.
		if(volume == 0){
			Drawable d = context.getResources().getDrawable( R.drawable.vol_0 );
			btn.setBackground(d);
		}else if(volume < 6){
			Drawable d = context.getResources().getDrawable( R.drawable.vol_30 );
			btn.setBackground(d);
		}else if(volume < 12){
			Drawable d = context.getResources().getDrawable( R.drawable.vol_60 );
			btn.setBackground(d);
		}else{
			Drawable d = context.getResources().getDrawable( R.drawable.vol_100 );
			btn.setBackground(d);
		}
	}
	/**
	 * Returns a JSONArray from a JSONObject securely
	 * @param jsonObj 		Original JSONObject
	 * @param jsonArrayName Name of the JSONArray to return (if it exists)
	 * @return JSONArray value
	 */
	public static JSONArray getJSONArraySecure(JSONObject jsonObj, String jsonArrayName){
		// Returns null instead of throwing when the key is absent or not an array. Callers must
		// check for null.
		JSONArray jsonArray = null;
		try {
			jsonArray = jsonObj.getJSONArray(jsonArrayName);				
		} catch (Exception e) {
			Log.d("test", "Packs is empty JSON data what an amazing server code");
		}		
		return jsonArray;
	}
}
