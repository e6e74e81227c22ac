/*
 * Builds the TV menu: it wires the volume, EPG, maximize and back buttons, then asks the server
 * for the channel list two seconds after construction through TVquery, which is told to call
 * getTVlogosURLs by name. That callback builds one logo URL per channel and hands them to
 * TVimageQuery, and createChannelsList, marked as its callback, fills the sectioned list and the
 * shared Utils.tvPlayer.channels list, then clicks position 1 to start playback. A paid channel
 * goes through getActiveTV and getActiveTVhandler, which either play it or flip to the pay-channel
 * screen. Most state is shared through static fields of Utils and Config.
 */
package es.melvono.controller.menus;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorrobex.oss.android.animation.AnimationFactory;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.adapters.ChannelsAdapter;
import es.melvono.controller.configuration.Config;
import es.melvono.controller.media.SurfaceVideoView;
import es.melvono.controller.media.TVplayer;
import es.melvono.controller.submenus.tv.PayChannel;
import es.melvono.controller.utils.Channel;
import es.melvono.controller.utils.Price;
import es.melvono.controller.utils.RowData;
import es.melvono.controller.utils.Utils;
import es.melvono.model.TVimageQuery;
import es.melvono.model.TVquery;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TV {
	private ChannelsAdapter adapter;
	private ListView channelsListView = null;
	public JSONObject channelsData = null;
	/**
	 * Set by getTVlogosURLs and read again by createChannelsList, so the getTV response must have
	 * arrived before the list is built.
	 */
	private JSONArray sections = null;
	private RelativeLayout layout = null;
	private Context context = null;
	public AudioManager audioManager = null;
	private SeekBar volControl = null;
	private Button volButton = null;

	public ViewFlipper viewFlipper = null;
	public ViewFlipper tvFlipper = null;

	private Button epgButton = null;
	private Button backTVbutton = null;
	private Button maxButton = null;

	private ImageView hotelLogo = null;
	private Button blueButton = null;

	private Activity activity = null;
	private SurfaceVideoView videoView = null;

	/**
	 * Read by createChannelsList with one running index over all channels of all sections, so its
	 * order has to follow logosURLs; a short or null list leaves the remaining rows without a
	 * logo.
	 */
	public ArrayList<Drawable> logos = new ArrayList<Drawable>();
	private ArrayList<URL> logosURLs = new ArrayList<URL>();

	private ProgressBar spinner = null;

	private int menuPosition = 0;
	/**
	 * Holds the list position of the last click, section rows included; getActiveTVhandler reads
	 * it later because the server reply arrives after the click.
	 */
	private int currentPos = 0; // hold channel position in list

	/**
	 * True while tvFlipper shows the video child, so a new selection flips to it only when coming
	 * from another TV screen such as payChannel.
	 */
	private boolean inVideoLayout = false;

	// TV ITEMS
	final static public String ITEM_TITLE = "title";
	final static public String ITEM_CAPTION = "caption";

	public TV(ListView channelsList, Context ctx, RelativeLayout leftMenulayout, AudioManager am, SeekBar vc,
			ViewFlipper vf, Activity mainActivity, int menuPosition) {
		context = ctx;
		layout = leftMenulayout;
		audioManager = am;
		volControl = vc;
		volButton = (Button) layout.findViewById(R.id.volumeImage);
		epgButton = (Button) layout.findViewById(R.id.epgButton);
		viewFlipper = vf;
		tvFlipper = (ViewFlipper) layout.findViewById(R.id.tvFlipper);
		activity = mainActivity;
		this.menuPosition = menuPosition;
		spinner = (ProgressBar) layout.findViewById(R.id.tvProgressBar);

		// Populate Hash variable of TV menus
		Utils.TVmenus.put("video", 0);
		Utils.TVmenus.put("payChannel", 1);
		Utils.TVmenus.put("parentalControl", 2);
		Utils.TVmenus.put("packSelection", 3);
		Utils.TVmenus.put("timeSelection", 4);
		Utils.TVmenus.put("purchase", 5);
		Utils.TVmenus.put("password", 6);
		Utils.TVmenus.put("success", 7);
		Utils.TVmenus.put("black", 8);
		Utils.TVmenus.put("welcome", 9);

		spinner.setVisibility(View.INVISIBLE);

		ImageView iv = (ImageView) layout.findViewById(R.id.tvFullLogo);
		iv.setVisibility(View.INVISIBLE);

		LinearLayout gestureLayout = (LinearLayout) layout.findViewById(R.id.helpGesture);
		gestureLayout.setVisibility(View.GONE);

		// The no-argument Handler posts to the looper of the constructing thread, so getChannels
		// runs there 2000 ms later, after the rest of this constructor.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				getChannels();
			}
		}, 2000);

		// Show back button as disabled on larger devices outside ingesuite
		if (!Config.deviceSize.equals("normal") && !Config.deviceSize.equals("small")
				&& !Config.sysname.equals("ingesuite")) {
			Button backBtn = (Button) layout.findViewById(R.id.backButton);
			Drawable d = context.getResources().getDrawable(R.drawable.back_disabled);
			backBtn.setBackground(d);
		}

		// Maximize button only exists on larger devices
		if (!Config.deviceSize.equals("normal") && !Config.deviceSize.equals("small")) {
			maxButton = (Button) layout.findViewById(R.id.maxButton);
		}

		backTVbutton = (Button) layout.findViewById(R.id.BackTV);

		// Reset global TV flags
		Utils.gesturesLearned = false;
		// Each construction replaces whatever player Utils.tvPlayer held before.
		Utils.tvPlayer = new TVplayer(layout, context, mainActivity);

		// Volume Button Action
		volButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if (Utils.currentVolume == 0) {
					volControl.setProgress(Utils.oldVolume);
				} else {
					Utils.oldVolume = Utils.currentVolume;
					volControl.setProgress(0);
					Utils.currentVolume = 0;
				}
			}
		});

		// Do not set Listener for maximize button when the device does not show
		// a button
		if (!Config.deviceSize.equals("normal") && !Config.deviceSize.equals("small")) {
			maxButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (Utils.TV_on) {
						// A paid channel always minimizes, so it cannot be maximized from this
						// button.
						if (Utils.fullscreen || Utils.currentChannel.hasPrice) {
							Utils.tvPlayer.minimize();
						} else {
							Utils.tvPlayer.maximize();
						}
					}
				}
			});
		}

		// EPG Button Action
		epgButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Playback is stopped before the guide is shown; the back-from-EPG handler
				// restarts it.
				if (Utils.tvPlayer != null && Utils.tvPlayer.player != null && Utils.tvPlayer.player.isPlaying()) {
					Utils.tvPlayer.player.stop();
				}

				final WebView myWebView = (WebView) layout.findViewById(R.id.epgView);
				hotelLogo = (ImageView) layout.findViewById(R.id.logoHotel);
				blueButton = (Button) layout.findViewById(R.id.blueButton);
				hotelLogo.setVisibility(View.INVISIBLE);
				blueButton.setVisibility(View.INVISIBLE);

				myWebView.setWebViewClient(new WebViewClient());
				myWebView.getSettings().setJavaScriptEnabled(true);

				Log.d("TV TRACE", String.format("width: %d", Config.deviceWidth));
				Log.d("TV TRACE", String.format("height: %d", Config.deviceHeight));
				// The device size goes into the query, e.g. 1280 by 800 gives "s=1280x800".
				myWebView.loadUrl("http://" + Config.hotel.serverURL + "/jsonws/epg/?l=es&s=" + Config.deviceWidth
						+ "x" + Config.deviceHeight);

				// Animate tv menu to go EPG menu
				AnimationFactory.flipTransition(viewFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, Utils.IngesuiteMenus
						.get("EPG"));

			}
		});

		// Back from EPG to main menu
		backTVbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Show hotel logo and blue button again
				hotelLogo.setVisibility(View.VISIBLE);
				blueButton.setVisibility(View.VISIBLE);

				// Animate back to TV menu
				AnimationFactory.flipTransition(viewFlipper, AnimationFactory.FlipDirection.RIGHT_LEFT, Utils.IngesuiteMenus
						.get("TV"));

				// Launch another TV media
				if (Utils.tvPlayer.player != null) {
					// Restarts the channel that opening the guide stopped and puts its row back
					// under focus.
					Utils.tvPlayer.playVideo(Utils.currentChannel.position);
					channelsListView.requestFocusFromTouch();
					channelsListView.setSelection(Utils.currentChannel.position);
				}
			}
		});

		// Back button: leave TV, release the video and return to welcome screen
		RelativeLayout videoLayout = (RelativeLayout) layout.findViewById(R.id.TVview);
		// Looked up inside the TVview layout, which is separate from the backButton found earlier
		// whose background may be replaced.
		final Button backBtn = (Button) videoLayout.findViewById(R.id.backButton);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.currentMenu = "welcome";
				LinearLayout mainMenu = (LinearLayout) layout.findViewById(R.id.mainGridView);
				mainMenu.setVisibility(View.VISIBLE);

				// The timer is cancelled on every system, but for sysname "beiptv" only this,
				// currentMenu and the main grid change.
				if (Utils.tvPlayer.checkTVtimer != null) {
					Utils.tvPlayer.checkTVtimer.cancel();
				}

				if (!Config.sysname.equals("beiptv")) {
					LinearLayout leftMenu = (LinearLayout) layout.findViewById(R.id.mainLeftMenu);
					leftMenu.setVisibility(View.VISIBLE);
					ImageView menuImage = (ImageView) layout.findViewById(R.id.menuImage);
					TextView menuTitle = (TextView) layout.findViewById(R.id.menuTitle);
					menuImage.setImageResource(0);
					menuTitle.setText("");

					AnimationFactory.flipTransition(viewFlipper, AnimationFactory.FlipDirection.RIGHT_LEFT, MainMenu.WELCOME_MENU);

					// If there was a player started, has to be released
					if (Utils.tvPlayer.player != null) {
						// Releases the player asynchronously, then clears TV_on so the maximize
						// button does nothing until TV starts again.
						Utils.tvPlayer.releaseVideoAsynk();
					}

					// If fullscreen, minimize
					if (Utils.fullscreen) {
						Utils.tvPlayer.minimize();
					}

					Utils.TV_on = false;

					Welcome welcomeView = new Welcome(layout);
					welcomeView.setText();
				}
			}
		});

		// "the max value for stream music and volume control may be different
		// on different android devices"
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		Utils.currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		volControl.setMax(maxVolume);
		volControl.setProgress(Utils.currentVolume);
		Utils.changeVolumeImage(Utils.currentVolume, volButton, context);

		volControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Flag 0 changes the volume without showing the system volume UI or playing a
				// sound.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				Utils.currentVolume = progress;
				Utils.changeVolumeImage(progress, volButton, context);
			}
		});
	}

	/**
	 * Uses GONE, so the main grid also gives up its layout space.
	 */
	public void hideLeftMenu() {
		LinearLayout mainMenu = (LinearLayout) layout.findViewById(R.id.mainGridView);
		mainMenu.setVisibility(View.GONE);
	}

	/**
	 * Only radius authentication adds radiususer. Any exception is printed, and no channels load
	 * and no retry follows.
	 */
	public void getChannels() {
		JSONObject jsonObj = new JSONObject();
		try {
			if (Config.authType.equals("radius")) {
				jsonObj.put("radiususer", Config.userRadius);
			}
			jsonObj.put("room", Config.room.id);
			jsonObj.put("guest", Config.guest.id);
			jsonObj.put("method", "getTV");
			jsonObj.put("app", Config.sysname);
			jsonObj.put("lang", Config.guest.currentLanguage);
			jsonObj.put("device", "android");
			jsonObj.put("version", "1.0");
			jsonObj.put("token", Config.token);

			TVquery tvQuery = new TVquery(context, this, "getTVlogosURLs"); // Forces TV module to call this method
			tvQuery.execute(jsonObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// CALLBACK OF getTV METHOD
	public void getTVlogosURLs(JSONObject result) {
		int channelsLogosNumber = 0;
		try {
			channelsData = result;
			// Gets the channel logos for every channel
			sections = channelsData.getJSONArray("sections");
			for (int i = 0; i < sections.length(); i++) {
				JSONObject objSection = sections.getJSONObject(i);
				JSONArray channels = objSection.getJSONArray("channels");
				for (int j = 0; j < channels.length(); j++) {
					int lantvId = Integer.parseInt(channels.getJSONObject(j).getString("id"));
					// Logo size is fixed
					int size = 40;
					URL url = new URL("http://" + Config.hotel.serverURL + "/image.php?type=tv&id=l" + lantvId
							+ "&size=" + size + "x" + size + "&fix");
					logosURLs.add(url);
					channelsLogosNumber++;
				}
			}
			// Asynchronous call to retrieve channel logos
			getTVlogos();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the whole URL list in one asynchronous task, with this TV instance as the receiver of
	 * the result.
	 */
	private void getTVlogos() {
		try {
			// Retrieve channels logos and notice TVimageQuery who is the
			// callback
			TVimageQuery imageQuery = new TVimageQuery(context.getResources(), this, context); // Forces TV module to call this method
			imageQuery.execute(logosURLs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// CALLBACK OF TVimageQuery METHOD
	public void createChannelsList() {

		adapter = new ChannelsAdapter(context);
		int countPositions = 0;
		int countLogos = 0;
		try {
			for (int i = 0; i < sections.length(); i++) {
				// The section position on list has to be saved (to avoid
				// skipping them)
				Channel channel = new Channel(-1, null, null, -1, null, 1, false, null);
				Utils.tvPlayer.channels.add(channel);

				JSONObject section = sections.getJSONObject(i);
				JSONArray channels = section.getJSONArray("channels");

				// Check to which position on the list is related every
				// category
				countPositions++;
				Utils.tvPlayer.categoriesPosition.add(countPositions);

				// Allocates sections.length() rows each time, but only row i is filled and passed
				// to the section adapter.
				RowData[][] channelsObjs = new RowData[sections.length()][channels.length()];
				for (int j = 0; j < channels.length(); j++) {

					countPositions++;

					// Logo for this channel; none when its download failed
					Drawable logo = (logos != null && countLogos < logos.size()) ? logos.get(countLogos) : null;
					countLogos++;
					JSONObject objChannel = channels.getJSONObject(j);
					String currentChannelName = objChannel.getString("name");
					String currentChannelURL = objChannel.getString("url");
					String currentChannelSection = section.getString("name");
					Object currentChannelSectionId = section.get("id");
					int currentChannelId = objChannel.getInt("id");
					boolean hasPrice = objChannel.getBoolean("hasprice");

					channelsObjs[i][j] = new RowData(currentChannelName, logo, hasPrice);

					// Set prices
					ArrayList<Price> prices = new ArrayList<Price>();
					if (hasPrice) {
						JSONArray arrayPrices = channels.getJSONObject(j).getJSONArray("prices");
						for (int k = 0; k < arrayPrices.length(); k++) {
							JSONObject obj = arrayPrices.getJSONObject(k);
							Price price = new Price(obj.getInt("id"), obj.getInt("price"), obj.getString("timeout"));
							prices.add(price);
						}
					} else {
						prices = null;
					}

					Channel currentChannel = new Channel(currentChannelId, currentChannelName, currentChannelSection,
							currentChannelSectionId, currentChannelURL, j, hasPrice, prices);
					Utils.tvPlayer.channels.add(currentChannel);
				}

				ArrayAdapter<RowData> listadapter = new ArrayAdapter<RowData>(context, R.layout.list_item,
						R.id.list_item_title, channelsObjs[i]);
				adapter.addSection(section.getString("name"), listadapter);
			}

			// Adapt XML on the fly
			channelsListView = (ListView) layout.findViewById(R.id.tvChannelsList);
			channelsListView.setFocusableInTouchMode(true);
			channelsListView.setAdapter(adapter);
			channelsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long duration) {
					// position counts section rows too and indexes tvPlayer.channels directly,
					// which only works because of the placeholders added above.
					currentPos = position;
					channelsListView.requestFocusFromTouch();
					channelsListView.setSelection(position);
					if (Utils.fullscreen) {
						// In fullscreen the row is scrolled to 50 pixels from the top instead of
						// just into view.
						channelsListView.smoothScrollToPositionFromTop(position, 50);
					} else {
						channelsListView.smoothScrollToPosition(position);
					}

					Utils.currentChannel = Utils.tvPlayer.channels.get(position);
					Utils.currentChannel.position = position;

					// A paid channel is played only after the server reply; a free one plays right
					// away.
					if (Utils.currentChannel.hasPrice) {
						// Check with the server if channel is contracted, if
						// yes, launch tv
						getActiveTV();
					} else {
						if (!inVideoLayout) {
							AnimationFactory.flipTransition(tvFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT,
									Utils.TVmenus.get("video"));
						}

						Utils.tvPlayer.playVideo(currentPos);
						inVideoLayout = true;
					}
				}
			});

			// Setting this first stops the automatic first click from flipping tvFlipper. Position
			// 1 is the index just after the first placeholder, the first channel of the first
			// section, and the click goes through the list view held by tvPlayer.
			inVideoLayout = true;
			// Start playing first video (or first channel)
			Utils.tvPlayer.channelsListView.performItemClick(Utils.tvPlayer.channelsListView, 1,
					Utils.tvPlayer.channelsListView.getItemIdAtPosition(1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same request as getChannels without radiususer, and the reply is sent to getActiveTVhandler
	 * by name.
	 */
	private void getActiveTV() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("room", Config.room.id);
			jsonObj.put("guest", Config.guest.id);
			jsonObj.put("method", "getActiveTV");
			jsonObj.put("app", Config.sysname);
			jsonObj.put("lang", Config.guest.currentLanguage);
			jsonObj.put("device", "android");
			jsonObj.put("version", "1.0");
			jsonObj.put("token", Config.token);

			TVquery tvQuery = new TVquery(layout.getContext(), this, "getActiveTVhandler");
			tvQuery.execute(jsonObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The channel counts as bought if its id is in "channels" or its section id is in "groups".
	 * The group match needs the same JSON type on both sides, so Integer 5 and String "5" do not
	 * match.
	 */
	public void getActiveTVhandler(JSONObject obj) {
		try {
			// Getting array of channels
			JSONArray channels = obj.getJSONArray("channels");
			JSONArray groups = obj.getJSONArray("groups");

			boolean isChannelActive = false;
			boolean isGroupActive = false;
			// Depending on what has selected the user, action has to be taken
			for (int i = 0; i < channels.length() && !isChannelActive; i++) {
				int id = channels.getJSONObject(i).getInt("id");
				if (Utils.currentChannel.id == id) {
					isChannelActive = true;
				}
			}
			for (int j = 0; j < groups.length() && !isChannelActive && !isGroupActive; j++) {
				Object id = groups.getJSONObject(j).get("id");
				if ((id instanceof Integer && id.equals((Integer) Utils.currentChannel.sectionId))
						|| (id instanceof String && id.equals((String) Utils.currentChannel.sectionId))) {
					isGroupActive = true;
				}
			}

			// When not bought, the screen leaves fullscreen, flips to the payChannel screen and
			// stops the player, and inVideoLayout becomes false so a later playable choice flips
			// back to the video.
			if (Utils.currentChannel.hasPrice && !isChannelActive && !isGroupActive) {
				if (Utils.fullscreen) {
					Utils.tvPlayer.minimize();
				}
				// Display payChannel menu and stop player. When finish players
				// goes back to playing this video
				AnimationFactory.flipTransition(tvFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, Utils.TVmenus
						.get("payChannel"));

				PayChannel payChannels = new PayChannel(layout, spinner);

				if (Utils.tvPlayer.player != null) {
					Utils.tvPlayer.player.stop();
				}

				inVideoLayout = false;
			} else {
				// Clears hasPrice on the shared Channel object held in tvPlayer.channels, so later
				// clicks on this channel play without asking the server.
				Utils.currentChannel.hasPrice = false;
				if (!inVideoLayout) {
					AnimationFactory.flipTransition(tvFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT,
							Utils.TVmenus.get("video"));
				}

				Utils.tvPlayer.playVideo(currentPos);
				inVideoLayout = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
