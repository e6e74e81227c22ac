/*
 * Lists the products in the current order, each row showing name, description, price with the
 * hotel currency and the quantity ordered. Tapping a row highlights it and opens an extra area
 * with plus and minus buttons. These change the Product's amount between 0 and 99, add it to or
 * remove it from the purchase list of the shop given by Utils.shopId, and push the new amount to
 * the RoomshopProductsAdapter registered for the product's category in Utils.mapAdapters, so both
 * lists show the same count.
 */
package es.melvono.controller.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.configuration.Config;
import es.melvono.controller.utils.Product;
import es.melvono.controller.utils.Utils;

import java.util.ArrayList;

public class RoomshopMyOrderAdapter extends BaseAdapter {
	
	private static int								convertViewCounter = 0;
	private Context									context            = null;
	private LayoutInflater							inflater           = null; 
	private ArrayList<Boolean>						arrayExpanded      = new ArrayList<Boolean>();
	private ArrayList<Product>						listProducts       = null;
	private View 									currentView        = null;
	private ViewGroup 								currentParent      = null;
	/**
	 * Points to the holder of the row built last; every getView call replaces it.
	 */
	private ViewHolder 								holder             = null;
	private String                                  description        = null;
	private ListView 								myOrderListView    = null;
	
	public RoomshopMyOrderAdapter(Context context, ListView listView, ArrayList<Product> listProducts){
		this.context         = context;
		this.myOrderListView = listView;
		this.listProducts    = listProducts;		
		this.inflater        = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int size             = this.listProducts.size();
		
		for (int i = 0; i < size; i++) {
			arrayExpanded.add(false);
		}
	}

	public Object getItem(int position) {
		return this.listProducts.get(position);
	}

	public int getCount() {
		return this.listProducts.size();
	}

	public int getViewTypeCount() {
	    return 1;
	}

	public int getItemViewType(int position) {
	   return 0;
	}
	
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {	
		currentView = convertView;
		currentParent = parent;
		
		// A new row is inflated at every call and convertView is not reused, so a highlight or
		// opened extra area from an earlier row never carries over.
		convertView = inflater.inflate(R.layout.products_list_item, null);
		holder      = new ViewHolder();
		holder.productName = ((TextView) convertView.findViewById(R.id.productName));
		holder.productDesc = ((TextView) convertView.findViewById(R.id.productDesc));
		holder.productPrice = ((TextView) convertView.findViewById(R.id.productPrice));
		holder.numberPurchased = ((TextView) convertView.findViewById(R.id.numberPurchased));
		holder.productImage = ((RelativeLayout) convertView.findViewById(R.id.productImage));
			
		/* Get the product information */
		Product product = (Product) getItem(position);
		
		holder.productName.setText(product.name);
		
		description = product.desc;
		// The "&nbsp;" entity is removed because a TextView shows it literally.
		description = description.replace("&nbsp;", "");
		holder.productDesc.setText(description);
		
		String s;
		// currencyLeft sets the order: with currency EUR and price 4.50 it gives "EUR 4.50" when
		// true and "4.50 EUR" when false.
		if(Config.hotel.currencyLeft){
			s = Config.hotel.currency + " " + product.price;
		}else{
			s = product.price + " " + Config.hotel.currency;
		}
		
		holder.productPrice.setText(s);
		holder.numberPurchased.setText(product.amount.toString());
		// product.image is already a drawable and becomes the image area's background.
		holder.productImage.setBackground(product.image);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the tapped row is highlighted; nothing here clears the highlight on other
				// rows.
				Drawable rowBg = context.getResources().getDrawable(R.color.listSelected);
				v.setBackground(rowBg);
				
				expandRow(position, v);
			}
		});
		
		return convertView;
	}

	/**
	 * Giving the extra area a wrap-content height makes it visible; each call sets new listeners
	 * on this row's plus and minus buttons, replacing any set before.
	 */
	private void expandRow(final int position, final View currentView){
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout extra = (LinearLayout) currentView.findViewById(R.id.productExtra);		
		extra.setLayoutParams(lp);
		
		Button plusBtn = (Button) currentView.findViewById(R.id.plusButton);
		Button minusBtn = (Button) currentView.findViewById(R.id.minusButton);
		
		plusBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView countView = (TextView) currentView.findViewById(R.id.numberPurchased);
				final Product product = (Product) getItem(position);
				
				// Capped at 99; a tap at 99 leaves the amount as it is but still refreshes both
				// lists.
				if (product.amount < 99) {
					product.amount += 1;
				}
				
				// The product joins a purchase list only on the step from 0 to 1, so later taps
				// add no duplicates; shopId 1 selects purchasedProducts and any other value
				// virtualPurchasedProducts.
				if (product.amount == 1){
					
					if(Utils.shopId == 1){
						Utils.purchasedProducts.add(product);
					}else{
						Utils.virtualPurchasedProducts.add(product);
					}
				}
				
		    	countView.setText(product.amount.toString());
		    	
		    	// The category's adapter must already be registered in mapAdapters, where
		    	// subcategoryPos and productListPos locate the product.
		    	RoomshopProductsAdapter adapter = Utils.mapAdapters.get(product.categoryId);
		    	adapter.modifyProductAmount(product.subcategoryPos, product.productListPos, product.amount);
		    }
		});
		
		minusBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView countView = (TextView) currentView.findViewById(R.id.numberPurchased);
				final Product product = (Product) getItem(position);
				
				// Floored at 0, so the amount never goes negative.
				if (product.amount > 0) {
					product.amount -= 1;
				}
				
				// At 0 the product is taken out of the purchase list of the current shop.
				if (product.amount == 0){
					
					// A tap at 0 runs the removal again; ArrayList.remove on an absent element
					// leaves the list unchanged.
					if(Utils.shopId == 1){
						Utils.purchasedProducts.remove(product);
					}else{
						Utils.virtualPurchasedProducts.remove(product);
					}
				}
				
		    	countView.setText(product.amount.toString());
		    	
		    	RoomshopProductsAdapter adapter = Utils.mapAdapters.get(product.categoryId);
		    	adapter.modifyProductAmount(product.subcategoryPos, product.productListPos, product.amount);
		    }
		});
	}
	
	/**
	 * Hides the extra area by giving it zero height and zero weight.
	 */
	private void collapseExpandedRow(final View v) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		lp.weight = (float)0;
		LinearLayout extra = (LinearLayout) v.findViewById(R.id.productExtra);
		extra.setLayoutParams(lp);
	}
	
	private class ViewHolder {		
		TextView productName;
		TextView productDesc;
		TextView productPrice;
		TextView numberPurchased;
		RelativeLayout productImage;
	}
}
