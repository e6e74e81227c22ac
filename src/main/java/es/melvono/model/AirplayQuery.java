/*
 * Sends one AirPlay command to a device off the UI thread. doInBackground builds a fresh
 * AirplayClient in the shared Utils.airplayClient, sends the mode and records whether it went
 * through in sent. onPostExecute then follows a "youtube" or "localVideo" command with "play"
 * through that same shared client.
 */
package es.melvono.model;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import es.melvono.controller.submenus.airplay.AirplayClient;
import es.melvono.controller.utils.Device;
import es.melvono.controller.utils.Utils;

public class AirplayQuery extends AsyncTask<Void, Void, Void> {

	private Activity activity = null;
	private Device device = null;
	private String mode = "";
	/**
	 * Written on the background thread and read only in onPostExecute, which AsyncTask runs after
	 * doInBackground has returned.
	 */
	private boolean sent = false;

	public AirplayQuery(Activity argActivity, Device argDevice, String argMode){
		this.activity = argActivity;
		this.device = argDevice;
		this.mode = argMode;
	}

	@Override
	protected void onPreExecute() {
		super.onPostExecute(null);
	}

	@Override
	protected Void doInBackground(Void... params) {

		try {
			Utils.airplayClient = new AirplayClient(this.device, this.activity);
			sent = Utils.airplayClient.sendCommand(this.mode);
		} catch (Exception e) {
			// A failure here, including one in the client's constructor, leaves sent false, so no
			// play follows.
			Log.d("test", "DNS Exception: " + e.getMessage());
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

		// Play follows only a command that was sent, so a failed one starts nothing on the device
		if (sent && (mode.equals("youtube") || mode.equals("localVideo"))) {
			Utils.airplayClient.sendCommand("play");
		}
		
		super.onPostExecute(result);

	}

}
