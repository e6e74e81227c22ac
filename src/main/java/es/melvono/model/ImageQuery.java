/*
 * Downloads the image at params[0] off the UI thread, decodes it into a BitmapDrawable with the
 * given Resources, and sets it as the given ImageView's background. If the download or the decode
 * throws, the background is set to null, which clears any earlier one.
 */
package es.melvono.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageQuery extends AsyncTask<URL, Void, Drawable> {

	private Resources resources = null;
	private ImageView image = null;

	public ImageQuery(Resources resources, ImageView image){
		super();
		this.resources = resources;
		this.image = image;
	}

	@Override
	protected Drawable doInBackground(URL... params) {
		BitmapDrawable d = null;

		try (InputStream in = params[0].openConnection().getInputStream()) {
			Bitmap bmp = BitmapFactory.decodeStream(in);
			d = new BitmapDrawable(this.resources, bmp);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return d;
	}

	@Override
	protected void onPostExecute(Drawable d) {

		this.image.setBackground(d);

	}
}
