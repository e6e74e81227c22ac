/*
 * Fetches the guest's messages from the hotel server in the background and fills a ListView with
 * them, showing the given ProgressBar while the request runs. onPreExecute shows the bar.
 * doInBackground posts params[0] as JSON and returns the parsed reply, or null on failure.
 * onPostExecute hides the bar, then either reports the error in a dialog or builds Message objects
 * for a new list adapter. When isReadMessageOrder is true, a successful reply is not read at all,
 * and the only visible change is the hidden bar.
 */
package es.melvono.model;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import es.melvono.controller.adapters.MessagesAdapter;
import es.melvono.controller.configuration.Config;
import es.melvono.controller.utils.Message;
import es.melvono.controller.utils.Windows;

import java.io.IOException;
import java.util.ArrayList;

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
 * This class call to WEB SERVICE with JSONObjects, to get the messages.
 */
public class MessagesQuery extends AsyncTask<JSONObject, Void, JSONObject> {

	/***** ATTRIBUTES DECLARATION *****/
	private Context context = null; // Context of the activity called.
	/**
	 * Starts empty and is filled from one reply only, because an AsyncTask instance can be
	 * executed just once.
	 */
	private ArrayList<Message> messages = new ArrayList<Message>(); // Array of messages.
	private ListView list = null; // List of messages to show on the screen
	/**
	 * Selects how a successful reply is handled: false parses it as a message list, true ignores
	 * it.
	 */
	private Boolean isReadMessageOrder = false; // Boolean that indicates if is a read message order or not.
	/**
	 * Must not be null, because onPreExecute and onPostExecute both set its visibility without a
	 * check.
	 */
	private ProgressBar pb = null; // Progress bar for loading the screen
	
	/*****************************************************************************/
     /**** CONSTRUCTORS ****/
	public MessagesQuery(Context context, ProgressBar pb, ListView list, Boolean isReadMessageOrder) {
		this.context = context;
		this.list = list;
		this.isReadMessageOrder = isReadMessageOrder;
		this.pb = pb;
	}
	
	/*****************************************************************************/
    /**** METHODS ****/
	@Override   
	protected void onPreExecute()
	{
		super.onPreExecute();
		
		// Shows a loading window
		pb.setVisibility(View.VISIBLE);
	}
	
	/*****************************************************************************/
	
	@Override
	protected JSONObject doInBackground(JSONObject... params) {
		JSONObject jObj = null;

		try {

			// The server address is read from Config.hotel.serverURL when the task runs, not when
			// it is constructed.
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
				// A body that isn't a JSON object throws JSONException here, which is printed and
				// leaves the result null.
				jObj = new JSONObject(str);
			} else
				Log.d("TV TRACE", "Server response null");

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
        
		// The bar is hidden before any check, so it disappears on every outcome, including a null
		// or failed reply.
		pb.setVisibility(View.GONE);
		if (result!=null)
		{
			try {
				// Look if the message query has been rejected
				if (((String)result.get("state")).equals("failed"))
				{
					String message = (String)result.get("message"); 
					Windows.showDialog(context, message);
				}
				else
				{
					// This checks if the response is the messageOrder or the message list
					if (isReadMessageOrder == false)
					{
						// A missing messages key throws JSONException, which is only printed; the
						// list keeps whatever adapter it had.
						JSONArray jArray = result.getJSONArray("messages");
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject obj = jArray.getJSONObject(i);
							int id = obj.getInt("id");
							String subject = obj.getString("subject");
							String body = obj.getString("message");
							String date = obj.getString("date");
							Boolean specialmessage = obj.getBoolean("urgent");
							Boolean read = obj.getBoolean("read");
							// Every entry must carry id, subject, message, date, urgent and read.
							// The fifth constructor argument is fixed to false for all messages.
							Message msg = new Message(id, subject, body, date, false, specialmessage, read);
							messages.add(msg);
						}
						// A new adapter replaces any earlier one, so the list shows exactly this
						// reply's messages in the server's order.
						list.setAdapter(new MessagesAdapter(context, messages, pb));
					}
				}
			}
			catch (JSONException e) {e.printStackTrace();}
		}
		else
			Windows.showDialog(context, "Server is not responding");
		
	}
	
	/*****************************************************************************/

}
