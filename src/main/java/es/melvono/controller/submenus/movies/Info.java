/*
 * Drives the movie detail screen: the constructor picks the adult or regular set of widgets by
 * Utils.currentMovie.adult, and fillData writes title, price and description and wires the
 * buttons. The buy button branches on isMoviePurchased, which waits for a query listing active
 * movies. An owned movie gets a button that opens LanguageSelection; an unowned one sends a
 * getAvailablePackOrders request through PacksQuery. checkPacksHandler then routes to parental
 * control, pack selection or purchase. fillData must be called after the constructor, since it
 * uses the widgets and fields set there.
 */
package es.melvono.controller.submenus.movies;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorrobex.oss.android.animation.AnimationFactory;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.configuration.Config;
import es.melvono.controller.media.MoviesPlayer;
import es.melvono.controller.utils.Movie;
import es.melvono.controller.utils.Pack;
import es.melvono.controller.utils.Utils;
import es.melvono.model.PacksQuery;
import es.melvono.model.SynchQuery;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Movie Information class. 
 * 
 */
public class Info {
	
	private Button backBtn = null;
	private Button trailerBtn = null;
	private Button buyBtn = null;
	private ViewFlipper vf = null;
	private TextView data = null;
	private TextView title = null;
	private TextView price = null;
	private ImageView image = null;
	private Movie movie = null;
	private Drawable cover = null;
	private RelativeLayout layout = null;
	private Context context = null;
	private ProgressBar spinner = null;
	
	/**
	 * Class constructor. It draws the InformationMovie screen elements.
	 * It sets the screens components listeners.
	 *
	 * @param argLayout Layout handler.
	 * @param argMovie Selected movie handler.
	 * @param argCover Selected movie drawable cover handler.
	 */
	public Info(RelativeLayout argLayout, Movie argMovie, Drawable argCover, Context argContext) {

		//Get elements from Layout
		spinner = (ProgressBar)argLayout.findViewById(R.id.moviesProgressBar);
		// The adult choice is read from Utils.currentMovie, not from argMovie, so both must refer
		// to the same movie for the widgets to match the data shown.
		backBtn = Utils.currentMovie.adult ? (Button) argLayout.findViewById(R.id.adultMovieBtnBack) : (Button) argLayout.findViewById(R.id.movieBtnBack);
		backBtn.setText(Utils.texts.translate("Back"));
		// Adult movies get no trailer button, so trailerBtn stays null and every later use is
		// guarded by a null check.
		trailerBtn = Utils.currentMovie.adult ? null : (Button) argLayout.findViewById(R.id.movieBtnTrailer);
		if(trailerBtn != null) trailerBtn.setText(Utils.texts.translate("Watch trailer"));
		buyBtn = Utils.currentMovie.adult ? (Button) argLayout.findViewById(R.id.adultMovieBtnBuy) : (Button) argLayout.findViewById(R.id.movieBtnBuy);
		buyBtn.setText(Utils.texts.translate("Buy"));
		vf = (ViewFlipper) argLayout.findViewById(R.id.moviesFlipper);
		data = Utils.currentMovie.adult ? (TextView) argLayout.findViewById(R.id.adultMovieData) : (TextView) argLayout.findViewById(R.id.movieData);
		image = Utils.currentMovie.adult ? (ImageView) argLayout.findViewById(R.id.adultMovieCover) : (ImageView) argLayout.findViewById(R.id.movieCover);
		title = Utils.currentMovie.adult ? (TextView) argLayout.findViewById(R.id.adultMovieTitle) : (TextView) argLayout.findViewById(R.id.movieTitle);
		price = Utils.currentMovie.adult ? (TextView) argLayout.findViewById(R.id.adultMoviePrice) : (TextView) argLayout.findViewById(R.id.moviePrice);
		
		movie = argMovie;
		cover = argCover;
		layout = argLayout;
		context = argContext;
	}
	
