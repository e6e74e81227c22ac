/*
 * Posts one JSON request to the hotel server in the background and, back on the UI thread, either
 * reports the server's failure message or runs each action the server returns. doInBackground
 * returns the parsed reply, or null on any I/O, parse or JSON failure, and onPostExecute turns
 * null into a "Server is not responding" dialog. A reply whose state is not "failed" is expected
 * to carry an "actions" array of strings, each passed in order to Utils.executeAction.
 */
package es.melvono.model;

import android.content.Context;
import android.os.AsyncTask;

import es.melvono.controller.configuration.Config;
import es.melvono.controller.utils.Utils;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemInfoQuery extends AsyncTask<JSONObject, Void, JSONObject>
{
	/**
	 * Used for both dialogs this task can show: the server's failure message and the
	 * not-responding notice.
	 */
	private Context context = null;

    // Default constructor
    public SystemInfoQuery(Context context)
	{
    	this.context = context;
	}

	protected JSONObject doInBackground(JSONObject... obj)
	{      	
    	JSONObject query = null;
		try
		{
			HttpPost request = new HttpPost("http://" + Config.hotel.serverURL + "/jsonws/index.php");
			StringEntity tmp = null;
			// Only the first argument is sent, so execute needs at least one JSONObject; extra
			// ones are ignored.
			tmp = new StringEntity(obj[0].toString(), "UTF-8");
			tmp.setContentType("application/json;charset=UTF-8");
			tmp.setContentEncoding(new BasicHeader("Content-Type", "application/json;charset=UTF-8"));
			request.setEntity(tmp);
		
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpParams params = httpClient.getParams();
			params.setParameter(CoreProtocolPNames.USER_AGENT, Config.hotel.packageName + "/" + Config.appVersion + "/Android_" + Config.androidVersion + "_SDK_" + String.format("%d", Config.androidSDK));
			HttpResponse response = httpClient.execute(request);
				
			// Check if server response is valid
			if(response != null)
			{
				// Parse the response body as JSON
				HttpEntity entity = response.getEntity();
				String output = EntityUtils.toString(entity);
				// When execute returns no response nothing is logged; the result simply stays null
				// and leads to the not-responding dialog.
				query = new JSONObject(output);
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			// Null here gives the same dialog as a missing reply, so the user cannot tell a
			// network error from bad JSON.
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

		return query;
	}

	@Override
	protected void onPostExecute(JSONObject query)
	{
		if(query != null)
		{
			try
	        {
	        	String msg = null;
	        	String response = (String) query.get("state");
				if(response.equals("failed"))
				{
					msg  = (String) query.get("message");
					// The server's own "message" text is shown to the user unchanged, and no
					// actions are run.
					Windows.showDialog(context, msg);
				}
		      	else
		      	{
					// A reply without an "actions" key throws JSONException, caught below, so
					// nothing runs and no dialog appears.
					JSONArray actions = query.getJSONArray("actions");
					for(int i = 0; i < actions.length(); i++)
					{
						// Actions run in array order, one call per element; an empty array runs
						// nothing.
						msg = (String) actions.get(i);
						Utils.executeAction(msg);
					}
		      	}
	        }
			catch(JSONException e)
	        {
				e.printStackTrace();
	        }
		}
		else // Server is not responding
		{
			Windows.showDialog(context, "Server is not responding");
		}
	}
}
