/*
 * Loads the hotel's configuration during the splash screen, then starts the background image
 * download. A spinner dialog is shown before the request and dismissed when the reply arrives.
 * doInBackground returns the parsed reply, or null when anything fails. On success, onPostExecute
 * copies system, authentication, hotel and language data into static Config fields and then hands
 * a background image URL to DrawableQuery. A failed state, a missing or mistyped field, or no
 * reply ends in a dialog instead, and the image is not requested.
 */
package es.melvono.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import es.melvono.controller.configuration.Config;
import es.melvono.controller.utils.Language;
import es.melvono.controller.utils.Windows;

import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class call to WEB SERVICE with JSONObjects, to load the hotel configuration data and then the background image.
 *
 */
public class SplashQuery extends AsyncTask<JSONObject, Integer, JSONObject> {

	/***** ATTRIBUTES DECLARATION *****/
	private Activity activity = null;
	
	// Dialog that show the data loading message
	private ProgressDialog progressDialog = null;
	
	/*****************************************************************************/
	
	/**** CONSTRUCTOR *****/
	public SplashQuery(Activity ac) {
		this.activity = ac;
	}
	
	/*****************************************************************************/
	
	@Override   
	protected void onPreExecute()
	{
		super.onPreExecute();
			
		// Built here because onPreExecute runs on the UI thread, where a dialog can be created and
		// shown.
		progressDialog = new ProgressDialog(activity);
		// Back can cancel the dialog but a touch outside it cannot. Cancelling only closes the
		// dialog: the task keeps running and onPostExecute still calls dismiss.
		progressDialog.setCancelable(true);
		progressDialog.setMessage("Loading configuration data...");
		
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Set progressbar values
        progressDialog.setProgress(0);
        progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
	
	/*****************************************************************************/
	
	@Override
	protected JSONObject doInBackground(JSONObject... parameters) {
		JSONObject jObj = null;

		try {

			// Config.hotel.serverURL, and the Config fields used in the user agent, must be set
			// before execute.
			HttpPost post = new HttpPost("http://" + Config.hotel.serverURL + "/jsonws/index.php");

			// Send the post data:
			StringEntity se = new StringEntity(parameters[0].toString(), HTTP.UTF_8);
			se.setContentType("application/json;charset=" + HTTP.UTF_8);
			se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json;charset=" + HTTP.UTF_8));
			post.setEntity(se);

			DefaultHttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, Config.hotel.packageName +
					 "/" + Config.appVersion + "/Android_" + Config.androidVersion + 
					"_SDK_" + String.format("%d", Config.androidSDK)); 
			Log.d("SPLASH LOG", Config.hotel.packageName +
					 "/" + Config.appVersion + "/Android_" + Config.androidVersion + 
					"_SDK_" + String.format("%d", Config.androidSDK));
			client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, Config.hotel.packageName +
					 "/" + Config.appVersion + "/Android_" + Config.androidVersion + 
					"_SDK_" + String.format("%d", Config.androidSDK));
			HttpResponse response = client.execute(post);

			if (response != null) {
				HttpEntity entity = response.getEntity();
				String str = EntityUtils.toString(entity);
				jObj = new JSONObject(str);
				Log.d("SPLASH LOG", jObj.toString());
			} else
				Log.d("LOG ANDROID", "Server response null");

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}catch (Exception e) {
				e.printStackTrace();
			} 

		// Null means the request, the read or the parse failed; onPostExecute shows the "not
		// responding" dialog for it.
		return jObj;
	}

	/*****************************************************************************/
	
	@SuppressWarnings("deprecation")
	@Override
    protected void onPostExecute(JSONObject responseObj) {
        
		// The dialog is dismissed first so that it closes on every outcome below.
		progressDialog.dismiss();
		
		if (responseObj!=null)
		{
			try {
				// This checks if the response has been rejected by the WEB SERVICE
				if (((String)responseObj.get("state")).equals("failed"))
				{
					String message = (String)responseObj.get("message"); 
					Windows.showDialog(activity, message);
				}
				else
				{
					// Get the basic configuration data from the server and the app (first of all) into global variables
					Config.sysname = (String)responseObj.get("sysname");
					Config.authType = (String)responseObj.get("authtype");
					// Each hotel field is read through a cast. A missing key throws JSONException
					// and a value of another type throws ClassCastException; both reach the
					// catches below and show the "not responding" dialog.
					Config.hotel.name = (String)(((JSONObject)responseObj.get("hotel"))).get("name");
					Config.hotel.currency = new String(((JSONObject)responseObj.get("hotel")).get("currency").toString().getBytes("UTF-8"), "UTF-8");
					// The cast requires currencyLeft to be a JSON boolean, not a string or a
					// number.
					Config.hotel.currencyLeft = (Boolean)(((JSONObject)responseObj.get("hotel"))).get("currencyLeft");
					Config.welcome = (String)(((JSONObject)responseObj.get("hotel"))).get("welcome");
					
					// Set Shop Dictionary
					if (Config.sysname.equals("ingesuite"))
					{
						// These four texts are read only when sysname is "ingesuite". For any
						// other system they keep whatever values Config already held.
						Config.welcomeShopText = (String)(((JSONObject)responseObj.get("hotel"))).get("welcomeshop");
						Config.welcomeLibraryText = (String)(((JSONObject)responseObj.get("hotel"))).get("welcomelibrary");
						Config.newOrderText = (String)(((JSONObject)responseObj.get("hotel"))).get("neworder");
						Config.confirmOrderText = (String)(((JSONObject)responseObj.get("hotel"))).get("confirmorder");
					}
					
					Log.d("LOG ANDROID", responseObj.toString());
					
					// Obtain the languages supported
					JSONArray languages  = ((JSONObject)responseObj.get("hotel")).getJSONArray("languages");
					// Replaced with an array sized to the reply, with one Language per entry built
					// from origname, name and iso. An empty list gives an empty array.
					Config.hotel.languages = new Language[languages.length()];
					for (int i=0; i < languages.length(); i++)
					{
						
						JSONObject rec = languages.getJSONObject(i);
						Language language = new Language(rec.getString("origname"), rec.getString("name"), rec.getString("iso"), "");
						Config.hotel.languages[i] = language;
					}
					
					// The image is requested only after every field above has been read without
					// error. The URL asks for type hotel, id bgmob and size 1280x800.
					URL imageURL = new URL("http://" + Config.hotel.serverURL + "/image.php?type=hotel&id=" + "bgmob" + "&size=" + "1280" + "x" + "800");
					// DrawableQuery runs as its own task tagged "background", so this task
					// finishes before the image arrives.
					new DrawableQuery(activity, "background").execute(imageURL);
				}
			}
			catch (JSONException e) {e.printStackTrace(); Windows.showDialog(activity, "Server is not responding");}
			catch (Exception e) {e.printStackTrace(); Windows.showDialog(activity, "Server is not responding");}
		}
		else
			Windows.showDialog(activity, "Server is not responding");
	}

	/*****************************************************************************/
	
}
