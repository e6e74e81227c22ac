/*
 * Fills the library detail panel for one content item and wires its two buttons. Labels are
 * translated and values are trimmed for display. Back flips the library flipper to the category
 * page. Watch builds an HLS playlist URL from the configured host and the video name, then plays
 * it in a shared MoviesPlayer. The content must carry a video, because its duration and size are
 * read here.
 */
package es.melvono.controller.submenus.library;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorrobex.oss.android.animation.AnimationFactory;
import com.lorrobex.oss.android.animation.AnimationFactory.FlipDirection;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.configuration.Config;
import es.melvono.controller.media.MoviesPlayer;
import es.melvono.controller.menus.Library;
import es.melvono.controller.utils.LibraryContent;
import es.melvono.controller.utils.LibraryVideo;
import es.melvono.controller.utils.Utils;

public class Info {
	
	private LibraryContent 			content = null;
	private RelativeLayout 			layout = null;
	private LibraryVideo			video = null;
	private TextView				descriptionTag = null;
	private TextView				description = null;
	private TextView				dateTag = null;
	private TextView				date = null;
	private TextView				timeTag = null;
	private TextView				time = null;
	private TextView				durationTag = null;
	private TextView				duration = null;
	private TextView				sizeTag = null;
	private TextView				size = null;
	private TextView				tagsTag = null;
	private TextView				tags = null;
	private TextView				title = null;
	private Button					back = null;
	private Button					watch = null;
	private ViewFlipper				libraryFlipper = null;
	private ViewFlipper				mainFlipper = null;
	private LinearLayout			videoLayout = null;
	
	/**
	 * The constructor does all the work. Each call looks up the views again and replaces the
	 * button listeners, so the panel always shows the last content passed in.
	 */
	public Info(RelativeLayout argLayout, LibraryContent argContent, ViewFlipper argFlipper){
		layout = argLayout;
		content = argContent;
		video = content.video;
		libraryFlipper = argFlipper;
		videoLayout = (LinearLayout) layout.findViewById(R.id.libraryVideoLayout);
		mainFlipper = (ViewFlipper) layout.findViewById(R.id.mainFlipper);
		descriptionTag = (TextView) videoLayout.findViewById(R.id.libraryInfoTagDescription);
		description = (TextView) videoLayout.findViewById(R.id.libraryInfoDescription);
		dateTag = (TextView) videoLayout.findViewById(R.id.libraryInfoTagDate);
		date = (TextView) videoLayout.findViewById(R.id.libraryInfoDate);
		timeTag = (TextView) videoLayout.findViewById(R.id.libraryInfoTagTime);
		time = (TextView) videoLayout.findViewById(R.id.libraryInfoTime);
		durationTag = (TextView) videoLayout.findViewById(R.id.libraryInfoTagDuration);
		duration = (TextView) videoLayout.findViewById(R.id.libraryInfoDuration);
		sizeTag = (TextView) videoLayout.findViewById(R.id.libraryInfoTagSize);
		size = (TextView) videoLayout.findViewById(R.id.libraryInfoSize);
		tagsTag = (TextView) videoLayout.findViewById(R.id.libraryInfoTagTags);
		tags = (TextView) videoLayout.findViewById(R.id.libraryInfoTags);
		title = (TextView) videoLayout.findViewById(R.id.libraryInfoTitle);
		back = (Button) videoLayout.findViewById(R.id.libraryInfoBackBtn);
		watch = (Button) videoLayout.findViewById(R.id.libraryInfoWatchBtn);
		
		descriptionTag.setText(Utils.texts.translate("Description") + ": ");
		dateTag.setText(Utils.texts.translate("Date") + ": ");
		timeTag.setText(Utils.texts.translate("Time") + ": ");
		durationTag.setText(Utils.texts.translate("Duration") + ": ");
		sizeTag.setText(Utils.texts.translate("Size") + ": ");
		title.setText(content.name);
		back.setText(Utils.texts.translate("Back"));
		watch.setText(Utils.texts.translate("Watch video"));
		description.setText(content.description + "\n");
		date.setText(content.date + "\n");
		// The date must have the form "D HH:MM:SS[.fff]": D goes to the date field and HH:MM:SS to
		// the time field. A value without a space throws ArrayIndexOutOfBoundsException at
		// onlyDate[1].
		String onlyDate[] = content.date.split(" ");
		String onlyTime[] = onlyDate[1].split("\\.");
		date.setText(onlyDate[0] + "\n");
		time.setText(onlyTime[0] + "\n");
		// Keeps the text before the first dot, so "00:03:12.40" shows as "00:03:12"; a duration
		// without a dot shows in full.
		String shortDuration[] = video.duration.split("\\.");
		duration.setText(shortDuration[0] + "\n");
		// Converts bytes to mebibytes and truncates: 5,000,000 / 1,048,576 ≈ 4.77, shown as "4
		// MB".
		size.setText(Long.toString((long) (video.size / Math.pow(2,20))) + " MB\n");
		// With no tags, both the label and the value are blanked, so no empty "Tags:" line is
		// left.
		if(content.tags.length > 0){
			tagsTag.setText(Utils.texts.translate("Tags") + ": ");
			String tag = "";
			for(int i = 0; i < content.tags.length; i++){
				// Tags a and b show as "a,b".
				tag += ((i > 0 ? "," : "") + content.tags[i]);
			}
			tags.setText(tag);
		} else {
			tagsTag.setText("");
			tags.setText("");
		}
		
		/*
		 * Return to Video category menu
		 */
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips back in the opposite direction to the LIBRARY_CATEGORY child of the
				// library flipper.
				AnimationFactory.flipTransition(libraryFlipper, FlipDirection.RIGHT_LEFT, Library.LIBRARY_CATEGORY);
			}
		});
		
		/*
		 * Play the video's HLS stream in the movies player
		 */
		watch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.currentMenu = "library";
				String uri = "http://" + Config.hotel.libraryHLS + "/local-stream=" + content.video.name + ".m3u8";
				// The player is created once on first use and stored in Utils, so later panels
				// reuse it.
				if(Utils.moviesPlayer == null)
					Utils.moviesPlayer = new MoviesPlayer(layout, layout.getContext());		
				Utils.moviesPlayer.playVideo(uri);
			}
		});
	}

}
