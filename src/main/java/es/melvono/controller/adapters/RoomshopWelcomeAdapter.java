/*
 * Shows each order of the given list as a row with its creation text and its price. The price is
 * formatted and placed beside the hotel's currency on the side that Config.hotel sets.
 */
package es.melvono.controller.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.configuration.Config;
import es.melvono.controller.utils.Order;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Lists the guest's previous orders of the current shop with their date and price, in the order
 * given.
 */
public class RoomshopWelcomeAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private ArrayList<Order> orders = null;

	public RoomshopWelcomeAdapter(RelativeLayout layout, ArrayList<Order> argOrders, ListView list, ViewFlipper flipper) {
		orders = argOrders;
		// The inflater is taken from the layout's context.
		inflater = (LayoutInflater) layout.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.order_list_item, parent, false);
		Order order = orders.get(position);
		// "0.##" drops trailing zeros and keeps at most two decimals: 12.5 gives "12.5", 12.0
		// gives "12", and 3.456 gives "3.46".
		String price = new DecimalFormat("0.##").format(order.price);
		((TextView) convertView.findViewById(R.id.order_item_date)).setText(order.created);
		((TextView) convertView.findViewById(R.id.order_item_price)).setText(Config.hotel.currencyLeft
				? Config.hotel.currency + " " + price : price + " " + Config.hotel.currency);
		return convertView;
	}
}
