/*
 * Flattens named sections into one list: each section added through addSection gives a header row
 * with its name, then one row per item of its own adapter. getItem walks the sections to turn a
 * flat position into a header or a section item. The view type, enabled state and row layout all
 * follow from whether that item is a RowData.
 */
package es.melvono.controller.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.utils.RowData;

import java.util.ArrayList;

/**
 * Sectioned channel list: each section is a header row with its name, followed by its channels'
 * rows (logo, name, and the money image for a pay channel).
 */
public class ChannelsAdapter extends BaseAdapter {

	/**
	 * getViewTypeCount returns 2, so ListView needs these ids to stay within 0 and 1.
	 */
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_CHANNEL = 1;

	private LayoutInflater inflater = null;
	/**
	 * Parallel to sections: index i names the section at index i, and addSection keeps the two
	 * aligned.
	 */
	private ArrayList<String> headers = new ArrayList<String>();
	private ArrayList<Adapter> sections = new ArrayList<Adapter>();

	public ChannelsAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void addSection(String section, Adapter adapter) {
		headers.add(section);
		sections.add(adapter);
	}

	@Override
	public int getCount() {
		// Each section counts its items plus its header, so sections of 3 and 2 channels give 4 +
		// 3 = 7 rows.
		int total = 0;
		for (Adapter adapter : sections)
			total += adapter.getCount() + 1;
		return total;
	}

	@Override
	public Object getItem(int position) {
		// With sections of 3 and 2 channels, position 5 skips the first section's 4 rows and
		// leaves 1, which gives the second section's item 0; position 4 lands on the second
		// header.
		for (int i = 0; i < sections.size(); i++) {
			if (position == 0)
				return headers.get(i);
			int size = sections.get(i).getCount() + 1;
			if (position < size)
				return sections.get(i).getItem(position - 1);
			position -= size;
		}
		// Reached only when the position is past the last row.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return (getItem(position) instanceof RowData) ? TYPE_CHANNEL : TYPE_HEADER;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == TYPE_CHANNEL;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		if (!(item instanceof RowData)) {
			if (convertView == null)
				convertView = inflater.inflate(R.layout.list_header, parent, false);
			((TextView) convertView.findViewById(R.id.list_header_title)).setText((String) item);
			return convertView;
		}
		RowData row = (RowData) item;
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_item, parent, false);
		((ImageView) convertView.findViewById(R.id.list_image)).setImageDrawable(row.getImage());
		((TextView) convertView.findViewById(R.id.list_item_title)).setText(row.getText());
		// INVISIBLE keeps the image's space in the row, and the visibility is set both ways
		// because a recycled row still carries the last one.
		convertView.findViewById(R.id.imageMoney).setVisibility(row.hasPrice() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
