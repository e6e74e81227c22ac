/*
 * Builds and drives the movies menu inside a room-screen layout, fetching data from the hotel
 * server and flipping a ViewFlipper between a category list, adult-content views, a search view
 * and cover grids. Each server request is a JSON object with the same device, language, token,
 * room, guest and app fields plus a method name, sent through MoviesQuery along with the name of
 * the public handler here that matches it. Every movie list response ends in getMoviesData, which
 * parses the movies, builds cover URLs and starts a MoviesImageQuery that calls
 * fillMoviesCoversHandler. That handler picks the grid and flipper child to show. The fields
 * isAdult, specialMenu, categoryPressed and number carry state between the request, parse and
 * display steps, so they must be set before the response arrives.
 */
package es.melvono.controller.menus;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorrobex.oss.android.animation.AnimationFactory;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.adapters.RoomshopCategoriesAdapter;
import es.melvono.controller.adapters.MoviesCoversAdapter;
import es.melvono.controller.configuration.Config;
import es.melvono.controller.media.SurfaceVideoView;
import es.melvono.controller.utils.Category;
import es.melvono.controller.utils.Language;
import es.melvono.controller.utils.Movie;
import es.melvono.controller.utils.Utils;
import es.melvono.model.MoviesImageQuery;
import es.melvono.model.MoviesQuery;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Movies
{
	public static final String ITEM_TITLE = "title";
	public static final String ITEM_CAPTION = "caption";
	
	// Number of latest movies requested
	private static int NUMBER_LATEST_FILMS = 8;

	private Context context;
	private ViewFlipper viewFlipper;
	private Button searchButton;
	private Button ticketsButton;
	private RelativeLayout menuLayout;
	private ArrayList<Category> categories;
	private ArrayList<Category> adultCategories;
	private ArrayList<Movie> movies;
	private ArrayList<Drawable> covers;
	private ViewFlipper moviesFlipper;
	/**
	 * Category of the most recently parsed movie; each movie in a response overwrites it.
	 */
	private String category;
	/**
	 * Count of movies parsed from the current response, shown as the "N movies" label; zeroed when
	 * a response is parsed and again after display.
	 */
	private int number;
	private EditText input;
	private ArrayList<URL> urls;
	/**
	 * Title override for the cover grid; when null, fillMoviesCoversHandler uses categoryPressed
	 * instead.
	 */
	private String specialMenu;
	public ProgressBar progressBar;
	private SurfaceVideoView tvView;
	private int position;
	/**
	 * Shared mode flag. getMovies reads it to pick which category list a position indexes,
	 * getMoviesData reads it for cover size, and fillMoviesCoversHandler reads it to choose the
	 * adult grid. Each entry point sets it before its request goes out.
	 */
	public boolean isAdult;
	private String categoryPressed;
	private RoomshopCategoriesAdapter adapter;
	/**
	 * Kept so that a newer movie list can cancel a covers download still running for the list it
	 * replaces.
	 */
	private MoviesImageQuery coversQuery;

	public Movies(Context ctx, RelativeLayout layout, int position) 
	{
		this.context = null;
		this.viewFlipper = null;
		this.searchButton = null;
		this.ticketsButton = null;
		this.menuLayout = null;
		this.categories = null;
		this.adultCategories = null;
		this.movies = null;
		this.covers = null;
		this.moviesFlipper = null;
		this.category = "";
		this.number = 0;
		this.input = null;
		this.urls = null;
		this.specialMenu = "";
		this.progressBar = null;
		this.tvView = null;
		this.position = 0;
		this.isAdult = false;
		this.categoryPressed = "";
		this.coversQuery = null;
		
		menuLayout = layout;
		context = ctx;
		searchButton = (Button) layout.findViewById(R.id.searchButton);
		ticketsButton = (Button) layout.findViewById(R.id.ticketsButton);
		viewFlipper = (ViewFlipper) layout.findViewById(R.id.mainFlipper);
		progressBar = (ProgressBar) layout.findViewById(R.id.moviesProgressBar);
		
		this.position = position;
		
		moviesFlipper = (ViewFlipper) menuLayout.findViewById(R.id.moviesFlipper);
		// Starts the inner flipper on child 0, which holds the category list and the main movies
		// grid.
		AnimationFactory.flipTransition(moviesFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, 0);
    	
    	TextView title = (TextView) menuLayout.findViewById(R.id.moviesListTitle);
		title.setText(Utils.texts.translate("Categories"));
		
		// Hide TV view
    	tvView = (SurfaceVideoView) layout.findViewById(R.id.videoView);
    	if (tvView != null)
    		tvView.setVisibility(View.GONE);		

		// Get categories and latest movies
    	Handler handler = new Handler();
    	// Both requests and the usedMoviesMenu flag run on this thread after a 2000 ms delay, not
    	// during construction.
    	handler.postDelayed(new Runnable() 
    	{
    	     public void run()
    	     {
    	    	 getCategories();
    	    	 // Download the latest movies available
    	    	 getLatestMovies();
    	    	 
    	    	 Utils.usedMoviesMenu = true;
    	     }
    	}, 2000);
		
		// Movies search button
		searchButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				searchButtonAction();
			}
		});
		
		// Movies purchased button
		ticketsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Utils.lastSubmenu = "purchasedMovies";
				// Cleared so the purchased list is sized and shown as regular movies, not in the
				// adult grid.
				isAdult = false;
				getMoviesPurchased();
			}
		});
		
		// Back button
		Button backBtn = (Button) layout.findViewById(R.id.moviesBackButton);
		
		backBtn.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				Utils.currentMenu = "welcome";
				
				if (tvView != null)
					tvView.setVisibility(View.VISIBLE);
				
				// For the "beiptv" system the welcome screen is not restored; only currentMenu and
				// the TV view change.
				if (!Config.sysname.equals("beiptv"))
				{
					LinearLayout leftMenu = (LinearLayout) menuLayout.findViewById(R.id.mainGridView);
					leftMenu.setVisibility(View.VISIBLE);
					ImageView menuImage = (ImageView) menuLayout.findViewById(R.id.menuImage);
					TextView menuTitle = (TextView) menuLayout.findViewById(R.id.menuTitle);
					
					// Resource id 0 clears the header image set by latestMoviesHandler.
					menuImage.setImageResource(0);
					menuTitle.setText("");
					
					AnimationFactory.flipTransition(viewFlipper, AnimationFactory.FlipDirection.RIGHT_LEFT, MainMenu.WELCOME_MENU);
					Welcome welcomeView = new Welcome(menuLayout);
					welcomeView.setText();
				}
				
			}
		});
		
	}
	
	// Request categories from the server
	private void getCategories()
	{
		JSONObject jsonObj = new JSONObject();
		JSONObject args = new JSONObject();
		
		try 
		{
			jsonObj.put("device", "android");
			jsonObj.put("version", "1.0");
			jsonObj.put("lang", Config.guest.currentLanguage);
			jsonObj.put("token", Config.token);
			jsonObj.put("room", Config.room.id);
			jsonObj.put("guest", Config.guest.id);
			jsonObj.put("app", Config.sysname);
			jsonObj.put("method", "getCatMovies");
			
			// Always asks for adult categories too; whether they are shown depends on
			// Config.guest.adult in the handler.
			args.put("adult", true);
			
			jsonObj.put("arguments", args);
			
			// The null fourth argument matches the other requests here, none of which pass that
			// value.
			new MoviesQuery(context, this, "getCategoriesHandler", null, progressBar).execute(jsonObj);
		} 
		catch (Exception e) 
		{	
			e.printStackTrace();
		}		
	}
	
	// Parse categories JSON object
	public void getCategoriesHandler(JSONObject resultCats) 
	{
		// Rebuilt on each response, so the list is never merged with an earlier one.
		categories = new ArrayList<Category>();
		
		Category cat;
		Category cat1;
		
		JSONArray arrayCats;
		JSONArray arrayAdultCats;
		
		try 
		{
			arrayCats = resultCats.getJSONArray("categories");
			
			// Synthetic first entry with id -2; clicks on it are recognised by its translated
			// name, not its id.
			cat = new Category(-2, Utils.texts.translate("Latest movies"), false);
			categories.add(cat);
			
			for (int i = 0; i < arrayCats.length(); i++) 
			{
				JSONObject jsonCat = arrayCats.getJSONObject(i);
				
				cat1 = new Category(jsonCat.getInt("id"), jsonCat.getString("name"), jsonCat.getBoolean("adult"));
				categories.add(cat1);
			}
			
			// Adult genres are parsed and the "Adult" entry (id -1) is appended after all server
			// categories only for adult guests. If parsing fails partway, the entry is not added.
			if (Config.guest.adult)
			{
				arrayAdultCats = resultCats.getJSONArray("adult");
				adultCategories = new ArrayList<Category>();
				
				for (int i = 0; i < arrayAdultCats.length(); i++) 
				{
					JSONObject jsonCat = arrayAdultCats.getJSONObject(i);
					
					cat1 = new Category(jsonCat.getInt("id"), jsonCat.getString("name"), jsonCat.getBoolean("adult"));
					adultCategories.add(cat1);
				}
				
				// Add the adult category to the categories list
				cat1 = new Category(-1, Utils.texts.translate("Adult"), true);
				categories.add(cat1);
			}
			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}

		adapter = new RoomshopCategoriesAdapter(context, categories);
		ListView moviesList = (ListView) menuLayout.findViewById(R.id.moviesList);
		
		moviesList.setAdapter(adapter);
		
		moviesList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long duration) 
			{
				// Save last movies menu
				Utils.lastSubmenu = "mainMovies";
				
				// Save the name of the category clicked
				categoryPressed = categories.get(position).name;
				
				// Check whether it is the special category 'Latest movies' or not
				if (categoryPressed.equals(Utils.texts.translate("Latest movies")))
				{
					isAdult = false;
					getLatestMovies();
				}
				else
				{				
					// Is it adult category?
					if (categories.get(position).id == -1)
					{
						isAdult = true;
						
						// Guest has accepted to browse adult movies?
						if (!Config.guest.adultEnabled)
						{
							AnimationFactory.flipTransition(moviesFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, 7);
							
							TextView title = (TextView) menuLayout.findViewById(R.id.adultEnableTitle);
							title.setText(Utils.texts.translate("Adult"));
							
							TextView text = (TextView) menuLayout.findViewById(R.id.adultEnableText);
							text.setText(Utils.texts.translate("Do you agree to view or browse adult content?"));
						
							TextView yes = (TextView) menuLayout.findViewById(R.id.adultEnableBtnConfirm);
							yes.setText(Utils.texts.translate("Yes"));
							
							// Configuration if the guest accepts
							yes.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v) 
								{
									// Guest has accepted that he wants watch adult movies
									Config.guest.adultEnabled = true;
									
									showAdultMovies(position);
								}
							});
							
							TextView no = (TextView) menuLayout.findViewById(R.id.adultEnableBtnCancel);
							no.setText(Utils.texts.translate("No"));							
							
							// Configuration if the guest doesn't accept
							no.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v) 
								{
									AnimationFactory.flipTransition(moviesFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, 0);
								}
							});
						}
						// If he accepted then show the categories
						else
						{
							showAdultMovies(position);
						}
						
					}
					else
					{
						isAdult = false;
						
						// Get the movies for the category chosen
						getMovies(position);
					}
				}
			}
		});
	}
	
	// Show available genres for adult movies
	private void showAdultMovies(final int position)
	{
		// Child 8 shows the adult genre list; the header reads, e.g., "12 Genres" for twelve adult
		// categories.
		AnimationFactory.flipTransition(moviesFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, 8);
		
		TextView title = (TextView) menuLayout.findViewById(R.id.adultListTitle);
		TextView number = (TextView) menuLayout.findViewById(R.id.adultListNumber);
		
		title.setText(Utils.texts.translate("Adult"));
		number.setText(adultCategories.size() + " " + Utils.texts.translate("Genres"));
		
		adapter = new RoomshopCategoriesAdapter(context, adultCategories);
		ListView adultList = (ListView) menuLayout.findViewById(R.id.adultList);

		adultList.setAdapter(adapter);
		
		adultList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long duration) 
			{
				// The inner position indexes adultCategories; isAdult is still true from the outer
				// click, so getMovies looks up the id there.
				getMovies(position);
			}
		});		
	}
	
	// Request movies from the server
	private void getMovies(int position)
	{
		JSONObject jsonObj = new JSONObject();
		JSONObject args = new JSONObject();
	
		try 
		{
			jsonObj.put("device", "android");
			jsonObj.put("version", "1.0");
			jsonObj.put("lang", Config.guest.currentLanguage);
			jsonObj.put("token", Config.token);
			jsonObj.put("room", Config.room.id);
			jsonObj.put("guest", Config.guest.id);
			jsonObj.put("app", Config.sysname);
			jsonObj.put("method", "getMovies");
			
			// The same position means different lists depending on isAdult. Position 3 sends
			// categories.get(3).id normally, but adultCategories.get(3).id while browsing adult
			// genres.
			args.put("catid", isAdult ? adultCategories.get(position).id : categories.get(position).id);
			
			jsonObj.put("arguments", args);
			
			// specialMenu reaches getMoviesData only through the MoviesQuery call, so this list
			// normally gets the clicked category name as its title.
			new MoviesQuery(context, this, "getMoviesData", null, progressBar).execute(jsonObj);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	// Parse movies JSON object
	public void getMoviesData(JSONObject result, String specialMenu) 
	{
		urls = new ArrayList<URL>();
		movies = new ArrayList<Movie>();
		// Each response counts its own movies, and covers still on their way belong to the list
		// replaced here, so they are dropped
		number = 0;
		// cancel(false) lets a running download finish its current step but stops its result from
		// being delivered.
		if (coversQuery != null)
			coversQuery.cancel(false);
		
		this.specialMenu = specialMenu;
		
		JSONArray arrayMovies;
		JSONArray jsonLanguages;
		JSONObject jsonMovie;
		JSONObject jsonLang;
		ArrayList<Language> languages;
		Language lang;
		Movie movie;
		URL url;
		
		try 
		{
			arrayMovies = result.getJSONArray("movies");
			
			for (int i = 0; i < arrayMovies.length(); i++) 
			{
				jsonMovie = arrayMovies.getJSONObject(i);
				
				jsonLanguages = jsonMovie.getJSONArray("languages");
				
				languages = new ArrayList<Language>();
				
				for (int j = 0; j < jsonLanguages.length(); j++) 
				{
					// The language name is passed for both of the first two Language arguments.
					jsonLang = (JSONObject) jsonLanguages.get(j);
					
					lang = new Language(jsonLang.getString("name"), jsonLang.getString("name"), jsonLang.getString("iso"), jsonLang.getString("suffix"));
					languages.add(lang);
				}
				
				category = jsonMovie.getString("category");
				// Counts one per parsed movie. If a later field throws, the counter and the lists
				// keep the movies added before it.
				number++;
			
				// Create movie object
				movie = new Movie(jsonMovie.getInt("id"), jsonMovie.getString("name"), jsonMovie.getString("origname"), 
						jsonMovie.getString("category"), jsonMovie.getInt("length"), jsonMovie.getString("cover"), 
						jsonMovie.getString("director"), jsonMovie.getString("actors"), jsonMovie.getString("sinopsis"), 
						jsonMovie.getInt("price"), languages, jsonMovie.getString("trailer"), jsonMovie.getBoolean("adult"), "");	
				movies.add(movie);
				
				int width;
				int height;
				
				// Add the url to get the covers images
				if (isAdult)
				{
					width = Utils.fromDpToPixel(300);
					height = Utils.fromDpToPixel(200);
				}
				else
				{
					width = Utils.fromDpToPixel(180);
					height = Utils.fromDpToPixel(200);					
				}
				
				// For movie id 42 with a converted size of 360 by 400 pixels, the query ends in
				// "id=42&size=360x400". URLs are added in the same order as movies.
				url = new URL("http://" + Config.hotel.serverURL + "/image.php?type=movie&id=" + jsonMovie.getInt("id") + "&size=" + width + "x" + height);
				urls.add(url);
			}
			
			// Fill movies covers in a thread
			coversQuery = new MoviesImageQuery(context.getResources(), this);
			coversQuery.execute(urls);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	public void fillMoviesCoversHandler(ArrayList<Drawable> resultCovers) 
	{
		// Copies the downloaded drawables into a fresh list handed to the adapter together with
		// the parallel movies list.
		covers = new ArrayList<Drawable>();

		for (int i = 0; i < resultCovers.size(); i++) 
		{
			covers.add(resultCovers.get(i));
		}
		
		MoviesCoversAdapter picturesAdapter = new MoviesCoversAdapter(context, movies, covers, menuLayout, isAdult);
		
		GridView moviesGrid;
		TextView moviesNumber;
		TextView moviesCategory;
		int flipIndex;
		
		// Matches the exact literal passed by moviesSearchedHandler; search results always go to
		// flipper child 5.
		if ((specialMenu != null) && (specialMenu.equals("Search movies")))
		{
			moviesGrid = (GridView) menuLayout.findViewById(R.id.searchGridView);
			moviesNumber = (TextView) menuLayout.findViewById(R.id.searchNumber);
			moviesCategory = (TextView) menuLayout.findViewById(R.id.searchTitle);
			flipIndex = 5;
		}
		else 
		{
			// Special case: if adult movies are being browsed outside the purchased
			// movies menu, show them in the adult movies view
			if ((isAdult) && (!Utils.lastSubmenu.equals("purchasedMovies")))
			{
				moviesGrid = (GridView) menuLayout.findViewById(R.id.adultGridView);
				moviesNumber = (TextView) menuLayout.findViewById(R.id.adultNumberMovies);
				moviesCategory = (TextView) menuLayout.findViewById(R.id.adultTitle);
				flipIndex = 9;
			}
			else
			{
				moviesGrid = (GridView) menuLayout.findViewById(R.id.moviesGridView);
				moviesNumber = (TextView) menuLayout.findViewById(R.id.moviesNumber);
				moviesCategory = (TextView) menuLayout.findViewById(R.id.moviesCategory);
				flipIndex = 0;
			}
		}
		
		moviesGrid.setAdapter(picturesAdapter);
		
		// Latest and search titles are the untranslated literals passed in, while purchased uses a
		// translated string.
		if (specialMenu != null)
			moviesCategory.setText(specialMenu);
		else
			moviesCategory.setText(categoryPressed);
		
		// Eight parsed movies show as "8 movies", with the word translated.
		moviesNumber.setText(String.format("%d", number) + " " + Utils.texts.translate("movies"));
		
		// Reset so a later response starts counting from zero even if getMoviesData is not its
		// entry point.
		number = 0;
		
		AnimationFactory.flipTransition(moviesFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, flipIndex);		
	}

	public void hideLeftMenu()
	{
		LinearLayout grid = (LinearLayout) menuLayout.findViewById(R.id.mainGridView);
		grid.setVisibility(LinearLayout.GONE);
	}
	
	// Get the latest movies
	private void getLatestMovies()
	{
		JSONObject jsonObj = new JSONObject();
		JSONObject args = new JSONObject();
	
		try 
		{
			jsonObj.put("device", "android");
			jsonObj.put("version", "1.0");
			jsonObj.put("lang", Config.guest.currentLanguage);
			jsonObj.put("token", Config.token);
			jsonObj.put("room", Config.room.id);
			jsonObj.put("guest", Config.guest.id);
			jsonObj.put("app", Config.sysname);
			jsonObj.put("method", "getMovies");
			
			// Sends only the count, NUMBER_LATEST_FILMS, instead of a category id.
			args.put("latest", NUMBER_LATEST_FILMS);
			
			jsonObj.put("arguments", args);
			
			new MoviesQuery(context, this, "latestMoviesHandler", null, progressBar).execute(jsonObj);
		} 
		catch (Exception e) 
		{	
			e.printStackTrace();
		}
	}
	
	// Action to execute after getting the latest movies
	public void latestMoviesHandler(JSONObject result)
	{
		// Update category and image title
		ImageView menuImage = (ImageView) menuLayout.findViewById(R.id.menuImage);
		TextView menuTitle = (TextView) menuLayout.findViewById(R.id.menuTitle);
		
		menuImage.setImageResource(R.drawable.icon_movies);
		// The header title comes from the guest's menu entry at the position given to the
		// constructor, so that index must be valid for Config.guest.menus.
		menuTitle.setText(Config.guest.menus[position].getName());

		// Also runs at startup from the delayed task, so the first grid shown is the latest
		// movies.
		getMoviesData(result, "Latest movies");
	}
	
	// Get the movies that the guest has purchased
	private void getMoviesPurchased()
	{
		JSONObject jsonObj = new JSONObject();
		
		try 
		{
			jsonObj.put("device", "android");
			jsonObj.put("version", 1);
			jsonObj.put("lang", Config.guest.currentLanguage);
			jsonObj.put("token", Config.token);
			jsonObj.put("room", Config.room.id);
			jsonObj.put("guest", Config.guest.id);
			jsonObj.put("app", Config.sysname);
			// This request sends no arguments object.
			jsonObj.put("method", "getActiveMovies");
			
			new MoviesQuery(context, this, "getMoviesPurchasedHandler", null, progressBar).execute(jsonObj);
		} 
		catch (Exception e) 
		{	
			e.printStackTrace();
		}
	}
	
	// Purchased movies data handler
	public void getMoviesPurchasedHandler(JSONObject result)
	{
		getMoviesData(result, Utils.texts.translate("Purchased movies"));
	}
	
	// Get the movies that match with the search parameter
	private void getMoviesSearched(String keyWord)
	{
		JSONObject jsonObj = new JSONObject();
		JSONObject args = new JSONObject();
	
		try 
		{
			jsonObj.put("device", "android");
			jsonObj.put("version", "1.0");
			jsonObj.put("lang", Config.guest.currentLanguage);
			jsonObj.put("token", Config.token);
			jsonObj.put("room", Config.room.id);
			jsonObj.put("guest", Config.guest.id);
			jsonObj.put("app", Config.sysname);
			jsonObj.put("method", "getMovies");
			
			args.put("search", keyWord);
			
			jsonObj.put("arguments", args);
			
			new MoviesQuery(context, this, "moviesSearchedHandler", null, progressBar).execute(jsonObj);
		} 
		catch (Exception e) 
		{	
			e.printStackTrace();
		}
	}
	
	public void moviesSearchedHandler(JSONObject result) 
	{
		// The cover download started here finishes later, after searchButtonAction has reset the
		// header to "0 movies". fillMoviesCoversHandler then writes the real count and flips to
		// child 5 again.
		getMoviesData(result, "Search movies");
		searchButtonAction();
	}
	
	private void searchButtonAction()
	{
		// Save last movies menu
		Utils.lastSubmenu = "searchMovies";
		// Search results are always laid out as regular movies.
		isAdult = false;
		
		AnimationFactory.flipTransition(moviesFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, 5);
		TextView moviesNumber = (TextView) menuLayout.findViewById(R.id.searchNumber);
		TextView moviesCategory = (TextView) menuLayout.findViewById(R.id.searchTitle);
		
		moviesCategory.setText(Utils.texts.translate("Search movies"));
		// Placeholder count before any search; unlike the title, the word "movies" is not
		// translated here.
		moviesNumber.setText("0 " + "movies");
		
		input = (EditText) menuLayout.findViewById(R.id.searchInputText);
		
    	// Each call replaces the previous listener on the same EditText, so repeated opens do not
    	// stack searches.
    	input.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Detect when the search action has been triggered
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					// Hide keyboard
					final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

					final String keyWord = input.getText().toString();
					getMoviesSearched(keyWord);
				}
				
				// Returning false leaves the event unconsumed, so the editor's default handling
				// still runs after the request is sent.
				return false;
			}});
	}
}
