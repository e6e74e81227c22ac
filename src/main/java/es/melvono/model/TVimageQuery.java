/*
 * Downloads a list of channel logo images on a background thread while a spinner dialog is shown,
 * then gives the resulting drawables to the TV screen. onPreExecute shows the dialog,
 * doInBackground decodes each URL in list order, and onPostExecute stores the list in tv.logos,
 * asks TV to build its channel list and dismisses the dialog.
 */
package es.melvono.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import es.melvono.controller.menus.TV;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class TVimageQuery extends AsyncTask<ArrayList<URL>, Void, ArrayList<Drawable>>
{
	private Resources resources = null;
	private TV tv = null;
	private Context context = null;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute.
	 */
	private ProgressDialog progressDialog = null;

	// Default constructor
	public TVimageQuery(Resources res, TV obj, Context ctx)
	{
		this.resources = res;
		this.tv = obj;
		this.context = ctx;
	}

	protected void onPreExecute()
	{
		super.onPreExecute();
		this.progressDialog = new ProgressDialog(context);
        this.progressDialog.setCancelable(true); // Allow back button press cancel
        this.progressDialog.setMessage("Loading channels...");
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setProgress(0);
        this.progressDialog.show();
	}

	/**
	 * Download the channel logos from the given URLs
	 */
	@Override
	protected ArrayList<Drawable> doInBackground(ArrayList<URL>... obj)
	{      	
		// Logos keep the order of the URL list, so logo i belongs to URL i.
		ArrayList<Drawable> logos = new ArrayList<Drawable>();
		try
		{
			for(int i = 0; i < obj[0].size(); i++)
			{
				InputStream in = obj[0].get(i).openConnection().getInputStream();
				Bitmap bmp = BitmapFactory.decodeStream(in);
				in.close();
				Drawable drawable = new BitmapDrawable(resources, bmp);
				logos.add(drawable);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// One failed download discards every logo, so TV gets null instead of a partial list.
			logos = null;
		}

		return logos;
	}

	/**
	 * Load the images obtained from doInBackground()
	 */
	@Override
	protected void onPostExecute(ArrayList<Drawable> images)
	{
		tv.logos = images;
		tv.createChannelsList();
        this.progressDialog.dismiss();
	}
}
