package es.melvono.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import es.melvono.controller.menus.Movies;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Thread class that downloads the movie cover images.
 */
public class MoviesImageQuery extends AsyncTask<ArrayList<URL>, Void, ArrayList<Drawable>> {

	/***** ATTRIBUTES DECLARATION *****/
	private Resources resources = null; // Necessary for transform URL to Drawable
	/**
	 * Must not be null, and its progressBar must exist, because onPostExecute hides it on every
	 * path.
	 */
	private Movies moviesObj = null; // Object that calls the movies fillsCovers method
	
	/*****************************************************************************/
	
	/**** CONSTRUCTORS ****/
	
	/**
	 * Constructor
	 */
	public MoviesImageQuery(Resources resources, Movies moviesObj) {
		this.resources = resources;
		this.moviesObj = moviesObj;
	}

	/*****************************************************************************/
	
	/**** CALL BACK METHODS ****/
	
	/**
	 * Method that downloads every cover image; returns null if any of them fails
	 */
	@Override
     protected ArrayList<Drawable> doInBackground(ArrayList<URL>... params) {
   		 
         Drawable image = null;
         ArrayList<Drawable> covers = new ArrayList<Drawable>();
         try {
        	 // Covers download one at a time in list order, so cover i belongs to URL i.
        	 for (int i=0; i< params[0].size(); i++)
        	 {
        		URLConnection conn = params[0].get(i).openConnection();
        		InputStream in = conn.getInputStream();
         	 	// A stream that is not an image decodes to null without throwing. The cover is
         	 	// still added, with no bitmap.
         	 	Bitmap bmp = BitmapFactory.decodeStream(in);
         	 	in.close();
         	 	image = new BitmapDrawable (resources, bmp);
         	 	covers.add(image);
        	 }
         }
         catch (Exception e)
         {
 	    	e.printStackTrace();
 			// Covers already downloaded are dropped as well, so the handler never gets a partial
 			// list.
 			covers = null;
         } 
         
         return covers;
     }
     
	 /*****************************************************************************/
     
     @Override
     protected void onPostExecute(ArrayList<Drawable> resultCovers) {
         
         // null when a cover failed: the grid keeps what it showed
         if (resultCovers != null)
        	 moviesObj.fillMoviesCoversHandler(resultCovers);
         // The bar is hidden whether or not the covers arrived.
         moviesObj.progressBar.setVisibility(View.GONE);
     }

	/*****************************************************************************/
	
}
