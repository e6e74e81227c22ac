/*
 * Builds the player screen and wires its two buttons to the shared Utils.airplayClient. When the
 * screen is opened for a YouTube share, it first sends the shared text to the server in a
 * getDevicesIP request. The back button undoes the screen: it stops and closes the client, stops
 * the service held in Utils.jettyIntent, clears the header, flips the main flipper and rebuilds
 * the AirPlay menu on the same layout. setSubtitle is static and needs only the activity.
 */
package es.melvono.controller.menus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorrobex.oss.android.animation.AnimationFactory;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.configuration.Config;
import es.melvono.controller.utils.Device;
import es.melvono.controller.utils.Utils;
import es.melvono.model.GetDevicesIPquery;

import org.json.JSONObject;

public class AirPlayer {

	/**
	 * Values for the constructor's type argument; only YOUTUBE triggers the device request.
	 */
	public static final int YOUTUBE = 0;
	public static final int VIDEO = 1;

	public static final String USED = "used";
	public static final int AIRPORT = 6503;

	private Activity mainActivity = null;

	private Button playPauseBtn = null;
	private boolean playBtnShown = false;

	private LinearLayout leftMenu = null;
	private Button backBtn = null;

	private RelativeLayout layout = null;
	private ViewFlipper mainFlipper = null;

	public AirPlayer(final Activity activity, RelativeLayout argLayout, int type) {

		mainActivity = activity;
		leftMenu = (LinearLayout) mainActivity.findViewById(R.id.mainGridView);
		layout = argLayout;
		backBtn = (Button) layout.findViewById(R.id.airPlayerBackButton);
		mainFlipper = (ViewFlipper) mainActivity.findViewById(R.id.mainFlipper);

		TextView title = (TextView) mainActivity.findViewById(R.id.AirPlayerTitle);
		title.setText("ESPlay");

		// Extras are read before the USED marker is added below. The device request runs only when
		// the intent carries extras and the type is YOUTUBE.
		Bundle extras = mainActivity.getIntent().getExtras();

		mainActivity.getIntent().putExtra(USED, USED);
		if (extras != null && type == YOUTUBE) {
			String youtubeData = extras.getString(Intent.EXTRA_TEXT);
			Log.d("test", "youtubeData: " + youtubeData);

			// The shared text from EXTRA_TEXT travels inside the Device, which the query receives
			// together with the request and the "youtube" label.
			Device device = new Device("deviceName", null, AIRPORT, youtubeData, null);
			JSONObject jsonObj = new JSONObject();
			try {

				jsonObj.put("room", Config.room.id);
				jsonObj.put("guest", Config.guest.id);
				jsonObj.put("method", "getDevicesIP");
				jsonObj.put("app", Config.sysname);
				jsonObj.put("lang", Config.guest.currentLanguage);
				jsonObj.put("device", "android");
				jsonObj.put("version", "1.0");
				jsonObj.put("token", Config.token);

				new GetDevicesIPquery(activity, device, "youtube").execute(jsonObj);

			} catch (Exception ex) {

				// A failure while building or starting the request is only logged; the buttons are
				// still wired below.
				ex.printStackTrace();
			}

		}

		playPauseBtn = (Button) mainActivity.findViewById(R.id.playPauseBtn);
		// Starts on the pause icon to match playBtnShown being false. The first tap then shows
		// play and sends "pause", and the second shows pause and sends "play".
		playPauseBtn.setBackgroundResource(R.drawable.pause);
		playPauseBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// playBtnShown is true while playback is paused; each tap flips the icon, the flag
				// and the command sent. Without a client (no box found or chosen yet) nothing plays.
				if (Utils.airplayClient == null) return;
				if (!playBtnShown) {
					playPauseBtn.setBackgroundResource(R.drawable.play);
					playBtnShown = true;
					Utils.airplayClient.sendCommand("pause");
				} else {
					playPauseBtn.setBackgroundResource(R.drawable.pause);
					playBtnShown = false;
					Utils.airplayClient.sendCommand("play");
				}

			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				leftMenu.setVisibility(View.VISIBLE);

				if (Utils.airplayClient != null) {
					Utils.airplayClient.sendCommand("stop");
					Utils.airplayClient.close();
				}

				if (Utils.jettyIntent != null) mainActivity.stopService(Utils.jettyIntent);

				ImageView menuImage = (ImageView) mainActivity.findViewById(R.id.menuImage);
				TextView menuTitle = (TextView) mainActivity.findViewById(R.id.menuTitle);
				menuImage.setImageResource(0);
				menuTitle.setText("");

				AnimationFactory.flipTransition(mainFlipper, AnimationFactory.FlipDirection.RIGHT_LEFT, 11);

				// Rebuilding AirPlay on the same layout sets its title and button listeners again
				// after the flip back.
				new AirPlay(mainActivity, layout);

			}
		});

	}

	/**
	 * Hides the grid view with the menus
	 */
	public void hideGridView() {
		// The back button makes the grid visible again.
		leftMenu.setVisibility(View.GONE);

	}

	/**
	 * Sets the text under the AirPlay Title
	 * 
	 * @param mainActivity
	 *            the main activity
	 * @param nameTV
	 *            the name of the TV
	 * 
	 */
	public static void setSubtitle(Activity mainActivity, String nameTV) {

		TextView subtitle = (TextView) mainActivity.findViewById(R.id.AirPlayerSubtitle);
		String text = Utils.texts.translate("This movie is now playing on") + " ";

		// nameTV must not be null, and an empty name falls back to a generic phrase. For example,
		// "" gives the translated "This movie is now playing on", a space, then the translated
		// "your TV".
		if (nameTV.length() > 0) text += nameTV;
		else {
			text += Utils.texts.translate("your TV");
		}

		subtitle.setText(text);
	}

}
