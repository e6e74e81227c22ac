/*
 * Shows the services in a list and turns a tap into a confirmed concierge request. The tapped
 * service's description appears in a yes/no dialog, and only the yes handler sends a
 * requestConcierge call carrying that service's id. The outcome is reported to the user in an info
 * window once the query finishes.
 */
package es.melvono.controller.menus;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import es.melvono.controller.adapters.ConciergeAdapter;
import es.melvono.controller.configuration.Config;
import es.melvono.controller.utils.Service;
import es.melvono.controller.utils.Utils;
import es.melvono.controller.utils.Windows;
import es.melvono.model.ConciergeOrderQuery;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Concierge class
 * 
 * Fills the list of available items
 */
public class Concierge {

	private Context context = null;
	private ListView conciergeList = null;

	public Concierge(Context argContext, ListView list, final ArrayList<Service> services) {

		context = argContext;
		conciergeList = list;
		ConciergeAdapter adapter = new ConciergeAdapter(argContext, services);

		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, final int position, long duration) {

				// Runs only when the user confirms; position is final, so the handler reads the
				// same service that was tapped.
				Callable<Void> yesHandler = new Callable<Void>() {
					public Void call() {
						try {
							JSONObject jsonObj = new JSONObject();
							JSONObject args = new JSONObject();
							args.put("itemid", services.get(position).id);

							jsonObj.put("device", "android");
							jsonObj.put("version", "1");
							jsonObj.put("lang", Config.guest.currentLanguage);
							jsonObj.put("token", Config.token);
							jsonObj.put("room", Config.room.id);
							jsonObj.put("guest", Config.guest.id);
							jsonObj.put("app", Config.sysname);
							jsonObj.put("method", "requestConcierge");
							jsonObj.put("arguments", args);

							// The confirmation is shown once the server has taken the request.
							new ConciergeOrderQuery() {
								@Override
								protected void onPostExecute(JSONObject result) {
									// optString returns an empty string for a missing state, so a
									// reply without a state counts as success. Only a "failed"
									// state shows the server's own message.
									if (result != null && !"failed".equals(result.optString("state")))
										Windows.showInfo(context, Utils.texts.translate("The concierge has received the message"));
									else
										Windows.showInfo(context, result == null ? "Server is not responding" : result.optString("message"));
								}
							}.execute(jsonObj);

						} catch (JSONException e) {
							e.printStackTrace();
						}

						return null;
					}
				};

				// Declining sends nothing.
				Callable<Void> noHandler = new Callable<Void>() {
					public Void call() {
						return null;
					}
				};

				// noHandler comes before yesHandler in this call.
				Windows.showYesNoDialog(context, services.get(position).description, noHandler, yesHandler);

			}
		});

	}
}
