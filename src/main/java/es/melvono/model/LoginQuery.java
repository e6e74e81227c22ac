/*
 * Sends the login request and, on success, fills the shared Config with the session token, the
 * auth id, and either the RADIUS user or the guest and room details. It then starts MenusQuery
 * with a getMenu request built from those values. A "failed" state or a false "logged" flag
 * reopens LoginActivity, finishes the current activity and shows the server's message. A null
 * reply shows a "Server is not responding" dialog. The progress bar is used without null checks,
 * so it must be non-null.
 */
package es.melvono.model;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import es.melvono.controller.activities.LoginActivity;
import es.melvono.controller.configuration.Config;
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
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginQuery extends AsyncTask<JSONObject, Void, JSONObject> {

	private Activity activity = null;
	private ProgressBar progressBar = null;

	public LoginQuery(Activity activity, ProgressBar pb){
		this.activity = activity;
		this.progressBar = pb;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// views may only be touched on the UI thread
		this.progressBar.setVisibility(ProgressBar.VISIBLE);
	}

	@Override
	protected JSONObject doInBackground(JSONObject... params) {
		JSONObject result = null;

		try {

			HttpPost hPost = new HttpPost("http://" + Config.hotel.serverURL + "/jsonws/index.php");
			StringEntity se;
			se = new StringEntity(params[0].toString(), "UTF-8");
			se.setContentType("application/json;charset=UTF-8");
			se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,"application/json;charset=UTF-8"));
			hPost.setEntity(se);
			org.apache.http.client.HttpClient mHttpClient = new DefaultHttpClient();
			HttpParams httpParam = mHttpClient.getParams();
			String userAgent = Config.hotel.packageName + "/" + Config.appVersion + "/Android_" + Config.androidVersion + "_SDK_" + String.format("%d", Config.androidSDK);
			httpParam.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
			HttpResponse response = mHttpClient.execute(hPost);

			if (response != null){

				HttpEntity resEntity = response.getEntity();
				String temp = EntityUtils.toString(resEntity);
				result = new JSONObject(temp);

			} else {
				Log.d("LOG ANDROID", "Server response null");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onPostExecute(JSONObject result) {

        if (result != null){

		try {

			JSONObject guest, room, language;

			String state;
			boolean logged;
			
			// getString and getBoolean throw if the key is absent, which sends control to the
			// catch below.
			state = result.getString("state");
			logged = result.getBoolean("logged");

			// Both checks must pass; a state other than "failed" with logged false still goes back
			// to the login screen.
			if (state.equals("failed") == false && logged == true) {
			
				Windows.showInfo(this.activity, "Succesfully login");

				Config.token = result.getString("token");
				Config.authId = result.getString("authid");

				// On the RADIUS path only userRadius is read, so Config.guest and Config.room keep
				// their earlier values, and the getMenu request below uses them.
				if (Config.authType.equals("radius")){
					Config.userRadius = result.getString("userRadius");
				} else {
					guest = result.getJSONObject("guest");
					Config.guest.id = guest.getInt("id");
					Config.guest.name = guest.getString("name");
					Config.guest.surName = guest.getString("surname");
					Config.guest.fullName = guest.getString("fullname");
					Config.guest.vip = guest.getBoolean("vip");
					// A Boolean in place of a code is stored as -1; a number such as 1234 is
					// stored as it is.
					if ( guest.get("parentalcode") instanceof Boolean ) {
						Config.guest.parentalCode = -1;
					} else {
						Config.guest.parentalCode = guest.getInt("parentalcode");
					}
					Config.guest.adultEnabled = guest.getBoolean("adultenabled");
					Config.guest.adult = guest.getBoolean("adult");
					Config.guest.credit = guest.getInt("credit");
					language = guest.getJSONObject("language");
					Config.guest.currentLanguage = language.getString("iso");
					room = result.getJSONObject("room");
					Config.room.id = room.getInt("id");
					Config.room.number = room.getInt("number");
					Config.room.name = room.getString("name");
				}

				// Same getMenu request that DrawableQuery builds, so both ways into the app load
				// the menu with identical fields.
				JSONObject jsonObj = new JSONObject();

				jsonObj.put("room", Config.room.id);
				jsonObj.put("guest", Config.guest.id);
				jsonObj.put("method", "getMenu");

				jsonObj.put("app", Config.sysname);
				jsonObj.put("lang", Config.guest.currentLanguage);
				jsonObj.put("device", "android");
				jsonObj.put("version", "1.0");
				jsonObj.put("token", Config.token);

				new MenusQuery(activity).execute(jsonObj);

				this.progressBar.setVisibility(ProgressBar.INVISIBLE);

			} else {

				String message = result.getString("message");
                Intent myIntent = new Intent(this.activity, LoginActivity.class);
                this.activity.startActivity(myIntent);
                this.activity.finish();
                // Uses the application context, which outlives the activity finished just above.
                Windows.alert(message, this.activity.getApplicationContext(), 3000);

			}

		} catch (Exception e) {
			// A missing key or a wrong type in the reply is only printed; nothing is shown to the
			// user and the login screen is not reopened.
			e.printStackTrace();
		}

        } else {
            this.progressBar.setVisibility(ProgressBar.INVISIBLE);
            Windows.showDialog(this.activity, "Server is not responding");
        }
	}
}
