/*
 * Shows each shop of the given list as a row with its name, drawn in the movies list's row layout.
 */
package es.melvono.controller.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.utils.Shop;

import java.util.ArrayList;

/**
 * Lists the virtual shops by name, in the order given, reusing the movies list row layout.
 */
public class VirtualShopAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private ArrayList<Shop> shops = null;

	public VirtualShopAdapter(RelativeLayout layout, ArrayList<Shop> argShops, ViewFlipper flipper) {
		shops = argShops;
		// The inflater is taken from the layout's context.
		inflater = (LayoutInflater) layout.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object getItem(int position) {
		// The position indexes the caller's list directly, and a position past its end throws from
		// ArrayList.get.
		return shops.get(position);
	}

	@Override
	public int getCount() {
		return shops.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.movies_list_item, parent, false);
		((TextView) convertView.findViewById(R.id.moviesItem)).setText(shops.get(position).name);
		return convertView;
	}
}
