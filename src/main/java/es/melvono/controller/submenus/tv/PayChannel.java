/*
 * Entry screen for a pay channel, titled with Utils.currentChannel. On buy it asks the server for
 * the channel's available pack orders through PacksQuery, passing this object, the spinner and the
 * handler name "checkPacksHandler". The handler turns the returned array into Pack objects and
 * picks the next screen from two facts: whether any packs came back and whether the guest has a
 * parental code. With a code the flow goes to ParentalControl first, carrying the list or null.
 * Without one it goes straight to PackSelection, or to TimeSelection with no pack.
 */
package es.melvono.controller.submenus.tv;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorrobex.oss.android.animation.AnimationFactory;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.configuration.Config;
import es.melvono.controller.utils.Pack;
import es.melvono.controller.utils.Utils;
import es.melvono.model.PacksQuery;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayChannel {

	private Button buyBtn = null;
	private RelativeLayout myLayout = null;
	private ProgressBar spinner = null;
	private TextView text = null;
	private ViewFlipper tf = null;
	private TextView title = null;

	public PayChannel(RelativeLayout argLayout, ProgressBar s) {

		myLayout = argLayout;
		// Progress indicator handed to PacksQuery with each request.
		spinner = s;

		text = (TextView) myLayout.findViewById(R.id.tvPayText);
		buyBtn = (Button) argLayout.findViewById(R.id.tvPayBtn);
		tf = (ViewFlipper) argLayout.findViewById(R.id.tvFlipper);
		title = (TextView) argLayout.findViewById(R.id.tvPayTitle);

		title.setText(Utils.currentChannel.name);

		text.setText(Utils.texts.translate("This is a pay channel"));

		buyBtn.setText(Utils.texts.translate("Buy channel"));

		buyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				JSONObject jsonObj = new JSONObject();
				JSONObject args = new JSONObject();

				try {
					jsonObj.put("device", "android");
					jsonObj.put("version", "1.0");
					jsonObj.put("lang", Config.guest.currentLanguage);
					jsonObj.put("token", Config.token);
					jsonObj.put("room", Config.room.id);
					jsonObj.put("guest", Config.guest.id);
					jsonObj.put("app", Config.sysname);
					// The channel is named by Utils.currentChannel, the same object the handler
					// passes to the next screen.
					jsonObj.put("method", "getAvailablePackOrders");
					args.put("type", "lantvchannel");
					args.put("objectid", Utils.currentChannel.id);
					jsonObj.put("arguments", args);

					new PacksQuery(myLayout.getContext(), "checkPacksHandler",
							spinner, PayChannel.this)
							.execute(new JSONObject[] { jsonObj });

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Each array entry must carry int id, string name, string time and int price. If any entry
	 * lacks one, getInt or getString throws, the catch prints it and no screen change happens.
	 */
	public void checkPacksHandler(JSONArray arrayPacks) {

		// si este canal tiene packs
		if (arrayPacks.length() > 0) {
			try {
				ArrayList<Pack> plist = new ArrayList<Pack>();
				for (int i = 0; i < arrayPacks.length(); i++) {
					JSONObject obj = arrayPacks.getJSONObject(i);
					Pack pack = new Pack(obj.getInt("id"),
							obj.getString("name"), obj.getString("time"),
							obj.getInt("price"));
					plist.add(pack);
				}
				// tiene packs -> debemos ir a seleccion de packs

				// primero chequeamos si hay parental code
				if (Config.guest.parentalCode != -1) {
					AnimationFactory
							.flipTransition(tf, AnimationFactory.FlipDirection.LEFT_RIGHT,
									Utils.TVmenus.get("parentalControl"));
					new ParentalControl(myLayout, Utils.currentChannel, plist);
				} else {
					AnimationFactory
							.flipTransition(tf, AnimationFactory.FlipDirection.LEFT_RIGHT,
									Utils.TVmenus.get("packSelection"));
					new PackSelection(myLayout, Utils.currentChannel, plist);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// no tiene packs -> seleccion de tiempo

			// primero chequeamos si hay parental code
			if (Config.guest.parentalCode != -1) {
				AnimationFactory.flipTransition(tf, AnimationFactory.FlipDirection.LEFT_RIGHT,
						Utils.TVmenus.get("parentalControl"));
				// null tells ParentalControl to continue to time selection instead of pack
				// selection.
				new ParentalControl(myLayout, Utils.currentChannel, null);
			} else {
				AnimationFactory.flipTransition(tf, AnimationFactory.FlipDirection.LEFT_RIGHT,
						Utils.TVmenus.get("timeSelection"));
				new TimeSelection(myLayout, Utils.currentChannel, null);
			}
		}
	}
}
