/*
 * Downloads one image into a Drawable, then continues startup according to imageName. A
 * "background" image is stored in Config.backgroundImage and starts a second DrawableQuery for the
 * logo at 320dp square. A "logo" image is stored in Config.logoImage. It then either sends the
 * guest back to LoginActivity when no credentials are saved, or requests the menu through
 * MenusQuery with a getMenu call. Each task shows its own spinner dialog from onPreExecute and
 * dismisses it once the image is stored.
 */
package es.melvono.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import es.melvono.controller.activities.LoginActivity;
import es.melvono.controller.configuration.Config;
import es.melvono.controller.utils.Utils;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawableQuery extends AsyncTask<URL, Void, Drawable> {

	private Resources resources = null;
	private Activity activity = null;
	private String imageName = "";
    private ProgressDialog progressDialog = null;

	public DrawableQuery(Activity activity, String imageName){
        this.activity = activity;
		this.imageName = imageName;
	}

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(this.activity);
        this.progressDialog.setCancelable(true);
        this.progressDialog.setMessage("Loading hotel images...");
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setProgress(0);
        this.progressDialog.show();
    }

	@Override
	protected Drawable doInBackground(URL... params) {
		// Stays null if opening or decoding throws, and onPostExecute still stores that null in
		// Config.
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

		// LOGO IMAGE
		if (this.imageName.equals("logo")){

            // Either value missing counts as not logged in, so the login screen replaces this
            // activity instead of the menu being fetched.
            if (Config.guest.user == null || Config.guest.pass == null){
                Intent myIntent = new Intent(this.activity, LoginActivity.class);
                this.activity.startActivity(myIntent);
                this.activity.finish();
            } else {

                try {

                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("room", Config.room.id);
                    jsonObj.put("guest", Config.guest.id);
                    jsonObj.put("method", "getMenu");
                    jsonObj.put("app", Config.sysname);
                    jsonObj.put("lang", Config.guest.currentLanguage);
                    jsonObj.put("device", "android");
                    jsonObj.put("version", "1.0");
                    jsonObj.put("token", Config.token);

                    new MenusQuery(this.activity).execute(jsonObj);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
			
			Config.logoImage = d;

            this.progressDialog.dismiss();


        // BACKGROUND IMAGE
		} else if (this.imageName.equals("background")){
			
			try {
				
				Config.backgroundImage = d;
				this.progressDialog.dismiss();

				// Converts 320dp to pixels for this screen; if that gives 640, for example, the
				// URL asks for size=640x640.
				int pixels = Utils.fromDpToPixel(320);
				URL imageUrl = new URL("http://"+Config.hotel.serverURL+"/image.php?type=hotel&id=logomob&size="+pixels+"x"+pixels);
				// The logo is requested only after the background has been stored, so the two
				// downloads run one after the other.
				new DrawableQuery(activity, "logo").execute(imageUrl);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
