package es.melvono.controller.submenus.library;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorrobex.oss.android.animation.AnimationFactory;
import com.lorrobex.oss.android.animation.AnimationFactory.FlipDirection;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.adapters.LibraryCategoriesAdapter;
import es.melvono.controller.configuration.Config;
import es.melvono.controller.menus.Library;
import es.melvono.controller.utils.LibraryContent;
import es.melvono.controller.utils.LibraryVideo;
import es.melvono.controller.utils.Utils;
import es.melvono.controller.utils.Windows;
import es.melvono.model.LibraryQuery;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one library category screen: asks for its videos and tags when constructed and fills the
 * lists once the reply arrives.
 */
public class Category {
	
private Object 				categoryId = null;
private RelativeLayout 		layout = null;
private ProgressBar			progressBar = null;
private ListView			tagsList = null;
private ListView			videosList = null;
private String [] 			tags = null;
private ViewFlipper			videosFlipper = null;
private ViewFlipper			libraryFlipper = null;
private String				searchKey = null;
private TextView			categoryTitle = null;

	public Category(Object argCategoryId, RelativeLayout argLayout, String argSearchKey){
		categoryId = argCategoryId;
		searchKey = argSearchKey;
		layout = argLayout;
		progressBar = (ProgressBar) layout.findViewById(R.id.libraryProgressBar);
		tagsList = (ListView) layout.findViewById(R.id.libraryTagsList);
		videosFlipper = (ViewFlipper) layout.findViewById(R.id.viewLibraryFlipper);
		libraryFlipper = (ViewFlipper) layout.findViewById(R.id.libraryFlipper);
		categoryTitle  = (TextView) layout.findViewById(R.id.libraryCategoryTitle);
		getVideosAndTags(categoryId, null, searchKey);
	}
	
	
	/*
	 * Send a request to get the video contents and tags of the category pressed
	 */
	
	private void getVideosAndTags(Object categoryId, String tag, String searchKey){			

		JSONObject jsonObj = new JSONObject();
		JSONObject args = new JSONObject();			
		try {
			
			//Format important fields of the JSON object
			jsonObj.put("device", "android");
			jsonObj.put("version", "1.0");
			jsonObj.put("lang", Config.guest.currentLanguage);
			jsonObj.put("token", Config.token);
			jsonObj.put("room", Config.room.id);
			jsonObj.put("guest", Config.guest.id);
			jsonObj.put("app", Config.sysname);
			jsonObj.put("method", "getLibraryVideos");
			
			/*
			 * Format the arguments if needed
			 */
			if(categoryId != null && !categoryId.equals("allVideos"))
				args.put("catid", categoryId);
			if(tag != null)
				args.put("tag", tag);
			if(searchKey != null)
				args.put("search", searchKey);
			// The arguments object is added only when it holds at least one filter.
			if(args.length() > 0)
				jsonObj.put("arguments", args);
			
			//Send the query by using the model
			Log.d("LIBRARY TRACE", "Jabal BelloteroAdicto: " + jsonObj.toString());
			// The reply arrives later through getVideosAndTagsHandler, which is looked up by this
			// name, so renaming that method breaks the callback.
			new LibraryQuery(layout.getContext(), this, "getVideosAndTagsHandler", null, progressBar).execute(jsonObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * Parse the STB response and make the videos and tags interfaces to be fulfilled and showed
	 * to the guest.
	 */
	public void getVideosAndTagsHandler(JSONObject result){
		JSONArray 				JSONTags;
		JSONArray               JSONContents;
		JSONArray				JSONContentTags;
		JSONObject				JSONContent;
		JSONObject				JSONVideo;
		String[] 				contentTags;
		LibraryContent 			content;
		LibraryVideo			contentVideo;
		
		try {
			JSONTags = result.getJSONArray("tags");
			JSONContents = result.getJSONArray("videos");
			
			tags = new String[JSONTags.length()];
			ArrayList<LibraryContent> contents = new ArrayList<LibraryContent>();
			
			//Set the tags string array list with th JSONTags
			for(int i = 0; i < JSONTags.length(); i++){
				tags[i] = JSONTags.getString(i);
			}
			
			//Fill the contents array list with the JSONContents info
			for(int j = 0; j < JSONContents.length(); j++){
				JSONContent = JSONContents.getJSONObject(j);
				// A video of JSON null leaves contentVideo null; a missing "video" key throws
				// instead.
				if(JSONContent.get("video") != JSONObject.NULL){
					JSONVideo = JSONContent.getJSONObject("video");
				}
				else
					JSONVideo = null;
				
				//Get the tags to initialize the array
				JSONContentTags = JSONContent.getJSONArray("tags");
				contentTags = new String[JSONContentTags.length()];
				for(int k = 0; k < JSONContentTags.length(); k++){
					contentTags[k] = JSONContentTags.getString(k);
				}
				
				//If the contents have no video assigned, null the videoobject we aim to asign
				contentVideo = null;
				if(JSONVideo != null)
				{
					contentVideo = new LibraryVideo(JSONVideo.getInt("id"), 
							JSONVideo.getString("name"), 
							JSONVideo.getString("time_added"), 
							JSONVideo.getString("filename"), 
							JSONVideo.getInt("size"),
							JSONVideo.getString("duration"));
				}
				
				content = new LibraryContent(JSONContent.get("id"),
						JSONContent.getString("name"), 
						JSONContent.getString("description"), 
						JSONContent.getString("category"), 
						JSONContent.getString("date"), 
						JSONContent.getBoolean("adult"),
						contentTags,
						contentVideo);
				contents.add(content);
			}
			
			LibraryCategoriesAdapter tagsListAdapter = new LibraryCategoriesAdapter(layout.getContext(), tags);
			tagsList.setAdapter(tagsListAdapter);

			
			/*
			 * For the search case
			 */
			if(Utils.currentMenu.equals("search")){
				// searchKey is null when a tag was clicked, so this throws if currentMenu is still
				// "search" after a tag query.
				if(!searchKey.equals("")){
					// Non-short-circuit or; both lengths are evaluated, with the same result as
					// ||.
					if(JSONTags.length() > 0 | JSONContents.length() > 0){
						AnimationFactory.flipTransition(libraryFlipper, FlipDirection.LEFT_RIGHT, Library.LIBRARY_CATEGORY);
						categoryTitle.setText(Utils.texts.translate("Searched key") + ": " + searchKey);
						new Videos(layout, contents);
						// Clearing the menu marker makes later tag queries take the normal branch.
						Utils.currentMenu = "";
					}
					else{
						Windows.showInfo(layout.getContext(),Utils.texts.translate("No results found"));
					}
						
				}
				else{
					Windows.showInfo(layout.getContext(),Utils.texts.translate("No results found"));
				}
			}	
			else{
				AnimationFactory.flipTransition(videosFlipper, FlipDirection.LEFT_RIGHT, 0);			
				/*
	             * Fulfill the videos list with the contentObject
	             */
	            new Videos(layout, contents);
			}
			
	        /*
	         * Make each item of the tags list get the videos of the tag pressed when clicked
	         */
	        tagsList.setOnItemClickListener(new OnItemClickListener() {
	                @Override
	                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                        //Make the query with the category and tag pressed
	                        getVideosAndTags(categoryId, tags[position], null);
	                }
	        });

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