	/**
	 * Fill the Information screen.
	 *
	 */
	public void fillData(){
		
		// The taxes label is not kept as a field, so it is looked up here with the same
		// adult/regular choice as the constructor.
		TextView taxesString = null;
		if(Utils.currentMovie.adult){
			taxesString = (TextView) layout.findViewById(R.id.adultMovieTaxes); 
		}else{
			taxesString = (TextView) layout.findViewById(R.id.movieTaxes); 
		}
		
		taxesString.setText(Utils.texts.translate("Taxes not included"));
		data.setMovementMethod(new ScrollingMovementMethod());
		image.setBackground(cover);
		
		String strTitle = Utils.formatString(movie.name, 24);
		title.setText(strTitle);
		// The currency side comes from the hotel configuration: with currency "EUR" and price 5
		// this gives "EUR 5" when currencyLeft is true and "5 EUR" otherwise.
		String priceString = Config.hotel.currencyLeft ? Config.hotel.currency + " " + movie.price : movie.price + " " + Config.hotel.currency;
		price.setText(priceString);
		
		String infoText = "";
		infoText = Utils.texts.translate("Original title") + "\n" + movie.origname + "\n\n";
		infoText += Utils.texts.translate("Length") + "\n" + movie.length + " min\n\n";
		infoText += Utils.texts.translate("Languages") + "\n";
		// Joins language names with a bare comma and no trailing one: names A and B give "A,B"; an
		// empty list leaves the line blank.
		for(int i=0; i<movie.languages.size(); i++){
			infoText += movie.languages.get(i).name;
			if(i != movie.languages.size() - 1) infoText += ",";
		}
		
		infoText += "\n\n" + Utils.texts.translate("Director") + "\n" + movie.director + "\n\n";
		infoText += Utils.texts.translate("Actors") + "\n" + movie.actors + "\n\n";
		infoText += Utils.texts.translate("Sinopsis") + "\n" + movie.sinopsis;
		
		data.setText(infoText);
		
		// Button Event Listeners
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Back to MoviesMenu
				if(Utils.lastSubmenu.equals("searchMovies")){
					AnimationFactory.flipTransition(vf, AnimationFactory.FlipDirection.RIGHT_LEFT, 5);
				}
				else{
					if(Utils.lastSubmenu.equals("purchasedMovies")){
						AnimationFactory.flipTransition(vf, AnimationFactory.FlipDirection.RIGHT_LEFT, 0);
					}
					else{
						if(Utils.currentMovie.adult){
							AnimationFactory.flipTransition(vf, AnimationFactory.FlipDirection.RIGHT_LEFT, 9);
						}else{
							AnimationFactory.flipTransition(vf, AnimationFactory.FlipDirection.RIGHT_LEFT, 0);
						}
					}
				}
			}
		});
		
		if(trailerBtn != null){
			trailerBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Watch Movie Trailer in streaming
					String videoURL = "http://trailershls.srv.media-vendor.example/trailer-id" + movie.id + ".m3u8";
					Utils.moviesPlayer = new MoviesPlayer(layout, context);
					Utils.moviesPlayer.playVideo(videoURL);
				}
			});
		}
		
		// Check if current movie is already purchased;
		if(isMoviePurchased(movie.id)){
			buyBtn.setText("Watch movie");
			buyBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Show language selection drop down and watch
					new LanguageSelection(layout);
					AnimationFactory.flipTransition(vf, AnimationFactory.FlipDirection.LEFT_RIGHT, 4);
				}
			});
		}
		else{
			buyBtn.setText(Utils.texts.translate("Buy"));
			buyBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Header fields come from the shared Config state; objectid is taken from
					// Utils.currentMovie rather than the movie field.
					JSONObject jsonObj = new JSONObject();
					JSONObject args = new JSONObject();
					
					try{
					
						jsonObj.put("device", "android");
						jsonObj.put("version", "1.0"); 
						jsonObj.put("lang", Config.guest.currentLanguage);
						jsonObj.put("token", Config.token);
						jsonObj.put("room", Config.room.id);
						jsonObj.put("guest", Config.guest.id);
						jsonObj.put("app", Config.sysname);
						jsonObj.put("method", "getAvailablePackOrders");
						args.put("type","movie");
						args.put("objectid",Utils.currentMovie.id);
						jsonObj.put("arguments", args);
						
						// PacksQuery receives this instance, the handler name checkPacksHandler
						// and the spinner. Any exception while building or starting the request is
						// only printed, leaving the screen unchanged.
						new PacksQuery(context, "checkPacksHandler", spinner, Info.this).execute(jsonObj);		
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		
	}
	
	/**
	 * Routes the result of the pack query. With at least one pack, it parses each entry into a
	 * Pack of id, name, time and price. It then goes to ParentalControl when a parental code is
	 * set (anything but -1), or to PackSelection otherwise. With null or an empty array, it goes
	 * to ParentalControl with no packs, or straight to Purchase with no pack. The name matches the
	 * string handed to PacksQuery in fillData.
	 */
	public void checkPacksHandler(JSONArray arrayPacks){
		
		if(arrayPacks != null && arrayPacks.length() > 0){
			try{
				ArrayList<Pack> packs = new ArrayList<Pack>();
				for(int i = 0; i < arrayPacks.length(); i++){
					JSONObject obj = arrayPacks.getJSONObject(i);
					// getInt and getString throw if a field is missing or cannot be converted; the
					// catch below then prints it and no screen flip happens.
					Pack pack = new Pack(obj.getInt("id"), obj.getString("name"), obj.getString("time"), obj.getInt("price"));
					packs.add(pack);
				}
				
				if(Config.guest.parentalCode != -1){
					AnimationFactory.flipTransition(vf, AnimationFactory.FlipDirection.LEFT_RIGHT, 10);
					new ParentalControl(layout, Utils.currentMovie, packs);
				}
				else{
					AnimationFactory.flipTransition(vf, AnimationFactory.FlipDirection.LEFT_RIGHT, 12);
					new PackSelection(layout, packs);
				}
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}
		else{
			if(Config.guest.parentalCode != -1){
				AnimationFactory.flipTransition(vf, AnimationFactory.FlipDirection.LEFT_RIGHT, 10);
				new ParentalControl(layout, Utils.currentMovie, null);
			}
			else{
				AnimationFactory.flipTransition(vf, AnimationFactory.FlipDirection.LEFT_RIGHT, 2);
				new Purchase(layout, null);
			}
		}
	}
	
	/**
	 * Check if current movie has been already purchased
	 * 
	 * 
	 * @param id current movie id.
	 * @return true or false depending if the movie has been purchased.
	 */
	public boolean isMoviePurchased(int id){
		
		JSONObject jsonObj = new JSONObject();
		
		try{
			jsonObj.put("device", "android");
			jsonObj.put("version", 1); 
			jsonObj.put("lang", Config.guest.currentLanguage);
			jsonObj.put("token", Config.token);
			jsonObj.put("room", Config.room.id);
			jsonObj.put("guest", Config.guest.id);
			jsonObj.put("app", Config.sysname);
			jsonObj.put("method", "getActiveMovies");
			
			SynchQuery call = new SynchQuery(context.getApplicationContext());
			// get() waits for the query's result, so this method does not return until the call
			// answers or fails.
			JSONObject response = call.execute(jsonObj).get();
			// A reply without a movies array throws here; like every exception in this method it
			// is printed and the method falls through to false, as it also does when no id
			// matches.
			JSONArray ArrayMovies = response.getJSONArray("movies");
			for (int i = 0; i < ArrayMovies.length(); i++) {
				JSONObject c_movie = ArrayMovies.getJSONObject(i);
				int movieID = c_movie.getInt("id");
				if(movieID == id) return true;
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
}
