package es.melvono.model;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import es.melvono.controller.configuration.Config;
import es.melvono.controller.menus.Movies;
import es.melvono.controller.submenus.movies.Info;
import es.melvono.controller.submenus.movies.Password;
import es.melvono.controller.submenus.tv.PayChannel;
import es.melvono.controller.utils.Utils;
import es.melvono.controller.utils.Windows;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class call to WEB SERVICE with JSONObjects, to get the packs of each channel.
 *
 */

public class PacksQuery extends AsyncTask<JSONObject, Void, JSONObject> {

	/***** ATTRIBUTES DECLARATION *****/
	private Context context = null;					// Context of the activity called.
    private Movies moviesObj = null;				// Object necessary to call the movies main handler.
    private String handlerName = "";				// String that indicates the handler to be called
    private Password passObj = null;				// Object necessary to call to handlers in password.
    private ProgressBar progressBar = null;			// Progress bar that will be showing when the connection will be made
    private boolean adult = false;					// Indicates if the category may be an adult category
    /**
     * Must be an Info or a PayChannel. Any other type, null included, fails in the PayChannel
     * branch and is only logged.
     */
    private Object obj = null; // Object to be called
    
    /*****************************************************************************/
    
     /**** CONSTRUCTORS ****/
	public PacksQuery(Context context, String handlerName, ProgressBar pb, Object o) {
		this.context = context;
		this.handlerName = handlerName;
		this.progressBar = pb;
		obj = o;
	}
	
	/*****************************************************************************/
	
	@Override   
	protected void onPreExecute()
	{
		// Runs on the UI thread before the request. progressBar may be null.
		super.onPreExecute();
		
		if (progressBar!=null)
			progressBar.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected JSONObject doInBackground(JSONObject... params) {
		JSONObject jObj = null;

		try {

			HttpPost post = new HttpPost("http://" + Config.hotel.serverURL + "/jsonws/index.php");

			// Send the post data:
			StringEntity se = new StringEntity(params[0].toString(), HTTP.UTF_8);
			se.setContentType("application/json;charset=" + HTTP.UTF_8);
			se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json;charset=" + HTTP.UTF_8));
			post.setEntity(se);

			DefaultHttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, Config.hotel.packageName +
					 "/" + Config.appVersion + "/Android_" + Config.androidVersion + 
					"_SDK_" + String.format("%d", Config.androidSDK)); 
			HttpResponse response = client.execute(post);

			if (response != null) {
				HttpEntity entity = response.getEntity();
				String str = EntityUtils.toString(entity);
				// Shut down only after the body has been read into a string, so the stream is not
				// closed mid-read.
				client.getConnectionManager().shutdown();
				jObj = new JSONObject(str);
				Log.d("MOVIES TRACE", jObj.toString());
			} else
				Log.d("MOVIES TRACE", "Server response null");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return jObj;
	}

	/*****************************************************************************/
	
	@Override
    protected void onPostExecute(JSONObject result) {
        
		// The request is over, whatever its answer or its handler
		if (progressBar!=null)
			progressBar.setVisibility(View.INVISIBLE);
		
		// The "state" field is never checked here, so any parsed reply goes to the handler.
		if (result!=null)
		{
			try {
				// Both handler types receive the same array.
				JSONArray jArray = Utils.getJSONArraySecure(result, "packs");
				
				if (obj instanceof Info)
					((Info)obj).checkPacksHandler(jArray);
				else
					((PayChannel)obj).checkPacksHandler(jArray);
			}
			catch (Exception e) {e.printStackTrace();}
		}
		else
			Windows.showDialog(context, "Server is not responding");
	}

	/*****************************************************************************/

}
