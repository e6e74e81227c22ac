/*
 * Shows each concierge service of the given list as one row with its name, by position.
 */
package es.melvono.controller.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.utils.Service;

import java.util.ArrayList;

/**
 * Lists the concierge services by name, in the order given.
 */
public class ConciergeAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private ArrayList<Service> services = null;

	public ConciergeAdapter(Context argContext, ArrayList<Service> argServices) {
		// Keeps the caller's list itself, so getCount and getView read it as it stands at each
		// call.
		services = argServices;
		inflater = (LayoutInflater) argContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object getItem(int position) {
		// A position past the list's end throws from ArrayList.get.
		return services.get(position);
	}

	@Override
	public int getCount() {
		return services.size();
	}

	@Override
	public long getItemId(int position) {
		// The position is also the item id, so an id names a row only for the list's current
		// order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only its title is rewritten.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.concierge_list_item, parent, false);
		((TextView) convertView.findViewById(R.id.conciergeTitle)).setText(services.get(position).name);
		return convertView;
	}
}
