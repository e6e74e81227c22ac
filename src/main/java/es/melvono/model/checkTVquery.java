package es.melvono.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.SurfaceView;
import android.widget.ListView;

import es.melvono.ES_Mobile.R;

import java.util.Timer;

/**
 * Checks whether the player has started playing. If it has, it removes the loading state and
 * re-enables the channel list.
 */
public class checkTVquery extends AsyncTask<Void, Void, Boolean>
{
	private ProgressDialog dialog = null;
	private MediaPlayer player = null;
	private SurfaceView surfaceView = null;
	private Context context = null;
	private Timer timer = null;
	private Handler handler = null;
	private ListView channelsListView = null;
	
	/**
	 * Default class constructor
	 * @param argContext
	 * @param argDialog
	 * @param argPlayer
	 * @param argSurface
	 * @param argTimer
	 * @param argHandler
	 * @param argChannels
	 */
	public checkTVquery(Context argContext, ProgressDialog argDialog, MediaPlayer argPlayer, SurfaceView argSurface, Timer argTimer, Handler argHandler, ListView argChannels)
	{
		this.dialog = argDialog;
		this.player = argPlayer;
		this.surfaceView = argSurface;
		this.context = argContext;
		this.timer = argTimer;
		this.handler = argHandler;
		this.channelsListView = argChannels;
	}

	/**
	 * Check whether a connection to IPTV channel has been established
	 */
	@Override
	protected Boolean doInBackground(Void... args)
	{      	
		if(player != null)
		{
			// A position of 0 counts as not connected yet, and a null player is treated the same
			// way.
			if(player.getCurrentPosition() == 0) return false;
			else return true;
		}
		else return false;
	}

	/**
	 * Show the IPTV stream in background in case it has been established or show an image in case it has not
	 */
	@Override
	protected void onPostExecute(Boolean result)
	{
		// On failure only the background changes, so the dialog stays shown and the timer keeps
		// running.
		if(result)
		{
			this.dialog.dismiss();
			// setBackground needs API level 16 or later.
			this.surfaceView.setBackground(null);
			this.timer.cancel();
			// Passing null removes every pending callback and message on this handler, not only
			// those tied to this task.
			this.handler.removeCallbacksAndMessages(null);
			this.channelsListView.setEnabled(true);
		}
		else this.surfaceView.setBackgroundColor(context.getResources().getColor(R.color.black));
	}
}
