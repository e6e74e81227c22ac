/*
 * Sends a JSON request to the hotel server in the background, logging both the request and the
 * parsed reply under a trace tag. doInBackground builds one HTTP client per run and shuts its
 * connection manager down in a finally block, whether the call succeeds or fails. The parsed
 * reply, or null on any I/O, parse or JSON failure, is passed to onPostExecute, which hands it to
 * the default AsyncTask handler.
 */
package es.melvono.model;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TranslationsQuery extends AsyncTask<JSONObject, Void, JSONObject>
{
	private Context context = null;

    // Default constructor
    public TranslationsQuery(Context context)
	{
    	this.context = context;
	}

	protected JSONObject doInBackground(JSONObject... obj)
	{      	
    	JSONObject query = null;
		// Created outside the try block so the finally block can still reach it and shut it down
		// after a failure.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try
		{
			HttpPost request = new HttpPost("http://" + Config.hotel.serverURL + "/jsonws/index.php");
			
			// The full request body goes to the debug log, so whatever the caller puts in it
			// appears there.
			Log.d("LOGIN TRACE", "Request: " + obj[0].toString());
			
			// Only the first argument is sent; execute needs at least one JSONObject.
			StringEntity tmp = new StringEntity(obj[0].toString(), "UTF-8");
			tmp.setContentType("application/json;charset=UTF-8");
			tmp.setContentEncoding(new BasicHeader("Content-Type", "application/json;charset=UTF-8"));
			request.setEntity(tmp);
		
			HttpParams params = httpClient.getParams();
			params.setParameter(CoreProtocolPNames.USER_AGENT, Config.hotel.packageName + "/" + Config.appVersion + "/Android_" + Config.androidVersion + "_SDK_" + String.format("%d", Config.androidSDK));
			HttpResponse response = httpClient.execute(request);
				
			// Check if server response is valid
			if(response != null)
			{
				// Parse the response body as JSON
				HttpEntity entity = response.getEntity();
				String output = EntityUtils.toString(entity);
				query = new JSONObject(output);
				Log.d("LOGIN TRACE", "Response:" + query.toString());
			}
			else Windows.showDialog(context, "Server is not responding");
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			query = null;
		}
		catch(ParseException e)
		{
			e.printStackTrace();
			query = null;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			query = null;
		}
		finally
		{
			// Each task creates its own client, so shutting down its connection manager here
			// affects no other request.
			httpClient.getConnectionManager().shutdown();
		}

		return query;
	}

	protected void onPostExecute(JSONObject result)
	{
		// No dialog or message is shown here, even when result is null.
		super.onPostExecute(result);
	}
}
