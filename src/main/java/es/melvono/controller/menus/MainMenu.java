/*
 * Builds the main menu bar from the guest's configured menus. For each entry, it finds the
 * matching numbered button views in the layout, gives them an icon drawable and the menu's name,
 * and attaches a click listener. Each listener stores the section name in Utils.currentMenu,
 * rewrites the shared title icon and text, and sets up or loads that section's content. It then
 * flips the shared ViewAnimator, passing the menu constant. All of this is wired in the
 * constructor, and no section content is built until its button is clicked.
 */
package es.melvono.controller.menus;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import com.lorrobex.oss.android.animation.AnimationFactory;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.configuration.Config;
import es.melvono.controller.utils.Service;
import es.melvono.controller.utils.Utils;
import es.melvono.controller.utils.Windows;
import es.melvono.model.ConciergeServicesQuery;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainMenu 
{
	//Context
	private Context context = null;
	
	//Menu button
	private Button btn = null;
	
	//Flipper
	private ViewAnimator flipper = null;
	
	//Channels list
	private ListView channelsList = null;
	
	//Main layout
	private RelativeLayout layout = null;
		
	/**
	 * Shared title icon and text at the top of the menu layout; they are fields so that every
	 * click listener can rewrite them when its section opens.
	 */
	private ImageView menuImage = null;
	private TextView menuTitle = null;
	
	//Audio manager
	private AudioManager audioManager = null;
	
	//Audio seekbar
	private SeekBar seekBar = null;
	
	//Access to main activity
	private Activity activity = null;
	
	//Position of the menu currently being set up
	private int position = -1;
	
	//TV menu instance
	private TV tv = null;
	
	//Welcome menu
	static final int WELCOME_MENU = 0;
	//Info menu
	static final int INFO_MENU = 1;
	//Concierge menu
	static final int CONCIERGE_MENU = 2;
	//Roomshop menu
	static final int ROOMSHOP_MENU = 3;
	//Virtual menu
	static final int VIRTUAL_MENU = 4;
	//TV menu
	static final int TV_MENU = 5;
	//Movies menu
	static final int MOVIES_MENU = 6;
	//Library menu
	static final int LIBRARY_MENU = 7;
	
	//Constructor
	public MainMenu(Context argContext, ViewFlipper argFlipper, ListView argChannelsList, RelativeLayout menuLayout, AudioManager argAudioManager, SeekBar argSeekBar, Activity argActivity)
	{
		//Initialize GUI elements
		context = argContext;
		flipper = argFlipper;
		channelsList = argChannelsList;
		layout = menuLayout;
		audioManager = argAudioManager;
		seekBar = argSeekBar;
		activity = argActivity;
		
		//Menu support for xml menu icons
		Utils.IngesuiteMenus.put("WELCOME", WELCOME_MENU);
		Utils.IngesuiteMenus.put("INFO", INFO_MENU);
		Utils.IngesuiteMenus.put("CONCIERGE", CONCIERGE_MENU);
		Utils.IngesuiteMenus.put("ROOMSHOP", ROOMSHOP_MENU);
		Utils.IngesuiteMenus.put("VIRTUAL", VIRTUAL_MENU);
		Utils.IngesuiteMenus.put("TV", TV_MENU);
		Utils.IngesuiteMenus.put("MOVIES", MOVIES_MENU);
		Utils.IngesuiteMenus.put("LIBRARY", LIBRARY_MENU);
		// EPG, VIDEO and MESSAGES get ids 8 to 10, which have no constant or case in this class. A
		// guest menu with one of these ids, like WELCOME (0), reaches the default branch.
		Utils.IngesuiteMenus.put("EPG", 8);
		Utils.IngesuiteMenus.put("VIDEO", 9);
		Utils.IngesuiteMenus.put("MESSAGES", 10);

		// The position field doubles as the loop counter, so after the loop it equals
		// menus.length. Listeners that need their own index copy it into a final local first,
		// because reading the field at click time would give that last value. An empty menus array
		// sets up no buttons.
		for (position = 0; position <  Config.guest.menus.length; position ++)
		{
			// These lookups return the same shared title views on every pass.
			menuImage = (ImageView) menuLayout.findViewById(R.id.menuImage);
			menuTitle = (TextView) menuLayout.findViewById(R.id.menuTitle);
			
			// Views are found by resource name built from the loop index, so the layout must
			// declare btnN, btnNImage and btnNText for every menu index. For example, position 2
			// looks up btn2, btn2Image and btn2Text. getIdentifier returns 0 when a name is not
			// declared.
			int btnId = activity.getResources().getIdentifier("btn" + (position), "id", activity.getPackageName());
			LinearLayout btn = (LinearLayout) menuLayout.findViewById(btnId);
			
			int btnImageId = activity.getResources().getIdentifier("btn" + (position) + "Image", "id", activity.getPackageName());
			ImageView btnImage = (ImageView) menuLayout.findViewById(btnImageId);
			
			int btnTextId = activity.getResources().getIdentifier("btn" + (position) + "Text", "id", activity.getPackageName());
			TextView btnText = (TextView) menuLayout.findViewById(btnTextId);
			
			// The menu's id, not its position, picks the section. If the first configured menu has
			// id 5, button 0 opens TV.
			switch(Config.guest.menus[position].getId())
			{
				case INFO_MENU:
					
					btnImage.setBackground(layout.getResources().getDrawable(R.xml.info_button_actions));
				
					// Copied to a final local so the anonymous listener can still use it when
					// clicked.
					final String infoName = Config.guest.menus[position].getName();
					btnText.setText(infoName);
					
					//Add Info onClick event listener
					btn.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							Utils.currentMenu = "info";
							
							//Change menu title
							menuImage.setImageResource(R.drawable.icon_info);
							menuTitle.setText(infoName);
							
							WebView infoView = (WebView) layout.findViewById(R.id.infoView);
						    // A plain WebViewClient keeps link navigation inside this WebView
						    // instead of handing URLs to another app.
						    infoView.setWebViewClient(new WebViewClient());
						    infoView.getSettings().setJavaScriptEnabled(true);
						    // Alpha 0 makes the WebView background fully transparent, so the
						    // layout behind shows through the page.
						    infoView.setBackgroundColor(0x00000000);
						    WebSettings settings = infoView.getSettings();
						    // Wide viewport plus overview mode scale the page to fit the view's
						    // width.
						    settings.setUseWideViewPort(true);
						    settings.setLoadWithOverviewMode(true);
						    
						    // The page is reloaded on every click, so it follows the guest's
						    // current language; with language en the query ends in ?lang=en.
						    infoView.loadUrl("http://" + Config.hotel.serverURL + "/jsonws/info/?lang=" + Config.guest.currentLanguage);
						    
						    // loadUrl returns at once, so the flip plays while the page is still
						    // loading.
						    AnimationFactory.flipTransition(flipper, AnimationFactory.FlipDirection.LEFT_RIGHT, INFO_MENU);
						}
					});
					
					break;
					
				case CONCIERGE_MENU:
					
					//Set Concierge image buttons state list drawable
					btnImage.setBackground(layout.getResources().getDrawable(R.xml.concierge_button_actions));
					
					//Set menu button text
					final String conciergeName = Config.guest.menus[position].getName();
					btnText.setText(conciergeName);
					
					//Show left menu
					LinearLayout leftMenu = (LinearLayout) menuLayout.findViewById(R.id.mainLeftMenu);
					// The left menu is made visible during setup only when a concierge entry
					// exists among the guest's menus.
					leftMenu.setVisibility(View.VISIBLE);
					
					//Add Concierge onClick event listener
					btn.setOnClickListener(new View.OnClickListener()
					{
						@SuppressWarnings("boxing")
						public void onClick(View v)
						{
							try
							{
								Utils.currentMenu = "concierge";
								
								//Change menu title
								menuImage.setImageResource(R.drawable.icon_concierge);
								menuTitle.setText(conciergeName);
								
								ProgressBar mProgress = (ProgressBar) layout.findViewById(R.id.mainProgressBar);
								// Shown before the request starts and handed to the query task.
								mProgress.setVisibility(View.VISIBLE);
								
								//The concierge items fill the list when the reply arrives
								AsyncTask<JSONObject, Void, JSONObject> conciergeTask = new ConciergeServicesQuery(mProgress)
								{
									@Override
									protected void onPostExecute(JSONObject response)
									{
										// onPostExecute runs on the UI thread, so building list
										// views here is allowed. super runs first so the base
										// query's own handling happens before parsing.
										super.onPostExecute(response);
										try
										{
											// Expects a sections array whose items each hold name,
											// description and id. A missing key or a null response
											// throws, and the catch below shows a message instead
											// of building the list.
											JSONArray conciergeArray = response.getJSONArray("sections");

											ArrayList<Service> services = new ArrayList<Service>();
											for (int i = 0; i < conciergeArray.length(); i++)
											{
												JSONObject jsonService = (JSONObject)conciergeArray.get(i);

												String name = jsonService.getString("name");
												String description = jsonService.getString("description");
												int id = jsonService.getInt("id");

												Service service = new Service(name, id, description);
												services.add(service);
											}

											ListView conciergeList = (ListView) layout.findViewById(R.id.conciergeList);

											// No reference to the Concierge object is kept here.
											new Concierge(context, conciergeList, services);
										}
										catch (Exception e)
										{
											e.printStackTrace();
											// With a reply, its message field is shown, falling
											// back to the fixed text. With a null reply, the fixed
											// text is used directly, since optString cannot be
											// called on null.
											Windows.showInfo(context, response == null ? "Server is not responding" : response.optString("message", "Server is not responding"));
										}
									}
								};
								
								// Request body: client type and version, language, session token,
								// room and guest ids, app name, and the method to call.
								JSONObject jsonObj = new JSONObject();
								jsonObj.put("device", "android");
								jsonObj.put("version", "1");
								jsonObj.put("lang", Config.guest.currentLanguage);
								jsonObj.put("token", Config.token);
								jsonObj.put("room", Config.room.id);
								jsonObj.put("guest", Config.guest.id);
								jsonObj.put("app", Config.sysname);
								jsonObj.put("method", "getConcierge");
								
								//Get concierge items
								conciergeTask.execute(jsonObj);
							} 
							catch (Exception e)
							{
								// A failure while building or starting the request only prints the
								// trace; the flip below still runs, so the concierge page opens
								// without items.
								e.printStackTrace();
							}

							// Runs right after the task starts, not when the reply arrives, so the
							// page opens while items are loading.
							AnimationFactory.flipTransition(flipper, AnimationFactory.FlipDirection.LEFT_RIGHT, CONCIERGE_MENU);
						}
					});
					
					break;
					
				case ROOMSHOP_MENU:
					
					//Set Roomshop image buttons state list drawable
					btnImage.setBackground(layout.getResources().getDrawable(R.xml.roomshop_button_actions));

					//Set menu button text
					final String roomshopName = Config.guest.menus[position].getName();
					btnText.setText(roomshopName);
					
					//Add Roomshop onClick event listener
					btn.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							Utils.currentMenu = "roomshop";
							
							//Change menu title
							menuImage.setImageResource(R.drawable.icon_roomshop);
							menuTitle.setText(roomshopName);
						    
							AnimationFactory.flipTransition(flipper, AnimationFactory.FlipDirection.LEFT_RIGHT, ROOMSHOP_MENU);
							
							// Set on each click before the Welcome screen is built, so anything
							// reading Utils.shopId during that build sees 1.
							Utils.shopId = 1;
							
							new es.melvono.controller.submenus.roomshop.Welcome(layout, false);
						}
					});
					break;
	
				case VIRTUAL_MENU:

					btnImage.setBackground(layout.getResources().getDrawable(R.xml.virtual_button_actions));
					
					final String virtualName = Config.guest.menus[position].getName();
					btnText.setText(virtualName);
					
					//Add Virtual onClick event listener
					btn.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							Utils.currentMenu = "virtual";
							
							//Change menu title
							menuImage.setImageResource(R.drawable.icon_virtual);
							menuTitle.setText(virtualName);
							
							AnimationFactory.flipTransition(flipper, AnimationFactory.FlipDirection.LEFT_RIGHT, VIRTUAL_MENU);
							
							ListView virtualList = (ListView) layout.findViewById(R.id.virtualList);
							
							// The flipper field is typed ViewAnimator, but the constructor only
							// accepts a ViewFlipper, so this cast always succeeds. The same holds
							// at the TV cast.
							new VirtualShop(layout, virtualList, (ViewFlipper) flipper);
						}
					});

					break;
				
				case TV_MENU:

					btnImage.setBackground(layout.getResources().getDrawable(R.xml.tv_button_actions));
					
					final String tvName = Config.guest.menus[position].getName();
					// Index copied for the listener; by click time the position field has moved
					// on.
					final int tvPosition = position;
					btnText.setText(tvName);
					
					//Shadow for EPG view
					LinearLayout epgShadow = (LinearLayout) menuLayout.findViewById(R.id.epgShadow);
					// The EPG shadow starts hidden whenever a TV menu is configured.
					epgShadow.setVisibility(View.INVISIBLE);
					
					//Add Video onClick event listener
					btn.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							Utils.currentMenu = "tv";
							
							//Change menu title
							menuImage.setImageResource(R.drawable.icon_tv);
							menuTitle.setText(tvName);
							
							//Create TV object instance and hide left menu
							tv = new TV(channelsList, context, layout, audioManager, seekBar, (ViewFlipper) flipper, activity, tvPosition);
							tv.hideLeftMenu();
							
							AnimationFactory.flipTransition(flipper, AnimationFactory.FlipDirection.LEFT_RIGHT, TV_MENU);
						}
					});
					break;
				
				case MOVIES_MENU:
					btnImage.setBackground(layout.getResources().getDrawable(R.xml.movies_button_actions));
					
					final int moviesPosition = position;
					
					final String moviesName = Config.guest.menus[position].getName();
					btnText.setText(moviesName);
					
					//Add Events onClick event listener
					btn.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							Utils.currentMenu = "movies";
							// A fresh Movies object is built on every click with this button's
							// index. Its left menu is hidden before the flip, and the movies
							// progress bar is hidden after it.
							Movies movies = new Movies(context, layout, moviesPosition);
							movies.hideLeftMenu();
														
							AnimationFactory.flipTransition(flipper, AnimationFactory.FlipDirection.LEFT_RIGHT, MOVIES_MENU);

							ProgressBar moviesProgress = (ProgressBar) layout.findViewById(R.id.moviesProgressBar);
							moviesProgress.setVisibility(View.INVISIBLE);
							
						}
					});
					
					break;
				
				case LIBRARY_MENU:
					btnImage.setBackground(layout.getResources().getDrawable(R.xml.library_button_actions));
					
					final String libraryName = Config.guest.menus[position].getName();
					final int libraryPosition = position;
					btnText.setText(libraryName);
					
					//Add Library onClick event listener
					btn.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							Utils.currentMenu = "library";
							// Like Movies, Library is rebuilt on each click with its button's
							// index, and its grid view is hidden before the flip.
							Library library = new Library(context, layout, libraryPosition);
							library.hideGridView();
							
							AnimationFactory.flipTransition(flipper, AnimationFactory.FlipDirection.LEFT_RIGHT, LIBRARY_MENU);
						}
					});
					
					break;
				
				default:
					// Buttons for unhandled ids, including WELCOME, get no drawable, text or
					// listener here and keep whatever the layout defines.
					Log.d("MAIN MENU TRACE", "This layout doesn't exit");
			}
		}
	}
	
	@SuppressWarnings("unused")
	private void fillButton(Button btn, int position)
	{
		// position must be a valid index into Config.guest.menus.
		btn.setText(Config.guest.menus[position].getName());

    	btn.setTextSize(13.0f);
    	//first value is for easing scale down background image
    	btn.setPadding(8, 80, 8, 2);
    	
    	btn.setTextColor(Color.WHITE);
	}	
}
