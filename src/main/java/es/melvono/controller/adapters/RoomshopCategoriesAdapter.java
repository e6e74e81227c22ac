/*
 * Supplies a list view with one text row per shop category, showing each category name passed
 * through Utils.formatString with 16 as its second argument. Rows reuse the movies_list_item
 * layout and recycle their views through a holder kept in the view tag.
 */
package es.melvono.controller.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.utils.Category;
import es.melvono.controller.utils.Utils;

import java.util.ArrayList;

public class RoomshopCategoriesAdapter extends BaseAdapter {
		
	private Context             context            = null;
	private LayoutInflater      inflater           = null; 
	/**
	 * Counts the rows inflated so far; it rises only when no recycled view is given.
	 */
	private int                 convertViewCounter = 0;
	/**
	 * Categories in display order; getItem returns the Category object and getItemId returns the
	 * position.
	 */
	private ArrayList<Category> foodCategories     = null;
	
	public RoomshopCategoriesAdapter(Context argContext, ArrayList<Category> argCategories) {
		context        = argContext;
		foodCategories = argCategories;
		inflater       = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public Object getItem(int position) {
		return foodCategories.get(position);
	}

	@Override
	public int getCount() {
		return foodCategories.size();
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
	
	private class ViewHolder {
		TextView foodCategory;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			convertView        = inflater.inflate(R.layout.movies_list_item, null);
			convertViewCounter++;
			holder             = new ViewHolder();
			holder.foodCategory = ((TextView) convertView.findViewById(R.id.moviesItem));
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();	
		}
		
		// The name is set at every bind, recycled rows included, so a reused row never keeps the
		// previous label.
		holder.foodCategory.setText(Utils.formatString(foodCategories.get(position).name, 16));
		
		return convertView;
	}
}
