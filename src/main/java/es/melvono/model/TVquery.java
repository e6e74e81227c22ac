/*
 * Posts a JSON request to the hotel server and routes a successful reply to one handler method on
 * an object supplied by the caller. The handler is picked by the name string given at
 * construction: the two TV handlers receive the reply, while the Password handler takes no
 * arguments. A null reply shows a "Server is not responding" dialog, and a "failed" state shows
 * the server's message instead of calling any handler.
 */
package es.melvono.model;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import es.melvono.controller.configuration.Config;
import es.melvono.controller.menus.TV;
import es.melvono.controller.submenus.tv.Password;
import es.melvono.controller.utils.Windows;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TVquery extends AsyncTask<JSONObject, Void, JSONObject>
{
	private Context context = null;
	/**
	 * Its runtime type has to match handlerName: TV for getTVlogosURLs and getActiveTVhandler,
	 * Password for buyTVhandler, or the cast in onPostExecute fails.
	 */
	private Object obj = null;
	/**
	 * A name matching none of the three cases leaves a successful reply unhandled, with no message
	 * shown.
	 */
	private String handlerName = null;
	
    // Default constructor
    public TVquery(Context context, Object obj, String handlerName)
	{
    	this.context = context;
    	this.obj = obj;
    	this.handlerName = handlerName;
	}

	protected JSONObject doInBackground(JSONObject... o)
	{      	
    	JSONObject query = null;
		try
		{
			HttpPost request = new HttpPost("http://" + Config.hotel.serverURL + "/jsonws/index.php");
			StringEntity tmp = null;
			// Only the first argument is sent, so execute needs at least one JSONObject.
			tmp = new StringEntity(o[0].toString(), "UTF-8");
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
				query = new JSONObject(output);
			}
			else Log.d("TV TRACE", "Server response null");
		}
		catch(Exception e)
		{
			// Runtime exceptions land here too, so every failure in the request reaches
			// onPostExecute as null.
			e.printStackTrace();
			query = null;
		}

		return query;
	}

	protected void onPostExecute(JSONObject query)
	{
		if(query != null)
		{
	        try
	        {
				String response = (String) query.get("state");
				if(response.equals("failed"))
				{
					String msg  = (String) query.get("message");
					Windows.showDialog(context, msg);
				}
				else
				{
					// Names are compared case-sensitively in this order, and only the first match
					// runs.
					if(handlerName.equals("getTVlogosURLs")) ((TV) obj).getTVlogosURLs(query);
					else if(handlerName.equals("buyTVhandler")) ((Password) obj).buyTVhandler();
					else if(handlerName.equals("getActiveTVhandler")) ((TV) obj).getActiveTVhandler(query);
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
