/*
 * Runs the library screen. The constructor shows the welcome child of the library flipper, fills
 * the header from the chosen menu and wires the back and search buttons; two seconds later it asks
 * the server for the categories. The reply comes back through getLibraryCategoriesHandler, which
 * builds the category list with an extra "All videos" entry first. Tapping an entry or submitting
 * a search hands the work to Category on the same layout. Utils.currentMenu is set to "search" for
 * a search and cleared for a category.
 */
package es.melvono.controller.menus;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorrobex.oss.android.animation.AnimationFactory;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.adapters.LibraryCategoriesAdapter;
import es.melvono.controller.configuration.Config;
import es.melvono.controller.submenus.library.Category;
import es.melvono.controller.utils.LibraryCategory;
import es.melvono.controller.utils.Utils;
import es.melvono.model.LibraryQuery;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Library class
 * 
 * Shows the library based on different views:
 * 	- Welcome
 * 	- Categories list
 * 	- Category
 */
public class Library {

	/**
	 * Child indices of libraryFlipper; the search view uses child 4, which has no constant here.
	 */
	public static int LIBRARY_WELCOME = 0;
	public static int LIBRARY_CATEGORY = 1;
	public static int LIBRARY_INFO = 2;

	private RelativeLayout layout = null;
	private Context context = null;
	private ListView categoriesList = null;
	private ArrayList<LibraryCategory> categories = null;
	private ProgressBar listProgressBar = null;

	private TextView libraryTitle = null;
	private TextView libraryText = null;
	private ViewFlipper libraryFlipper = null;
	private ViewFlipper mainFlipper = null;
	private String[] categoriesNames = null;
	private ProgressBar progressBar = null;
	private Button backBtn = null;
	
	private Button searchBtn = null;
	private EditText input = null;
	private TextView title = null;
	
	private LinearLayout leftMenu = null;
	private InputMethodManager manager = null;

