/*
 * Keeps the app's fixed English labels and a map from each label to its text in the guest's
 * language. loadTexts sends every label to the server in one translateTexts request, waits for the
 * reply and copies its "texts" object into the map. translate looks a label up in that map.
 * loadTexts must run before translate is first called, because until then translations is null and
 * the lookup throws.
 */
package es.melvono.controller.utils;

import android.content.Context;
import android.util.Log;

import es.melvono.controller.configuration.Config;
import es.melvono.model.TranslationsQuery;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Holds the English labels and their server translations. When loadTexts gets no translations, the
 * labels stand for themselves.
 */
public class Texts {
	
	/* OBJECTS ===================================================================================================*/
	private Context context = null;
	
	/* GENERIC TEXTS ===================================================================================================*/
	public String[] labels = {"Please choose one of the following devices",
							  "There is no devices in the room",
							  "Do you want to stop the movie?",
							  "Close",
							  "Latest movies",
							  "Not available channel",
							  "Welcome to the library",
							  "Searched key",
							  "Search videos",
							  "No results found",
							  "Watch video",
							  "Description",
							  "Duration",
							  "Size",
							  "Tags",
							  "Video not available",
							  "All videos",
							  "Touch outside to cancel",
							  "Loading",
							  "Congratulations!. The tv channel has been succesfully bought. Thank you.",
							  "This is a pay channel",
							  "Buy channel",
							  "You are buying",
							  "You are using the offer #offerName#",
							  "Do you wish to use the offer?",
							  "Dont use any offer",
							  "Wrong parental code",
							  "To enter this section you must enter the parental code",
							  "Parental code",
							  "Do you agree to view or browse adult content?",
							  "Genres",
							  "Adult",
							  "Welcome",
							  "Languages",
							  "Menu",
							  "Exit",
							  "Exit application",
							  "Are you sure you want to leave the application?",
							  "Channels",
							  "Groups",
							  "Yes",
							  "No",
							  "Welcome to this shop",
							  "Categories",
							  "New order",
							  "My order",
							  "My orders",
							  "Back",
							  "New order",
							  "Total",
							  "Press this button to come back to products menu and do a new order",
							  "Press this button to come back to products menu and modify your order",
							  "Products",
							  "Show invoice",
							  "Clear order",
							  "Subcategories",
							  "Invoice",
							  "Confirm order",
							  "Taxes",
							  "Total price",
							  "Order for now",
							  "Order for later",
							  "Confirmation",
							  "Order",
							  "Do you want to execute the order?",
							  "Date",
							  "Time",
							  "Write your password please",
							  "Confirm",
							  "Confirmation",
							  "Execute order",
							  "Password",
							  "User validation",
							  "Successful transaction",
							  "Failed transaction",
							  "Congratulations!. Your order has been succesfully executed. Thank you",
							  "Roomshop service problem. Please report this issue",
							  "OK",
							  "Next",
							  "Order date",
							  "Order time",
							  "Status",
							  "Please call reception if you want to cancel this order",
							  "Created",
							  "Ordered",
							  "Taxes not included",
							  "Buy",
							  "Watch trailer",
							  "Original title",
							  "Length",
							  "Director",
							  "Actors",
							  "Sinopsis",
							  "The price is #priceValue#",
							  "Cancel",
							  "movies",
							  "Playing the video...",
							  "Not able to play the movie",
							  "Coming back to movies menu...",
							  "Search movies",
							  "Purchased movies",
							  "Messages",
							  "The concierge has received the message",
							  "Congratulations!. The movie has been succesfully bought. Thank you.",
							  "Modify order",
							  "This movie is now playing on",
							  "your TV"};

	
	/* VARIABLES ===================================================================================================*/
	public HashMap<String, String> translations = null;
	
	/*==============================================================================================================*/
	public Texts(Context argContext){
		// The context is used only to build the TranslationsQuery in loadTexts.
		context = argContext;
	}
	

	/**
	 *  Loading application traslated texts
	 */
	public void loadTexts(){
		try {
			// Request envelope: the method name selects the server operation, and Config supplies
			// the system name, guest language and token, so Config.guest must be set or the
			// NullPointerException lands in the catch below.
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("method", "translateTexts");
			jsonObj.put("app", Config.sysname);
			jsonObj.put("lang", Config.guest.currentLanguage);
			jsonObj.put("device", "android");
			jsonObj.put("version", "1.0");
			jsonObj.put("token", Config.token);
			JSONObject args = new JSONObject();
			// Each label is sent as both key and value, e.g. "Close" to "Close". Labels that
			// appear twice in the array, such as "New order" and "Confirmation", collapse to one
			// key because put replaces an existing entry.
			for(int i=0; i < labels.length; i++)
				args.put(labels[i],labels[i]);
			jsonObj.put("arguments", args);
			TranslationsQuery tquery = new TranslationsQuery(context);
			// The call waits on get() for the query's result; any exception from it, or a null
			// result reaching getJSONObject, ends in the catch.
			JSONObject jsonResult = tquery.execute(jsonObj).get();
			// A reply without a "texts" object throws JSONException here, before the map is
			// replaced.
			JSONObject texts = jsonResult.getJSONObject("texts");
			// The map is created only after a reply arrives. On any failure the previous map, or
			// the untranslated labels, stay in place.
			translations = new HashMap<String,String>();
			// Copies every key the server returned, so labels missing from the reply are absent
			// from the map.
			Iterator<?> iterator = texts.keys();
			while(iterator.hasNext()){
				String key = (String)iterator.next();
				String value = texts.getString(key);
				translations.put(key,value);
				// A value equal to its key means the server returned the label unchanged; it is
				// still stored and only logged.
				if(key.equals(value)) 
					Log.d(Utils.SPLASH,"No traducido: "+value);
			}
				
		} catch (Exception e) {
			e.printStackTrace();
			// The label-to-itself fallback is built only when no map exists yet. If the failure
			// happens while keys are being copied, the new map already exists and keeps only the
			// entries copied so far.
			if (translations == null) {
				translations = new HashMap<String,String>();
				for (String label : labels)
					translations.put(label, label);
			}
		}
	}

	/**
	 * Returns a label translation
	 * @param label			Original label
	 * @return Translated text
	 */
	public String translate(String label){
		// Returns null for labels missing from the reply.
		return translations.get(label);
	}
}
