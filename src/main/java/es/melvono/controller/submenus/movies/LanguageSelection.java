/*
 * Shows a wheel of the current movie's audio languages and plays the movie in the chosen one.
 * initWheel writes each language as a numbered label into wheelMenu. The confirm handler parses
 * the selected label back into the language index and ISO code, builds the stream address and
 * starts a new MoviesPlayer. Cancel flips back to child 0 or 1 depending on Utils.lastSubmenu.
 * Everything reads Utils.currentMovie, which must be set before construction.
 */
package es.melvono.controller.submenus.movies;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorrobex.oss.android.animation.AnimationFactory;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.media.MoviesPlayer;
import es.melvono.controller.utils.Language;
import es.melvono.controller.utils.Utils;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Movies Language selection screen. 
 * 
 */
public class LanguageSelection {
	
	private Button cancelBtn = null;
	private Button confirmBtn = null;
	private ViewFlipper vf = null;
	private String[] wheelMenu = null;
	private Boolean wheelScrolled = false;
	private WheelView wheel = null;
	private RelativeLayout myLayout = null;
	private Context context = null;
	private TextView title = null;

	/**
	 * Class constructor. It draws the LanguageSelection screen elements.
	 * It sets the screens components listeners.
	 * @param layout Layout handler.
	 */
	public LanguageSelection(RelativeLayout layout) {

		//Get elements from Layout
		cancelBtn = (Button) layout.findViewById(R.id.languageBtnCancel);
		cancelBtn.setText(Utils.texts.translate("Cancel"));
		confirmBtn = (Button) layout.findViewById(R.id.languageBtnConfirm);
		confirmBtn.setText(Utils.texts.translate("Confirm"));
		title = (TextView) layout.findViewById(R.id.languageTitle);
		title.setText(Utils.currentMovie.name);
		vf = (ViewFlipper) layout.findViewById(R.id.moviesFlipper);
		wheel = (WheelView) layout.findViewById(R.id.languageWheel);
		// myLayout must be set before initWheel, which takes its context for the wheel adapter.
		myLayout = layout;
		context = layout.getContext();
		initWheel();

		// Button Event Listeners
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back to movie purchased list or movie details
				if(Utils.lastSubmenu.equals("purchasedMovies")){
					AnimationFactory.flipTransition(vf, AnimationFactory.FlipDirection.RIGHT_LEFT, 0);
				}
				else{
					AnimationFactory.flipTransition(vf, AnimationFactory.FlipDirection.RIGHT_LEFT, 1);
				}
			}
		});
		
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//Get Selected language and play current movie
				String item = wheelMenu[wheel.getCurrentItem()];
				
				//Parse "item
				String langIso = item.substring(item.lastIndexOf("(") + 1, item.lastIndexOf(")"));				
				Integer index = Integer.parseInt(item.substring(0, item.lastIndexOf(".")));
				String suffixString = Utils.currentMovie.languages.get(index).suffix;
				// An empty suffix adds nothing; a suffix "x" becomes "-x" right after the ISO code
				// in the address.
				String s =  (suffixString.equals("")) ? "" : "-" + suffixString;
				// Records the chosen code on the shared movie object before playback starts.
				Utils.currentMovie.currentLang = langIso;
							
				String url = "http://movieshls.srv.media-vendor.example/movie-id-" + Utils.currentMovie.id + "-lang-" + langIso + s + ".m3u8";
				Log.d("MOVIES TRACE", url);				
				Utils.moviesPlayer = new MoviesPlayer(myLayout, context);
				
				if(url != null){
					Utils.moviesPlayer.playVideo(url);
				}
			}
		});
	}
	
	
	  /**
	   * Called when the wheel selection changes. Currently does nothing.
	   * 
	   */
	    private void updateStatus() {
	    }
	 
	    /**
	     * Initializes wheel
	     */
	    private void initWheel() {
	    	
	    	int numLangs = Utils.currentMovie.languages.size();
	    	wheelMenu = new String[numLangs];
	    	for(int i = 0 ; i < numLangs ; i++){
	    		Language lang = Utils.currentMovie.languages.get(i);
	    		// Labels take the form "index. name (iso)" with the ISO code lower-cased, for
	    		// example "0. English (en)"; the confirm handler depends on exactly this form.
	    		wheelMenu[i] = i + ". " + lang.name + " (" + lang.iso.toLowerCase() + ")";
	    	}
	    	wheel.setViewAdapter(new ArrayWheelAdapter<String>(myLayout.getContext(), wheelMenu));
	    	// Three rows are visible at once, and the first language is preselected on every
	    	// visit.
	    	wheel.setVisibleItems(3);
	    	wheel.setCurrentItem(0);
	    	// Every visit shares this wheel, so the listeners are added on the first one only
	    	if (wheel.getTag() == null)
	    	{
	    		wheel.setTag(this);
	    		wheel.addChangingListener(changedListener);
	    		wheel.addScrollingListener(scrolledListener);
	    	}
	    }
	 
	    /**
	     * Wheel scrolled listener
	     */
	    OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
	    	// Sets the flag that changedListener reads; onScrollEnds clears it and calls
	    	// updateStatus once.
	    	public void onScrollStarts(WheelView wheel) {
	            wheelScrolled = true;
	        }
	    	
			@Override
			public void onScrollingStarted(WheelView wheel) {
				 
			}
	 
			public void onScrollEnds(WheelView wheel) {
	            wheelScrolled = false;
	            updateStatus();
			}
	 
			@Override
			public void onScrollingFinished(WheelView wheel) {
				
			}
	    };
	    
	    /**
	     * Wheel changed listener
	     */
	    final OnWheelChangedListener changedListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Changes made while wheelScrolled is true are ignored here; only changes outside
				// a scroll reach updateStatus, whose body is empty.
				if (!wheelScrolled) {
	                updateStatus();
	            }
			}
	    };
}
