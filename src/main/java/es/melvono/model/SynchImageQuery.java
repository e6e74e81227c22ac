/*
 * Downloads one image on a background thread and wraps it as a Drawable using the given Resources.
 * Only the first URL passed to execute is used, and a malformed URL or an I/O failure gives a null
 * result.
 */
package es.melvono.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Thread class for call to obtain the hotel image.
 */
public class SynchImageQuery extends AsyncTask<URL, Void, Drawable> {

	/***** ATTRIBUTES DECLARATION *****/
	private Resources resources = null; // Necessary for transform URL to Drawable
	
	/*****************************************************************************/
	
	/**** CONSTRUCTORS ****/
	
	/**
	 * Constructor
	 */
	public SynchImageQuery(Resources res) {
		this.resources = res;
	}

	/*****************************************************************************/
	
	/*****************************************************************************/
	
	/**** CALL BACK METHODS ****/
	
	/**
	 * Method that downloads the image; returns null if it fails
	 */
	@Override
     protected Drawable doInBackground(URL... params) {
   		 
         Drawable image = null;
         
         // try-with-resources closes the stream whether decoding finishes or throws.
         try (InputStream in = params[0].openConnection().getInputStream()) {
			// decodeStream returns null for data it cannot decode, and the drawable is then built
			// around that null bitmap instead of being returned as null.
			Bitmap bmp = BitmapFactory.decodeStream(in);
			image = new BitmapDrawable (resources, bmp);
         } catch (MalformedURLException e) {
			e.printStackTrace();
         } catch (IOException e) {
			e.printStackTrace();
         } 
         
         return image;
     }

     /*****************************************************************************/
     
     @Override
     protected void onPostExecute(Drawable result) {
         // Only the default behaviour runs here; the Drawable is not passed to any view by this
         // method.
         super.onPostExecute(result);
     }

	/*****************************************************************************/
	
}
