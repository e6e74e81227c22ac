/*
 * Plays live TV channels with a MediaPlayer drawn on a SurfaceVideoView and arranges the views
 * around the video. playVideo is the main path. It shows a cancellable loading dialog and arms a
 * 10-second playback check. It then reuses or recreates the player, records the channel in
 * Utils.currentChannel and fills the EPG texts from a blocking server query before preparing the
 * stream asynchronously. Once the stream is prepared, a timer runs checkTVquery repeatedly. The
 * channel and category navigation methods only move positions and click the list item, so playback
 * goes through the list's item click handling. State shared across calls and threads includes
 * player, isCanceled, handler, checkTVtimer and the static Utils flags fullscreen, cleanFullscreen
 * and TV_on.
 */
package es.melvono.controller.media;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.configuration.Config;
import es.melvono.controller.utils.Channel;
import es.melvono.controller.utils.HideHelpTimer;
import es.melvono.controller.utils.Utils;
import es.melvono.model.SystemInfoQuery;
import es.melvono.model.checkTVquery;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class TVplayer {

	public SurfaceVideoView surfaceView = null;
	public SurfaceHolder holder = null;
	private RelativeLayout layout = null;
	private Context context = null;
	private LinearLayout epgShadow = null;
	private LinearLayout buttonArea = null;


	/**
	 * Indexed by list position in playVideo and the navigation methods; an entry's url may be
	 * null, and playNextVideo and playLastVideo step over such an entry.
	 */
	public ArrayList<Channel> channels = new ArrayList<Channel>();
	/**
	 * List positions that category navigation jumps to, cycled through by playNextCategory and
	 * playLastCategory using currentCategoryPos as the index.
	 */
	public ArrayList<Integer> categoriesPosition = new ArrayList<Integer>();
	public int currentPosition = 0;
	public int currentCategoryPos = 0;
	private LinearLayout helpLayout = null;
	private Activity activity = null;
	public ListView channelsListView = null;
	private ProgressDialog dialog = null;
	/**
	 * Set by the dialog's cancel listener; it tells the next playVideo that the player is being
	 * released on a background thread, so it must wait for that rather than reset it.
	 */
	public boolean isCanceled = false;
	public Timer checkTVtimer;
	/**
	 * Replaced on every playVideo by onTimeExpired; the cancel listener clears its pending check.
	 */
	private android.os.Handler handler = null;
	/**
	 * Volatile because releaseVideoAsynk nulls it from a background thread while playVideo spins
	 * on the calling thread until it reads null.
	 */
	public volatile MediaPlayer player = null;
	private TextView notAvailableText = null;
	private ImageView logo = null;
	private LinearLayout leftMenuShadow = null;

	/**
	 * Looks up the TV views and sets the translated help texts.
	 */
	public TVplayer(RelativeLayout lay, Context ctx, Activity act) {
		helpLayout = (LinearLayout) lay.findViewById(R.id.helpGesture);
		layout = lay;
		context = ctx;
		activity = act;

		channelsListView = (ListView) lay.findViewById(R.id.tvChannelsList);
		surfaceView = (SurfaceVideoView) lay.findViewById(R.id.videoView);
		epgShadow = (LinearLayout) lay.findViewById(R.id.epgShadow);
		buttonArea = (LinearLayout) lay.findViewById(R.id.buttonArea);
		logo = (ImageView) lay.findViewById(R.id.tvFullLogo);
		leftMenuShadow = (LinearLayout) lay.findViewById(R.id.tvFullShadow);
		
		// The help labels are translated once here; the help layout itself is shown and hidden by
		// setHelpImageVisibility and cleanFullScreen.
		TextView groups = (TextView) lay.findViewById(R.id.helpTextGroups);
		groups.setText(Utils.texts.translate("Groups"));
		TextView channels = (TextView) lay.findViewById(R.id.helpTextChannels);
		channels.setText(Utils.texts.translate("Channels"));


	}
	
	/**
	 * Plays the video of the TV channel at the given position.
	 * Starts the loading video dialog to give the user information of the video loading
	 *
	 */
	public void playVideo(int position){
		// Hidden at the start of each load and shown again only by the timeout check in
		// onTimeExpired.
		notAvailableText = (TextView) layout.findViewById(R.id.notAvailableText);
		notAvailableText.setVisibility(View.GONE);
		notAvailableText.setText(Utils.texts.translate("Not available channel"));
		// The list stays disabled while the channel loads; the cancel listener below re-enables
		// it, and checkTVquery also receives the list.
		channelsListView.setEnabled(false);
		dialog = ProgressDialog.show(layout.getContext(), Utils.texts.translate("Loading") + " " + channels.get(position).name, Utils.texts.translate("Touch outside to cancel"));
		// Posts a check that runs after 10000 ms. If the player is still at position 0 by then, it
		// cancels the dialog, which runs the cancel listener set further down and shows the
		// not-available text.
		onTimeExpired(10000, dialog);
		
		
		// Stops the previous load's check timer, which would otherwise go on checking this load.
		if (checkTVtimer != null){
			checkTVtimer.cancel();
		}
		// There are three cases. A first play creates the player. A normal switch resets the
		// existing player to idle so a new data source can be set. After a cancel,
		// releaseVideoAsynk is releasing the player, so the loop waits for it to set the field to
		// null before a new one is made.
		if (player == null) {
			player = new MediaPlayer();
		} else if (!isCanceled){
			player.reset();
		} else {
			// wait until the background release has finished
			while (player != null){
			}
			player = new MediaPlayer();
		}		
		// Cleared so that the next call treats this player as live and resets it instead of
		// waiting.
		isCanceled = false;
		
		surfaceView.setVisibility(View.VISIBLE);
		// Set before the EPG calls below, which read the name and section of Utils.currentChannel.
		Utils.currentChannel = channels.get(position);
		Utils.currentChannel.position = position;
		// Only the first play turns TV on. On devices whose Config.deviceSize is neither "normal"
		// nor "small", the max button also gets its maximize image.
		if (!Utils.TV_on){
			if (!(Config.deviceSize.equals("normal")) && !(Config.deviceSize.equals("small"))){
				((Button) layout.findViewById(R.id.maxButton)).setBackgroundResource(R.xml.maximize_button_actions);				
			}
			surfaceView.setVisibility(View.VISIBLE);
			Utils.TV_on = true;
		}
		
		setHelpImageVisibility();
		
		String url = Utils.currentChannel.url;
		currentPosition = position;
		// showEPG makes the small EPG texts visible, and setEPG then fills them. setEPG waits for
		// the server result before the stream is even set up.
		showEPG();
		setEPG();
		
		try {
			// Touching outside the dialog cancels it, taking the same listener path as the
			// 10-second timeout.
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			    public void onCancel(DialogInterface dialog) {
			        // On cancel, the listener drops the pending timeout check and stops the check
			        // timer. It then sleeps 30 ms, one period of that timer, blacks out the
			        // surface, releases the player in the background and re-enables the list.
			        isCanceled = true;
					handler.removeCallbacksAndMessages(null);			        
					try {
						if (checkTVtimer != null){
							checkTVtimer.cancel();
							Thread.sleep(30);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}				
					surfaceView.setBackgroundColor(context.getResources().getColor(R.color.black));
					releaseVideoAsynk();
					channelsListView.setEnabled(true);

			    }
			});
			
		    // Playback starts only once the asynchronous prepare completes. After 500 ms, a check
		    // then runs every 30 ms, each run executing a new checkTVquery with the player field's
		    // value at that moment.
		    player.setOnPreparedListener( new MediaPlayer.OnPreparedListener() {	            
		        public void onPrepared(MediaPlayer mp) {
					mp.start();
	    			// A fresh timer is created on each prepare; the previous one was cancelled
	    			// near the top of playVideo.
	    			checkTVtimer = new Timer();
	    			checkTVtimer.scheduleAtFixedRate(new TimerTask() {
	    				@Override
	    				public void run() {
	    				    new checkTVquery(context, dialog,player,surfaceView,checkTVtimer,handler,channelsListView).execute();
	    				}
	    			}, 500, 30);	            	
		        }	                
		    });			
			
			holder = surfaceView.getHolder();
			Uri uri = Uri.parse(url);
		    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		    holder.setSizeFromLayout();
			// The data source is set first, then the display, then prepareAsync; onPrepared fires
			// later. Any exception here is only printed, and the dialog stays open until it is
			// cancelled.
			player.setDataSource(context, uri);
			player.setDisplay(holder);
			
		    player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Moves forward through the category starts and wraps from the last back to index 0; with
	 * three starts, index 2 goes to 0. categoriesPosition must not be empty.
	 */
	public void playNextCategory(){
		if (currentCategoryPos == (categoriesPosition.size() -1)){
			currentCategoryPos = 0;
		} else {
			currentCategoryPos ++;
		}
		int pos = categoriesPosition.get(currentCategoryPos);
		channelsListView.performItemClick(channelsListView,pos,channelsListView.getItemIdAtPosition(pos));
		
	}
	
	/**
	 * Mirror of playNextCategory: it steps back and wraps from index 0 to the last start.
	 */
	public void playLastCategory(){
		if (currentCategoryPos == 0){
			currentCategoryPos = categoriesPosition.size() -1;
		} else {
			currentCategoryPos --;
		}
		int pos = categoriesPosition.get(currentCategoryPos);
		channelsListView.performItemClick(channelsListView,pos,channelsListView.getItemIdAtPosition(pos));
		
	}
	
	/**
	 * At the last channel, position wraps to 1, not 0. Otherwise it advances one and skips exactly
	 * one more entry if that channel has no url. For example, at 3 with channel 4's url null, it
	 * goes to 5.
	 */
	public void playNextVideo (){
		if (currentPosition == (channels.size() - 1)){
			currentPosition = 1;
		} else{
			currentPosition++;
			Channel channel = channels.get(currentPosition);
			String url = channel.url;
			if (url == null){
				currentPosition++;
			}
		}
		channelsListView.performItemClick(channelsListView,currentPosition,channelsListView.getItemIdAtPosition(currentPosition));

	}
	
	/**
	 * Mirror of playNextVideo: from 1 it wraps to the last channel; otherwise it steps back one,
	 * and one more if that channel's url is null.
	 */
	public void playLastVideo (){
		if (currentPosition == 1){
			currentPosition = (channels.size() - 1);
		} else{
			currentPosition--;
			Channel channel = channels.get(currentPosition);
			String url = channel.url;
			if (url == null){
				currentPosition--;
			}
		}
		channelsListView.performItemClick(channelsListView,currentPosition,channelsListView.getItemIdAtPosition(currentPosition));

	}
	
	
	/**
	 * Release the player in background does not block the UI.
	 * 
	 */
	public void releaseVideoAsynk(){
		Thread thread = new Thread() {
		    @Override
		    public void run() {
		    	try {
		    		// release comes before the null assignment, so playVideo's wait loop only ends
		    		// after the old player has been released.
		    		if (player != null){
		    			player.release();
		    			player = null;
		    		}
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
		 
		    }
		 
		};
		thread.start();
	}
	
	
    /**
     * The new Handler is bound to the calling thread's looper, so the check runs on that thread
     * after time milliseconds. A position of 0 on a non-null player means playback has not begun,
     * so the dialog field is cancelled.
     */
    private void onTimeExpired(long time, final ProgressDialog d) {
    	// Drops the previous load's pending check before the handler is replaced, so only the
    	// latest load's check can cancel the dialog.
    	if (handler != null){
    		handler.removeCallbacksAndMessages(null);
    	}
    	handler = new android.os.Handler();
    	handler.postDelayed(new Runnable() {
    	      @Override
    	      public void run() {
    	    	  if((player != null) && (player.getCurrentPosition() == 0)){
    	    		  dialog.cancel();
    	    		  notAvailableText.setVisibility(View.VISIBLE);
    	    	  } 
    	      }
    	   }, time);
    }
	
	/**
	 * Scrolls the list to the current channel, then toggles the fullscreen chrome. If it was
	 * clean, or a gesture is in progress, the chrome is shown and the flag cleared. Otherwise it
	 * is hidden with INVISIBLE, which keeps its space, and the flag set. For example, false then
	 * false gives hidden and true; the next call shows it again.
	 */
	public void cleanFullScreen(boolean doingGesture){
		channelsListView.requestFocusFromTouch();
		channelsListView.setSelection(Utils.currentChannel.position);
		channelsListView.smoothScrollToPosition(Utils.currentChannel.position);
		int visibility;
		if ((Utils.cleanFullscreen || doingGesture)){
			// The help layout is only ever made visible here; hiding it is left to
			// setHelpImageVisibility and minimize.
			helpLayout.setVisibility(View.VISIBLE);
			leftMenuShadow.setVisibility(View.VISIBLE);			
			logo.setVisibility(View.VISIBLE);
			visibility = View.VISIBLE;
			Utils.cleanFullscreen = false;
		} else {
			visibility = View.INVISIBLE;
			Utils.cleanFullscreen = true;
		}
		leftMenuShadow.setVisibility(visibility);
		logo.setVisibility(visibility);
		channelsListView.setVisibility(visibility);
		epgShadow.setVisibility(visibility);
		// The button area is toggled only on devices whose Config.deviceSize is neither "normal"
		// nor "small", matching where playVideo sets the max button image.
		if (!(Config.deviceSize.equals("normal")) && !(Config.deviceSize.equals("small"))){
			buttonArea.setVisibility(visibility);
		}
	}
	

	/**
	 * Action to perform to maximize the TV video.
	 */
	public void maximize() {
		// cleanFullscreen is reset so the chrome counts as shown. fullscreen is set before
		// setHelpImageVisibility at the end, which lets the help image appear.
		Utils.fullscreen = true; 
		Utils.cleanFullscreen = false;
		channelsListView.requestFocusFromTouch();
		channelsListView.setSelection(Utils.currentChannel.position);
		((Button) layout.findViewById(R.id.maxButton)).setBackgroundResource(R.xml.minimize_button_actions);
		RelativeLayout  tv_video_layout, tv1;
		LinearLayout  tv3, tvRigthPart;
		tv_video_layout = ((RelativeLayout) layout.findViewById(R.id.tv_video_layout));
		tv1 = ((RelativeLayout) layout.findViewById(R.id.tv1));
		View tv2 = layout.findViewById(R.id.tv2);
	 	tv3 = ((LinearLayout) layout.findViewById(R.id.tv3));
		View tv4 = layout.findViewById(R.id.tv4);
		tvRigthPart = ((LinearLayout) layout.findViewById(R.id.tvRigthPart));
		View tv_video_separator = layout.findViewById(R.id.tv_video_separator);
		LinearLayout tvLeftPlace = (LinearLayout) layout.findViewById(R.id.tvLeftPlace);
		// Views kept in view get FILL_PARENT on both axes, while the rest get a 0 by 0 size, which
		// collapses them without changing their visibility.
		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		LayoutParams paramsCero = new LinearLayout.LayoutParams(0, 0);
		tvLeftPlace.setLayoutParams(paramsCero);
		tvRigthPart.setLayoutParams(params);
		tv4.setLayoutParams(paramsCero);
		tv3.setLayoutParams(params);
		tv2.setLayoutParams(paramsCero);
		tv1.setLayoutParams(params);
		tv_video_separator.setLayoutParams(paramsCero);
		tv_video_layout.setLayoutParams(params);
		surfaceView.setLayoutParams(params);
		
		logo.setBackground(Config.logoImage);
		logo.setVisibility(View.VISIBLE);
		epgShadow.setVisibility(View.VISIBLE);
		leftMenuShadow.setBackground(context.getResources().getDrawable(R.drawable.menu_left_bg));
		setHelpImageVisibility();
	}

	/**
	 * Action that is performed to minimize the TV video.
	 */
	public void minimize() {
		channelsListView.requestFocusFromTouch();
		channelsListView.setSelection(Utils.currentChannel.position);
		Utils.fullscreen = false;
		// Get the different layouts.
		RelativeLayout tv_video_layout, tv1;
		LinearLayout tv3, tvRigthPart;
		tv_video_layout = ((RelativeLayout) layout.findViewById(R.id.tv_video_layout));
		tv1 = ((RelativeLayout) layout.findViewById(R.id.tv1));
		View tv2 = layout.findViewById(R.id.tv2);
	 	tv3 = ((LinearLayout) layout.findViewById(R.id.tv3));
		View tv4 = layout.findViewById(R.id.tv4);
		tvRigthPart = ((LinearLayout) layout.findViewById(R.id.tvRigthPart));
		View tv_video_separator = layout.findViewById(R.id.tv_video_separator);
		LinearLayout tvLeftPlace = (LinearLayout) layout.findViewById(R.id.tvLeftPlace);

		// reduce the size of the right layout
		// replace the dimension weight to do the minimization.
		LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
		params.weight = 8;
		surfaceView.setLayoutParams(params);
		params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
		params.weight = 8;
		tv_video_layout.setLayoutParams(params);
		params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
		params.weight = 2;
		tv_video_separator.setLayoutParams(params);

		params = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
		params.weight = 5;
		tv1.setLayoutParams(params);
		params = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
		params.weight = 1;
		tv2.setLayoutParams(params);
		params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
		params.weight = 8;
		tv3.setLayoutParams(params);
		params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
		params.weight = 2;
		tv4.setLayoutParams(params);
		params = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
		params.weight = 3;
		tvRigthPart.setLayoutParams(params);
		params = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
		params.weight = 1;
		tvLeftPlace.setLayoutParams(params);
		((Button) layout.findViewById(R.id.maxButton)).setBackgroundResource(R.xml.maximize_button_actions);
		epgShadow.setVisibility(View.INVISIBLE);
		helpLayout.setVisibility(View.INVISIBLE);
		logo.setVisibility(View.INVISIBLE);
		// Removes the left menu background that maximize sets.
		leftMenuShadow.setBackground(null);
	} 
	
	/**
	 * Get the EPG information from the server and set it.
	 */
	public void setEPG(){
		JSONObject jsonObj = new JSONObject();
		try {
			if (Config.authType.equals("radius")){
				jsonObj.put("radiususer",Config.userRadius);
			}
			JSONObject arguments = new JSONObject();
			arguments.put("channel",Utils.currentChannel.name);
			jsonObj.put("arguments",arguments);
			jsonObj.put("room", Config.room.id);
			jsonObj.put("guest",Config.guest.id);
			jsonObj.put("method","getSimpleEPG");
			jsonObj.put("app",Config.sysname);
			jsonObj.put("lang",Config.guest.currentLanguage);
			jsonObj.put("device","android");
			jsonObj.put("version","1.0");
			jsonObj.put("token",Config.token);
			// get() blocks the calling thread until the query task finishes. A null result leaves
			// the previous EPG texts untouched.
			SystemInfoQuery systemInfo = (SystemInfoQuery) new SystemInfoQuery(activity).execute(jsonObj);
			JSONObject result = systemInfo.get();
			if (result != null){
				TextView epg;
				epg = (TextView) layout.findViewById(R.id.EPGsmallChannel);
				epg.setText(Utils.currentChannel.name);
				epg = (TextView) layout.findViewById(R.id.EPGfullChannel);
				epg.setText(Utils.currentChannel.name);
				epg = (TextView) layout.findViewById(R.id.EPGsmallCategory);
				epg.setText(Utils.currentChannel.section);
				epg = (TextView) layout.findViewById(R.id.EPGfullCategory);
				epg.setText(Utils.currentChannel.section);
				
				// Both the small and full views show "time  title" for now and next. A missing key
				// throws JSONException, which is caught and printed, leaving the texts set before
				// it in place.
				JSONObject now = result.getJSONObject("epg").getJSONObject("now");
				epg = (TextView) layout.findViewById(R.id.EPGsmallCurrent);
				epg.setText(now.getString("time") + "  " + now.getString("title"));
				epg = (TextView) layout.findViewById(R.id.EPGfullCurrent);
				epg.setText(now.getString("time") + "  " + now.getString("title"));

				JSONObject next = result.getJSONObject("epg").getJSONObject("next");
				epg = (TextView) layout.findViewById(R.id.EPGsmallNext);
				epg.setText(next.getString("time") + "  " + next.getString("title"));
				epg = (TextView) layout.findViewById(R.id.EPGfullNext);
				epg.setText(next.getString("time") + "  " + next.getString("title"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}        
	}
	
	
	/**
	 * Hides the small EPG texts.
	 * 
	 */
	public void hideEPG(){
		// Only the small EPG texts are affected; GONE also removes their space, and the full EPG
		// texts keep their state.
		TextView epg;
		epg = (TextView) layout.findViewById(R.id.EPGsmallChannel);
		epg.setVisibility(View.GONE);
		epg = (TextView) layout.findViewById(R.id.EPGsmallCategory);
		epg.setVisibility(View.GONE);
		epg = (TextView) layout.findViewById(R.id.EPGsmallCurrent);
		epg.setVisibility(View.GONE);
		epg = (TextView) layout.findViewById(R.id.EPGsmallNext);
		epg.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the small EPG texts.
	 * 
	 */
	public void showEPG(){
		// Counterpart of hideEPG, called by playVideo before setEPG fills these texts.
		TextView epg;
		epg = (TextView) layout.findViewById(R.id.EPGsmallChannel);
		epg.setVisibility(View.VISIBLE);
		epg = (TextView) layout.findViewById(R.id.EPGsmallCategory);
		epg.setVisibility(View.VISIBLE);
		epg = (TextView) layout.findViewById(R.id.EPGsmallCurrent);
		epg.setVisibility(View.VISIBLE);
		epg = (TextView) layout.findViewById(R.id.EPGsmallNext);
		epg.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Set the the background that shows the gestures in the TV.
	 * If gestures are learned, it is not shown.
	 * A timer will hide the background after 3 seconds of fullscreen.
	 */
	public void setHelpImageVisibility(){
		// Shows the help only in fullscreen while gestures are not learned. Any timer stored in
		// Utils.helpTimer is cancelled and cleared first, then HideHelpTimer is created with 3 and
		// the help layout.
		if (Utils.fullscreen && !Utils.gesturesLearned){
			if (Utils.helpTimer != null){
				Utils.helpTimer.cancel();
				Utils.helpTimer = null;
			}
			helpLayout.setVisibility(View.VISIBLE);
			new HideHelpTimer(3, helpLayout);				
		} else {
			helpLayout.setVisibility(View.INVISIBLE);
		}
	}
}
