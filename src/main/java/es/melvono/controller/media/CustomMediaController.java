/*
 * Adds a Close button to the standard media controller. When the controller is anchored, a styled
 * button is placed 45 dp from the left inside it. Tapping the button asks whether to stop the
 * movie, and the yes path calls MoviesPlayer.comingBack. That path needs the player passed to the
 * three-argument constructor, which is how MoviesPlayer builds the controller.
 */
package es.melvono.controller.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.utils.Utils;
import es.melvono.controller.utils.Windows;

import java.util.concurrent.Callable;

public class CustomMediaController extends MediaController{
	private MoviesPlayer moviesPlayer = null;
	
	public CustomMediaController(Context context) {
		super(context);
	}
	
	public CustomMediaController(Context context, AttributeSet attrs) {
		super (context, attrs);
	}
	
	public CustomMediaController(Context argContext, MoviesPlayer argMoviesPlayer){
		super (argContext);
		moviesPlayer = argMoviesPlayer;
	}

	@Override
	public void setAnchorView(View view) {

	  super.setAnchorView(view);
	  Button stopButton 	= new Button (getContext());
	  stopButton.setTextAppearance (getContext(), R.style.L_text);
	  stopButton.setOnClickListener (new View.OnClickListener (){
		  
		@Override
		public void onClick(View v) {
			Callable<Void> handleYesButton = new Callable<Void>(){
				@Override
				public Void call() {
					moviesPlayer.comingBack();
					return null;
				}};
				
			// The no handler does nothing, so playback carries on as before.
			Callable<Void> handleNoButton = new Callable<Void>(){
					@Override
					public Void call() {
						return null;
					}};
				
			Windows.showYesNoDialog (getContext(), Utils.texts.translate("Do you want to stop the movie?"), handleNoButton, handleYesButton);		
		}
		  
	  });
	  stopButton.setText (Utils.texts.translate("Close"));
	  FrameLayout.LayoutParams params;
	  params = new FrameLayout.LayoutParams (FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	  params.gravity = Gravity.LEFT;
	  // The margin is given in dp and converted to pixels, so the offset looks the same across
	  // screen densities.
	  params.leftMargin = Utils.fromDpToPixel (45);
	  stopButton.setBackgroundResource (R.xml.grey_button_actions);
	  addView(stopButton, params);
	}
	
}
