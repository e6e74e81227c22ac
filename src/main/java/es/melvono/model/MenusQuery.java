/*
 * Posts a JSON request to the hotel server's jsonws endpoint on a background thread, then on the
 * UI thread turns the reply's sections array into the global Config.guest.menus and opens
 * MainActivity. doInBackground returns the parsed JSONObject, or null when the network call or the
 * parse fails. onPostExecute treats null as no reply and shows a "Server is not responding"
 * dialog. A reply whose state is "failed" shows the server's message and leaves the current
 * activity open. Only params[0] is sent, so the request must be the first argument to execute.
 */
package es.melvono.model;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.activities.MainActivity;
import es.melvono.controller.configuration.Config;
import es.melvono.controller.utils.Menu;
import es.melvono.controller.utils.Windows;

import java.io.IOException;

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
 * This class call to WEB SERVICE with JSONObjects, to get the menus to fill the main screen.
 *
 */
public class MenusQuery extends AsyncTask<JSONObject, Void, JSONObject> {

	/***** ATTRIBUTES DECLARATION *****/
	private Activity activity = null;

	/*****************************************************************************/
	
	/**** CONSTRUCTOR *****/
	public MenusQuery(Activity activity) {
		// The activity shows dialogs and also launches and finishes itself on success, so it must
		// still be alive when the task completes.
		this.activity = activity;
	}

	/*****************************************************************************/
	
	@Override
	protected JSONObject doInBackground(JSONObject... params) {
		JSONObject jObj = null;

		try {

			// The address is built from Config.hotel.serverURL when the task runs, so that field
			// must already be set.
			HttpPost post = new HttpPost("http://" + Config.hotel.serverURL + "/jsonws/index.php");

			// Send the post data:
			Log.d("MAIN MENU TRACE", "Request: " + params[0].toString());
			// The body is the request's JSON text encoded as UTF-8; the next two lines label it as
			// application/json with that charset.
			StringEntity se = new StringEntity(params[0].toString(), HTTP.UTF_8);
			se.setContentType("application/json;charset=" + HTTP.UTF_8);
			se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json;charset=" + HTTP.UTF_8));
			post.setEntity(se);

			DefaultHttpClient client = new DefaultHttpClient();
			// The user agent takes the form package/appVersion/Android_<version>_SDK_<sdk>, with
			// every part read from Config.
			client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, Config.hotel.packageName +
					 "/" + Config.appVersion + "/Android_" + Config.androidVersion + 
					"_SDK_" + String.format("%d", Config.androidSDK)); 
			HttpResponse response = client.execute(post);

			if (response != null) {
				HttpEntity entity = response.getEntity();
				String str = EntityUtils.toString(entity);
				// A body that isn't a JSON object throws JSONException here, which leaves jObj
				// null.
				jObj = new JSONObject(str);
				Log.d("LOGIN TRACE", jObj.toString());
			} else
				Log.d("LOG ANDROID", "Server response null");

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return jObj;
	}

	/*****************************************************************************/
	
	@Override
    protected void onPostExecute(JSONObject result) {
        
		Log.d("MAIN MENU TRACE", "Response: " + result);
		
		if (result!=null)
		{
			try {
				// This checks if the request has been rejected by the server
				if (!((String) result.get("state")).equals("failed"))
				{
					// Get the json array that contains the menus information and fill the associated object
					JSONArray jArray = result.getJSONArray("sections");
					// The array is replaced, not extended, and holds one Menu per section in the
					// server's order. An empty sections array leaves it empty and still opens the
					// main screen.
					Config.guest.menus = new Menu[jArray.length()];
					JSONObject jObj = null;
					  for(int k=0; k<jArray.length(); k++)
					  {
						  jObj = jArray.getJSONObject(k);
						  Config.guest.menus[k] = new Menu(jObj.getInt("id"), jObj.getString("name"));
					  }
					  
					  // Redirect to the main Activity
					  Intent myIntent = new Intent(activity, MainActivity.class);
					  activity.startActivity(myIntent);
					  activity.overridePendingTransition(R.anim.alpha, 0);
					  // Finishing the launching activity removes it from the back stack, so Back
					  // from MainActivity does not return to it.
					  activity.finish();
				}
				else{
					String message = (String) result.get("message");
					Windows.showDialog(activity, message);
				}
			}
			catch (JSONException e) {e.printStackTrace();}
		}
		else
			Windows.showDialog(activity, "Server is not responding");
		
	}
	
	/*****************************************************************************/
}
