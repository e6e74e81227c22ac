/*
 * Plays a video inside the main view flipper and returns to the menu it came from. playVideo
 * switches the flipper to the VIDEO page, shows a cancellable progress dialog, hides the blue
 * button and the hotel logo, and starts the stream once it is prepared. comingBack runs when the
 * dialog is cancelled, on a playback error, or from the controller's Close button. It stops the
 * video, restores the hidden views, replaces the VIDEO page with a fresh layout and flips back to
 * the movies or library menu. comingBack uses the dialog created by playVideo, so playVideo must
 * run first.
 */
package es.melvono.controller.media;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.lorrobex.oss.android.animation.AnimationFactory;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.configuration.Config;
import es.melvono.controller.menus.Library;
import es.melvono.controller.utils.Utils;

import java.util.Timer;

public class MoviesPlayer {
	private RelativeLayout layout 	= null;
	private Context context			= null;
	private Button blueButton		= null;
	private RelativeLayout hotelLogo= null;
	/**
	 * Created on the first playVideo call and reused for later videos.
	 */
	public CustomMediaController mediaController	= null;
	private ProgressDialog dialog	= null;
	private ViewFlipper mainFlipper= null;
	private ViewFlipper moviesFlipper	= null;
	public CustomVideoView videoView			= null;
	public Timer checkMovieTimer	= null;
 	
	public MoviesPlayer (RelativeLayout argLayout, Context argContext){
		layout		= argLayout;
		context		= argContext;
		blueButton	= (Button)layout.findViewById(R.id.blueButton);
		hotelLogo 	= (RelativeLayout)layout.findViewById (R.id.mainHotelLogo);
		moviesFlipper		= (ViewFlipper)layout.findViewById (R.id.moviesFlipper);
		mainFlipper			= (ViewFlipper)layout.findViewById (R.id.mainFlipper);
	}
	
	public void playVideo (String file){
		// The page index comes from Utils.IngesuiteMenus; resetVideoView uses the same key when it
		// rebuilds the page.
		mainFlipper.setDisplayedChild (Utils.IngesuiteMenus.get ("VIDEO"));
		
		dialog 			= new ProgressDialog (context);
		dialog.setTitle(Utils.texts.translate ("Playing the video..."));
		dialog.setMessage (Utils.texts.translate ("Touch outside to cancel"));
		dialog.setCanceledOnTouchOutside (true);
		dialog.setIndeterminate (true);
		dialog.show ();
		
		dialog.setOnCancelListener (new DialogInterface.OnCancelListener ()
		    {

		        @Override
		        public void onCancel(DialogInterface dialog) {
		            comingBack ();
		        }
		    });
		
		// Looked up again for each video because resetVideoView replaces the VIDEO page, so a
		// reference from an earlier video would point at the removed view.
		videoView 		= (CustomVideoView)layout.findViewById (R.id.moviesPlayer);
		
		this.blueButton.setVisibility (View.INVISIBLE);
		this.hotelLogo.setVisibility (View.INVISIBLE);
		
		try {
			if (mediaController == null) {
				mediaController 	= new CustomMediaController (context, this);
			}
			
			mediaController.setAnchorView (videoView);
			Uri video				= Uri.parse (file);
			videoView.setMediaController (mediaController);
			videoView.setVideoURI (video);
			
			videoView.setOnPreparedListener (new MediaPlayer.OnPreparedListener(){
				@Override
				public void onPrepared(MediaPlayer mp) {				
					videoView.start ();
					// show(0) keeps the controls visible until they are hidden explicitly, so the
					// Close button stays reachable.
					mediaController.show (0);
					dialog.dismiss ();
					videoView.requestFocus ();					
				}
			});
			
			videoView.setOnErrorListener (new MediaPlayer.OnErrorListener (){
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					comingBack ();
					
					// Returning true marks the error as handled, so no completion callback
					// follows.
					return true;
				}});
		}
		catch (Exception e) {
			Log.d ("MOVIES TRACE", e.toString ());
		}
	}
	
	public void comingBack (){
		killVideo ();
		
		dialog.setTitle("Request canceled");
		dialog.setMessage (Utils.texts.translate ("Coming back to movies menu..."));
		
		if (Utils.currentMenu.equals ("movies")){
			AnimationFactory.flipTransition (mainFlipper, AnimationFactory.FlipDirection.RIGHT_LEFT, Utils.IngesuiteMenus.get ("MOVIES"));
			AnimationFactory.flipTransition (moviesFlipper, AnimationFactory.FlipDirection.RIGHT_LEFT, 0);
		}
		else if (Utils.currentMenu.equals ("library")){
			AnimationFactory.flipTransition (mainFlipper, AnimationFactory.FlipDirection.RIGHT_LEFT, Utils.IngesuiteMenus.get ("LIBRARY"));
			int position = 0;
			// Finds the index of the guest menu whose id equals the LIBRARY page index; Library is
			// then rebuilt for that menu position.
			while (Config.guest.menus[position].getId () != Utils.IngesuiteMenus.get ("LIBRARY"))
				position ++;
			new Library (context, layout, position);
		}
		
		dialog.dismiss ();
	}
	
	private void killVideo (){
		resetVideoView ();
		
		this.blueButton.setVisibility (View.VISIBLE);
		this.hotelLogo.setVisibility (View.VISIBLE);

		if (videoView != null){
			videoView.pause ();
		}
	}
	
	private void resetVideoView (){
		// Removing the page and inflating a new one at the same index throws away the old video
		// view and its state before the next video.
		mainFlipper.removeViewAt (Utils.IngesuiteMenus.get ("VIDEO"));
		LayoutInflater inflater 	= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View video 					= inflater.inflate(R.layout.view_movies_video, null);
		mainFlipper.addView (video, Utils.IngesuiteMenus.get ("VIDEO"));
	}
}
