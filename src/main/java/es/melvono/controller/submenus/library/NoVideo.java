/*
 * Shows the not-available screen for a library entry that has no video. The constructor does all
 * the work: it writes the entry's name as the title, sets the translated message and button texts,
 * and wires the button to flip the library flipper back to the category screen.
 */
package es.melvono.controller.submenus.library;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorrobex.oss.android.animation.AnimationFactory;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.menus.Library;
import es.melvono.controller.utils.Utils;

/**
 * Library No video class. 
 * 
 */
public class NoVideo{

	private RelativeLayout layout = null;
	private TextView title = null;
	private TextView message = null;
	private Button okBtn = null;
	private String videoName = "";
	private ViewFlipper libraryFlipper = null;

	/**
	 * Class constructor. It draws the NoVideo screen elements.
	 *
	 * @param argLayout Current fragment layout handler.
	 * @param argVideoName Current selected video name.
	 * @param argFlipper Library flipper handler.
	 */
	public NoVideo(RelativeLayout argLayout, String argVideoName, ViewFlipper argFlipper){
		
		layout = argLayout;
		videoName = argVideoName;
		libraryFlipper = argFlipper;
		
		// The three widgets are looked up inside this container rather than the whole layout, so
		// their ids only need to be found within its subtree.
		LinearLayout noVideo = (LinearLayout) layout.findViewById(R.id.layoutNoVideo);

		title = (TextView) noVideo.findViewById(R.id.libraryNoVideoTitle);
		message = (TextView) noVideo.findViewById(R.id.libraryNoVideoMessage);
		okBtn = (Button) noVideo.findViewById(R.id.libraryNoVideoBtn);
		
		title.setText(videoName);
		message.setText(Utils.texts.translate("Video not available"));
		okBtn.setText(Utils.texts.translate("Back"));
		
		// Button Event Listeners
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips right-to-left, the reverse of the left-to-right flip Videos uses to open
				// this screen.
				AnimationFactory.flipTransition(libraryFlipper, AnimationFactory.FlipDirection.RIGHT_LEFT, Library.LIBRARY_CATEGORY);
			}
		});
		
	}
}
