/*
 * Lists library entries by name and, on a tap, opens either the detail screen or the not-available
 * screen for that entry. The constructor copies each entry's name into an array, feeds it to the
 * list adapter, and the click handler maps the tapped position back into the same contents list.
 * Both must therefore stay in the same order.
 */
package es.melvono.controller.submenus.library;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.lorrobex.oss.android.animation.AnimationFactory;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.adapters.LibraryCategoriesAdapter;
import es.melvono.controller.menus.Library;
import es.melvono.controller.utils.LibraryContent;

import java.util.ArrayList;

/**
 * Library Videos class.
 * 
 */
public class Videos {
	
	private ArrayList<LibraryContent> contents = null;
	private RelativeLayout layout = null;
	private ListView videosList = null;
	private String[] videoNames = null;
	private ViewFlipper libraryFlipper = null;

	/**
	 * Class constructor. It draws the Videos screen elements.
	 *
	 * @param argLayout Current fragment layout handler.
	 * @param argContents Library contents.
	 */
	public Videos(RelativeLayout argLayout, ArrayList<LibraryContent> argContents){

		layout = argLayout;
		contents = argContents;
		
		videosList = (ListView) layout.findViewById(R.id.libraryVideosList);
		libraryFlipper = (ViewFlipper) layout.findViewById(R.id.libraryFlipper);

		// Must run before the adapter is created, since it fills videoNames, which the adapter is
		// given.
		getVideoNames();

		LibraryCategoriesAdapter tagsListAdapter = new LibraryCategoriesAdapter(layout.getContext(), videoNames);
		videosList.setAdapter(tagsListAdapter);

		videosList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long duration) {

				// The position indexes contents directly because videoNames[w] was copied from
				// contents.get(w) for each w.
				LibraryContent content = contents.get(position); 
				
				// Show information about chosen video
				if (content.video == null){
					AnimationFactory.flipTransition(libraryFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, 3);
					new NoVideo(layout, videoNames[position], libraryFlipper);
				} 
				else{
					AnimationFactory.flipTransition(libraryFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, Library.LIBRARY_INFO);
					new Info(layout, content, libraryFlipper);
				}
			}
		});
	}
	
	/**
	 * Generates the videos name array. It is needed for the ListAdapter.
	 */
	private void getVideoNames() {
		
		int length = contents.size();
		videoNames = new String[length];
		for (int w=0;w<length;w++){
			LibraryContent content = contents.get(w);
			videoNames[w]=content.name;
		}
	}
}
