/*
 * Shows the list of virtual shops. The constructor starts an asynchronous getVirtualShops request,
 * then attaches a VirtualShopAdapter over the still-empty shops list, and the response handler
 * fills that list and notifies the adapter. Tapping a row flips to the room shop menu, stores the
 * shop id in Utils.shopId and opens the room shop welcome screen.
 */
package es.melvono.controller.menus;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.lorrobex.oss.android.animation.AnimationFactory;

import es.melvono.controller.adapters.VirtualShopAdapter;
import es.melvono.controller.configuration.Config;
import es.melvono.controller.utils.Shop;
import es.melvono.controller.utils.Utils;
import es.melvono.model.SynchQuery;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualShop {
	
	private ViewFlipper myFlipper = null;
	private RelativeLayout layout = null;
	private ListView virtualList;
	private ArrayList<Shop> shops;
	
	public VirtualShop (RelativeLayout menu, ListView virtualList, ViewFlipper flipper) {
		this.virtualList = virtualList;
		this.myFlipper = flipper;
		this.layout = menu;
		
		// Must come before the adapter is built, because it creates the shops list that the
		// adapter and the click handler both receive.
		getShops();
		
		VirtualShopAdapter adapter = new VirtualShopAdapter(layout, shops, myFlipper);
		virtualList.setAdapter(adapter);
		
		// Open the selected shop in the room shop menu
		virtualList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long duration) {
				AnimationFactory.flipTransition(myFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, Utils.IngesuiteMenus
						.get("ROOMSHOP"));
				
				// position indexes shops directly, so each row maps to the shop added at the same
				// index.
				Utils.shopId = shops.get(position).id;
				new es.melvono.controller.submenus.roomshop.Welcome (layout, false);
			}
		});
	}
	
	private void getShops() {
		JSONObject jsonObj = new JSONObject();
		
		try {
			// BUILD JSON--------->>>>>>>
			jsonObj.put("device", "android");
			jsonObj.put("version", "1.0");
			jsonObj.put("token", Config.token);
			jsonObj.put("room", Config.room.id);
			jsonObj.put("guest", Config.guest.id);
			jsonObj.put("app", Config.sysname);
			jsonObj.put("method", "getVirtualShops");

			// The list is filled when the answer comes, on the UI thread, and the list view is told
			// then; with no answer (SynchQuery tells the guest) it stays empty.
			shops = new ArrayList<Shop>();
			SynchQuery shopQuery = new SynchQuery(layout.getContext()) {
				@Override
				protected void onPostExecute(JSONObject response) {
					super.onPostExecute(response);
					if (response == null)
						return;
					try {
						// A malformed entry ends the loop through the catch; shops already added
						// stay, but the adapter is not notified.
						JSONArray arrayShops = response.getJSONArray("shops");
						for (int i=0; i<arrayShops.length(); i++) {
							JSONObject obj = arrayShops.getJSONObject(i);
							Shop shop = new Shop (obj.getInt("id"), obj.getString("name"));
							shops.add(shop);
						}
						((BaseAdapter) virtualList.getAdapter()).notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			shopQuery.execute(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
