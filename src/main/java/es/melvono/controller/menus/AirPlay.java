/*
 * Wires the three buttons of the menu layout: two open the system picker for gallery images or
 * videos, and the third opens the YouTube app through its URI scheme. The title view is looked up
 * on the activity, not on the passed layout. Picker results go back to the activity's own result
 * handler, which this class does not receive.
 */
package es.melvono.controller.menus;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.melvono.ES_Mobile.R;

/**
 * Airplay menu
 */
public class AirPlay {
	
	public static final String YOUTUBE_PACKAGE_NAME = "com.google.android.youtube";
	public static final String YOUTUBE_CLASS_NAME = "com.google.android.youtube.WatchActivity";
	
	private RelativeLayout layout = null;
	private Activity mainActivity = null;
	
	private Button imageBtn = null;
	private Button videoBtn = null;
	private Button youtubeBtn = null;
	
	public AirPlay(Activity activity, RelativeLayout menu) {
		mainActivity = activity;
		layout = menu;
		
		// The three buttons must exist inside the passed layout; a missing id gives null, and the
		// listener calls below then throw.
		imageBtn = (Button) layout.findViewById(R.id.airplayImgBtn);
		videoBtn = (Button) layout.findViewById(R.id.airplayVideosBtn);
		youtubeBtn = (Button) layout.findViewById(R.id.youtubeBtn);
		
		TextView title = (TextView) mainActivity.findViewById(R.id.AirPlayTitle);
		title.setText("ESPlay");

		imageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Images and videos both use request code 1, so the result arrives under the same
				// code whichever picker was used.
				mainActivity.startActivityForResult(photoPickerIntent, 1);
				
			}
		});
		
		
		videoBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Intent videoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
				mainActivity.startActivityForResult(videoPickerIntent, 1);
				
			}
		});
		
		
		youtubeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// The bare scheme opens the YouTube app with no video selected; without an app for
				// the scheme the menu stays as it is.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://"));
				try {
					mainActivity.startActivity(i);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				
			}
		});
		
	}

	
}
