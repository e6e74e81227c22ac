/*
 * Loads the guest's messages into the activity's messages list. The constructor looks up the list
 * and progress bar, builds a getMessages request, and hands it to MessagesQuery 2.5 seconds later.
 */
package es.melvono.controller.menus;

import android.app.Activity;
import android.os.Handler;
import android.widget.ListView;
import android.widget.ProgressBar;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.configuration.Config;
import es.melvono.model.MessagesQuery;

import org.json.JSONException;
import org.json.JSONObject;

public class Messages 
{
	//Local GUI elements
	private ListView messagesList = null;
	
	private ProgressBar pb = null;
	
	//Access to main activity
	private Activity mainActivity;
	
	public Messages(final Activity activity)
	{
		this.mainActivity = activity;
		this.messagesList = (ListView) this.mainActivity.findViewById(R.id.messagesList);
		this.pb = (ProgressBar) activity.findViewById(R.id.messagesProgressBar);
		
		try 
		{
			final JSONObject jsonObj = new JSONObject();
			jsonObj.put("device", "android");
			jsonObj.put("version", "1.0");
			jsonObj.put("lang", Config.guest.currentLanguage);
			jsonObj.put("token", Config.token);
			jsonObj.put("room", Config.room.id);
			jsonObj.put("guest", Config.guest.id);
			jsonObj.put("app", Config.sysname);
			jsonObj.put("method", "getMessages");
		
			//Query messages after a short delay
			Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				@Override
			    public void run()
				{
					new MessagesQuery(mainActivity, pb, messagesList, false).execute(jsonObj);
				}
			}, 2500);
				
		} 
		catch (JSONException e)
		{
			// If building the request fails, nothing is scheduled and the messages list is never
			// loaded.
			e.printStackTrace();
		}
	}
}
