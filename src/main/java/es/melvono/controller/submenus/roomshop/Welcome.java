package es.melvono.controller.submenus.roomshop;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorrobex.oss.android.animation.AnimationFactory;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.adapters.RoomshopWelcomeAdapter;
import es.melvono.controller.configuration.Config;
import es.melvono.controller.utils.Order;
import es.melvono.controller.utils.Product;
import es.melvono.controller.utils.Utils;
import es.melvono.model.SynchQuery;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the welcome page with the different previous orders (if exists)  
 *
 */
public class Welcome {
	
	private RelativeLayout myLayout = null;
	private ViewFlipper leftFlipper = null;
	private ViewFlipper rightFlipper = null;
	private ArrayList<Order> orders = null;
	private boolean hasToReset = false;
	
	/**
	 * Builds the welcome pages for both panes; reset is kept and handed to NewOrder when New order
	 * is clicked.
	 */
	public Welcome(RelativeLayout l, boolean reset) {
        Button btn = (Button) l.findViewById(R.id.welcomeBtnNewOrder);
        btn.setText(Utils.texts.translate("New order"));
        TextView tv = (TextView) l.findViewById(R.id.welcomeOrdersTitle);
        tv.setText(Utils.texts.translate("My orders"));
        TextView tv2 = (TextView) l.findViewById(R.id.welcomeTotalString);
        tv2.setText(Utils.texts.translate("Total"));
        
		myLayout = l;
		hasToReset = reset;
		
		leftFlipper = (ViewFlipper) myLayout.findViewById(R.id.roomshopFlipperLeft);
		rightFlipper = (ViewFlipper) myLayout.findViewById(R.id.roomshopFlipperRight);
		
		// Each product is stored back at its own index, so the list's size and contents stay the
		// same.
		for(int i=0; i<Utils.purchasedProducts.size(); i++){
			Product product = Utils.purchasedProducts.get(i);
			Utils.purchasedProducts.set(i, product);
		}
		
		// Child 0 of each flipper is the welcome page; both move there before the texts and orders
		// are filled in.
		AnimationFactory.flipTransition(leftFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, 0);
		AnimationFactory.flipTransition(rightFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, 0);

		TextView rigthTitle = (TextView) myLayout.findViewById(R.id.roomshop_right_welcome_title);
        TextView text = (TextView) myLayout.findViewById(R.id.roomshop_right_welcome_text);

        rigthTitle.setText(Utils.texts.translate("Welcome to this shop"));
        text.setText(Config.welcomeShopText);
        text.setMovementMethod(new ScrollingMovementMethod());
        
        // Show previous orders
        ListView listview = (ListView) myLayout.findViewById(R.id.welcomeOrdersList);
        // Starts the server query; the list fills when the answer comes and stays empty on any
        // failure.
        this.orders = getOrders();
        RoomshopWelcomeAdapter adapter = new RoomshopWelcomeAdapter(myLayout, orders, listview, rightFlipper);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				AnimationFactory.flipTransition(rightFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, 10);
				// The item position is used directly as an index into orders, so the adapter must
				// list orders in the same order.
				new OldOrder(myLayout, rightFlipper, orders.get(position).id);
			}
		});
        
        
        btn.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		new NewOrder(myLayout, hasToReset);
        	}
        });
        
	}
	
	/**
	 * Asks for this guest's orders for the current shop; when the answer comes it fills the returned
	 * list and, as a side effect, writes their summed price into the total field.
	 */
	private ArrayList<Order> getOrders() {
        JSONObject jsonObj = new JSONObject();
        JSONObject arguments = new JSONObject();
        ArrayList<Order> orders = new ArrayList<Order>();
        
        try {
	        jsonObj.put("device", "android");
	        jsonObj.put("version", "1.0");
	        jsonObj.put("token", Config.token);
	        jsonObj.put("room", Config.room.id);
	        jsonObj.put("guest", Config.guest.id);
	        jsonObj.put("app", Config.sysname);
	        jsonObj.put("method", "getShopOrders");
	        
	        arguments.put("shop", Utils.shopId);
	        
	        jsonObj.put("arguments", arguments);
	        
	        // The orders and the total are filled in when the answer comes, on the UI thread, and
	        // the list view is told then; the total is blank meanwhile.
	        ((TextView) myLayout.findViewById(R.id.welcomeTotalPrice)).setText("");
	        new SynchQuery(myLayout.getContext()) {
				@Override
				protected void onPostExecute(JSONObject json) {
					super.onPostExecute(json);
					try {
						JSONArray arrayOrders = json.getJSONArray("orders");
						
						// The total stays 0.0 when the reply holds no orders; if any step throws,
						// the total field stays blank.
						Double total = 0.0;
						
						for(int i=0; i<arrayOrders.length(); i++) {
							JSONObject auxOrder = arrayOrders.getJSONObject(i);
							
							Double price = auxOrder.getDouble("price");
							Order order = new Order(auxOrder.getInt("id"), auxOrder.getString("created"), price);
							orders.add(order);
							total += price;
						}
						
						TextView tv = (TextView) myLayout.findViewById(R.id.welcomeTotalPrice);
						// At most two decimals with trailing zeros dropped, so 12.50 shows as 12.5
						// and 12.0 as 12.
						DecimalFormat df = new DecimalFormat("0.##");
						// currencyLeft puts the currency before the amount, for example EUR 12.5;
						// otherwise after it, 12.5 EUR.
						String cur = (Config.hotel.currencyLeft) ? Config.hotel.currency + " " + df.format(total) : df.format(total) + " " + Config.hotel.currency;
						tv.setText(cur);
						((BaseAdapter) ((ListView) myLayout.findViewById(R.id.welcomeOrdersList)).getAdapter()).notifyDataSetChanged();
					} catch (Exception e) { e.printStackTrace(); }
				}
			}.execute(jsonObj);
		} catch (Exception e) { e.printStackTrace(); }
        
		return orders;
	}

}
