/*
 * Feeds a fixed array of category names to a list view, one text row per name, reusing row views
 * through a holder kept in the view tag.
 */
package es.melvono.controller.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.melvono.ES_Mobile.R;

public class LibraryCategoriesAdapter extends BaseAdapter{
	
	private Context         context           = null;
	private LayoutInflater  inflater          = null; 
	/**
	 * Row labels in display order; position indexes the array directly, so it must be non-null
	 * before the list asks for its count.
	 */
	private String[]        libraryCategories = null;
	
	public LibraryCategoriesAdapter(Context argContext, String[] argCategories) {
		context           = argContext;
		libraryCategories = argCategories;
		inflater          = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public Object getItem(int position) {
		return libraryCategories[position];
	}

	@Override
	public int getCount() {
		return libraryCategories.length;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
	    return 1;
	}

	@Override
	public int getItemViewType(int position) {
	   return 0;
	}
	
	/**
	 * Caches the row's TextView so a recycled row skips findViewById.
	 */
	private class ViewHolder {
		TextView video;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// A null convertView means there is no row to recycle, so one is inflated and its holder
		// stored in the tag; otherwise the holder comes back from the tag and only the text is
		// replaced.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.movies_list_item, null);
			holder      = new ViewHolder();
			
			holder.video = ((TextView) convertView.findViewById(R.id.moviesItem));
			
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.video.setText(libraryCategories[position]);
		
		return convertView;
	}
}