	/**
	 * position indexes Config.guest.menus and picks the name shown in the header.
	 */
	public Library(final Context argContext, RelativeLayout argLayout, int position) {

		layout = argLayout;
		context = argContext;
		categoriesList = (ListView) layout.findViewById(R.id.libraryCategoriesList);
		listProgressBar = (ProgressBar) layout.findViewById(R.id.libraryListProgressBar);
		progressBar = (ProgressBar) layout.findViewById(R.id.libraryProgressBar);
		title = (TextView) layout.findViewById(R.id.libraryCategoriesTitle);
		libraryFlipper = (ViewFlipper) layout.findViewById(R.id.libraryFlipper);
		mainFlipper = (ViewFlipper) layout.findViewById(R.id.mainFlipper);
		backBtn = (Button) layout.findViewById(R.id.libraryBackButton);
		searchBtn = (Button) layout.findViewById(R.id.librarySearchButton);

		libraryTitle = (TextView) layout.findViewById(R.id.libraryWelcomeTitle);
		libraryText = (TextView) layout.findViewById(R.id.libraryWelcomeText);
		leftMenu = (LinearLayout) layout.findViewById(R.id.mainGridView);
		
		manager = (InputMethodManager) layout.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		AnimationFactory.flipTransition(libraryFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, LIBRARY_WELCOME);

		libraryTitle.setText(Utils.texts.translate("Welcome to the library"));
		libraryText.setText(Config.welcomeLibraryText);
		title.setText(Utils.texts.translate("Categories"));

		ImageView menuImage = (ImageView) layout.findViewById(R.id.menuImage);
		TextView menuTitle = (TextView) layout.findViewById(R.id.menuTitle);

		menuImage.setImageResource(R.drawable.icon_library_up);
		menuTitle.setText(Config.guest.menus[position].getName());

		Handler handler = new Handler();

		// The category request starts 2000 ms after construction, on the thread that created the
		// Handler, which must have a Looper. The list stays empty until the reply arrives.
		handler.postDelayed(new Runnable() {
			public void run() {
				getLibraryCategories();
			}
		}, 2000);

		// Only the main progress bar is hidden here; the list's own bar is passed to the query.
		progressBar.setVisibility(View.GONE);

		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				leftMenu.setVisibility(View.VISIBLE);

				ImageView menuImage = (ImageView) layout.findViewById(R.id.menuImage);
				TextView menuTitle = (TextView) layout.findViewById(R.id.menuTitle);

				menuImage.setImageResource(0);
				menuTitle.setText("");

				AnimationFactory.flipTransition(mainFlipper, AnimationFactory.FlipDirection.RIGHT_LEFT, MainMenu.WELCOME_MENU);

				Welcome welcomeView = new Welcome(layout);
				welcomeView.setText();
			}
		});

		searchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				AnimationFactory.flipTransition(libraryFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, 4);
				TextView libraryTitle = (TextView) layout.findViewById(R.id.librarySearchTitle);
				libraryTitle.setText(Utils.texts.translate("Search videos"));

				input = (EditText) layout.findViewById(R.id.librarySearchInput);
				// Each tap on search sets a new listener, replacing the one set by the previous
				// tap.
				input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// custom IME action id of the search input
						if (actionId == 99) {

							manager.hideSoftInputFromWindow(input.getWindowToken(), 0);

							Utils.currentMenu = "search";

							String searchKey = input.getText().toString();
							// Category gets no id and the typed text as its search key, the
							// reverse of a list tap, which passes an id and no key.
							new Category(null, layout, searchKey);
						}
						// Returning false lets the default handling of the editor action go on as
						// well.
						return false;
					}
				});

			}
		});

	}

	/**
	 * Gets the list of library categories from the server
	 */
	private void getLibraryCategories() {

		JSONObject jsonObj = new JSONObject();
		try {

			jsonObj.put("device", "android");
			jsonObj.put("version", "1.0");
			jsonObj.put("lang", Config.guest.currentLanguage);
			jsonObj.put("token", Config.token);
			jsonObj.put("room", Config.room.id);
			jsonObj.put("guest", Config.guest.id);
			jsonObj.put("app", Config.sysname);
			jsonObj.put("method", "getCatLibrary");
			// Passes this object and the name of the public method below,
			// getLibraryCategoriesHandler, which takes the reply.
			new LibraryQuery(context, this, "getLibraryCategoriesHandler", null, listProgressBar).execute(jsonObj);

		} catch (Exception e) {
			// A failure while building or starting the request is only logged, leaving the list
			// empty.
			e.printStackTrace();
		}

	}

	/**
	 * Gets the categories from the query
	 * 
	 * @param result
	 *            the results of the query
	 */
	public void getLibraryCategoriesHandler(JSONObject result) {

		try {

			JSONArray arrayCategories = result.getJSONArray("categories");
			categories = new ArrayList<LibraryCategory>();
			// Has one slot more than the server's categories, for "All videos" at index 0. For
			// example, 3 categories give 4 names, and server entry i lands at i + 1.
			categoriesNames = new String[arrayCategories.length() + 1];

			LibraryCategory cat = new LibraryCategory("allVideos", Utils.texts.translate("All videos"));
			categories.add(cat);
			categoriesNames[0] = Utils.texts.translate("All videos");

			for (int i = 0; i < arrayCategories.length(); i++) {
				JSONObject categoryObj = arrayCategories.getJSONObject(i);
				String name = categoryObj.getString("name");
				
				// The id keeps whatever JSON type the server sent, while the fixed first entry
				// uses the string "allVideos".
				LibraryCategory cat1 = new LibraryCategory(categoryObj.get("id"), name);
				
				categoriesNames[i + 1] = name;
				
				// categories and categoriesNames grow in the same order, so list position p names
				// the same category in both.
				categories.add(cat1);

			}

		} catch (JSONException e) {
			// A reply without the categories, or an entry without its name or id, builds no list.
			e.printStackTrace();
			return;
		}

		LibraryCategoriesAdapter categoriesAdapter = new LibraryCategoriesAdapter(context, categoriesNames);

		categoriesList.setAdapter(categoriesAdapter);

		categoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long duration) {
				
				// Clearing currentMenu leaves search mode, which the search action sets to
				// "search".
				Utils.currentMenu = "";
				AnimationFactory.flipTransition(libraryFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, LIBRARY_CATEGORY);
				new Category(categories.get(position).id, layout, null);
				
				TextView categoryTitle = (TextView) layout.findViewById(R.id.libraryCategoryTitle);
				categoryTitle.setText(categories.get(position).name);

			}
		});

	}
	
	/**
	 * Hides the main grid view with the menus
	 */
	public void hideGridView() {
		
		// Undone by the back button, which makes the grid visible again.
		leftMenu.setVisibility(View.GONE);
		
	}

}
