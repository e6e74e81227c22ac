/*
 * Feeds a two-level expandable product list: groups are subcategory names, and each group's
 * children are the Product list stored in the map under that name, so the name list and the map
 * must agree. Each product row shows the name, the cleaned description, the price with the hotel
 * currency, the count and the image. Tapping a row highlights it and opens its extra panel, whose
 * plus and minus buttons change the product's count. When a count goes from 0 to 1 or back to 0,
 * the product is added to or removed from the shared purchase list chosen by Utils.shopId. The
 * order button is enabled and green while that list has items, and disabled and grey once it
 * empties.
 */
package es.melvono.controller.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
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
import java.util.Map;

public class RoomshopProductsAdapter extends BaseExpandableListAdapter {
	private Context context						= null;
	private LayoutInflater inflater				= null;
	private static int convertViewCounter		= 0;
	private  RelativeLayout layout				= null;
	private View currentView					= null;
	private ViewGroup currentParent				= null;
	private ListView productsList				= null;
	/**
	 * Sets the group order: entry i names the map key whose product list is group i.
	 */
	private ArrayList<String> subcategoriesNames= null;
	private Map<String, ArrayList<Product>> subcategories	= null;
	private Button showOrderBtn					= null;
	
	/**
	 * Reassigned on every getChildView call, so it only ever refers to the last row built.
	 */
	private ViewHolder holder	= null;
	private String desc 		= null;
	
	
	// constructor
	public RoomshopProductsAdapter(
			RelativeLayout argLayout,
			Map<String, ArrayList<Product>> argSubcategoriesArray, 
			ArrayList<String> argSubcategories,
			ListView argProductsList) {
		this.context 				= argLayout.getContext();					//Context
		this.inflater				= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); // xml inflater
		this.layout 				= argLayout;
		this.productsList			= argProductsList;
		this.subcategoriesNames 	= argSubcategories;
		this.subcategories			= argSubcategoriesArray;
		this.showOrderBtn			= (Button)argLayout.findViewById(R.id.roomshopBtnMyOrder);
	}
	
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Resolves the group index to its name, then indexes that name's product list; an index
        // out of range in either list throws.
        return this.subcategories.get(this.subcategoriesNames.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, so they stay stable only while the lists keep their order.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.subcategories.get(this.subcategoriesNames.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.subcategoriesNames.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.subcategoriesNames.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String subcategory = (String)getGroup(groupPosition);
        
        // Group rows are recycled: a view is inflated only when none is offered for reuse.
        if (convertView == null) {
        	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	convertView =  inflater.inflate(R.layout.products_group_item, null);
        }
        
        TextView item = (TextView) convertView.findViewById(R.id.subcategory);
        item.setTypeface(null, Typeface.BOLD);
        item.setText(subcategory);
        
        return convertView;
    }
    


    @Override
    public View getChildView(final int groupPosition, final int childPosition, 
    		boolean isLastChild, View convertView, ViewGroup parent) {
    	  
  		currentView = convertView;
  		
  		currentParent = parent;
		
        // A new row is inflated on every call instead of reusing convertView, so the click
        // listener and any opened extra panel belong to this row only.
        convertView = inflater.inflate(R.layout.products_list_item, null);
        
        holder 						= new ViewHolder();
        holder.productName 		 	= (TextView)convertView.findViewById (R.id.productName);
        holder.productDesc 			= (TextView)convertView.findViewById (R.id.productDesc);
        holder.productPrice 		= (TextView)convertView.findViewById (R.id.productPrice);
        holder.numberPurchased 		= (TextView)convertView.findViewById (R.id.numberPurchased);
        holder.productImage 		= (RelativeLayout)convertView.findViewById (R.id.productImage);
        
        final Product product 	= (Product) getChild (groupPosition, childPosition);
        
        //name
        holder.productName.setText (product.name);

        //description
        desc	 					= product.desc.replace ("&nbsp;", "");
        // desc has had only the "&nbsp;" entities removed; any other markup is shown as plain
        // text.
        holder.productDesc.setText (desc);
        
        //price + currency
        String sequence 	= "";
				
        // With currency "EUR" and price 5, currencyLeft gives "EUR 5", otherwise "5 EUR".
        if (Config.hotel.currencyLeft) {
            sequence 	= Config.hotel.currency + " " + product.price; 
          } else {
        	sequence 	= product.price + " " + Config.hotel.currency;
          }
        
        holder.productPrice.setText (sequence);
        
        //purchased products
        holder.numberPurchased.setText (product.amount.toString ());
        
        //product image
        holder.productImage.setBackground (product.image);
        
        //listener
        convertView.setOnClickListener (new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Highlighting and expanding both act on the tapped row view v, which expandRow
				// then wires up.
				Drawable selectedBackground = layout.getResources().getDrawable(R.color.listSelected);
				v.setBackground (selectedBackground);
				
				//Expand the selected row
		    	expandRow (childPosition, groupPosition, v);
				
			}});
        
        return convertView;
    }
    
    /**
     * Opens the row's productExtra panel by giving it full width and content height, then binds
     * the plus and minus buttons. Each button handler re-reads the product from the map by group
     * and child position on every press, so it sees counts changed elsewhere, for example by
     * modifyProductAmount.
     */
    private void expandRow (final int childPosition, final int groupPosition, View argView){
    	final View currentRow 		= argView;
        LinearLayout.LayoutParams lp 	= new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		//Show extra
		LinearLayout extra 			= (LinearLayout) currentRow.findViewById(R.id.productExtra);
		extra.setLayoutParams (lp);
		
        Button plusBtn 				= (Button)currentRow.findViewById( R.id.plusButton );
        Button minusBtn 			= (Button)currentRow.findViewById( R.id.minusButton );

        plusBtn.setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				
				TextView countView 	= (TextView) currentRow.findViewById (R.id.numberPurchased);
	        	//Update numbers
	        	Product product		= subcategories.get (subcategoriesNames.get (groupPosition)).get (childPosition);
	        	
	        	// The count is capped at 99: a press at 99 changes nothing.
	        	if (product.amount < 99)
	        		product.amount++;
	        	
	        	// This is only true after a 0-to-1 step, so the product is added to a purchase
	        	// list once, with its group and child positions recorded on it.
	        	if (product.amount == 1){
	        		product.subcategoryPos	= groupPosition;
	        		product.productListPos	= childPosition;
	        		
	        		// shopId 1 uses purchasedProducts and any other value uses
	        		// virtualPurchasedProducts; the order button is switched on only when the
	        		// chosen list was empty before this add.
	        		if (Utils.shopId == 1){
		        		if (Utils.purchasedProducts.size () == 0){
		        			showOrderBtn.setEnabled (true);
		        			Drawable buttonBackground	= layout.getResources().getDrawable (R.xml.green_button_actions);
		        			showOrderBtn.setBackground (buttonBackground);
		        		}
	        		
	        			Utils.purchasedProducts.add (product);
	        		}
	        		else{
	        			if (Utils.virtualPurchasedProducts.size () == 0){
		        			showOrderBtn.setEnabled (true);
		        			Drawable buttonBackground	= layout.getResources().getDrawable (R.xml.green_button_actions);
		        			showOrderBtn.setBackground (buttonBackground);
		        		}
	        			
	        			Utils.virtualPurchasedProducts.add (product);	        			
	        		}
	        	}
	        		
	        	countView.setText (product.amount.toString ());
	        	
	        	//Save changes
	        	subcategories.get (subcategoriesNames.get (groupPosition)).set (childPosition, product);
			}});
        
        minusBtn.setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				TextView countView 	= (TextView) currentRow.findViewById (R.id.numberPurchased);
				//Update numbers
	        	Product product		= subcategories.get (subcategoriesNames.get (groupPosition)).get (childPosition);
	        	
	        	// The count has a floor of 0: a press at 0 leaves it at 0 and still re-checks the
	        	// list and the button.
	        	if (product.amount > 0)
	        		product.amount--;
	        	
	        	if (Utils.shopId == 1){
		        	// Reaching 0 removes the product from the shop's list; the order button is
		        	// then disabled and greyed whenever that list is empty.
		        	if (product.amount == 0){
		        		if(Utils.purchasedProducts.size () > 0)
		        			Utils.purchasedProducts.remove (product);
		        	}
		        	
		        	if (Utils.purchasedProducts.size () == 0){
	        			showOrderBtn.setEnabled (false);
	        			
	        			 Drawable buttonBackground	= layout.getResources().getDrawable (R.xml.grey_button_actions);
		    			showOrderBtn.setBackground (buttonBackground);
	        		}
	        	}
	        	else{
	        		if (product.amount == 0){
		        		if(Utils.virtualPurchasedProducts.size () > 0)
		        			Utils.virtualPurchasedProducts.remove (product);
		        	}
		        	
		        	if (Utils.virtualPurchasedProducts.size () == 0){
	        			showOrderBtn.setEnabled (false);
	        			
	        			 Drawable buttonBackground	= layout.getResources().getDrawable (R.xml.grey_button_actions);
		    			showOrderBtn.setBackground (buttonBackground);
	        		}
	        	}
	        	
	        	countView.setText (product.amount.toString ());
	        	
	        	//Save changes
	        	subcategories.get (subcategoriesNames.get (groupPosition)).set (childPosition, product);
			}});
    }  
    
    /**
     * Hides the extra panel again by setting its height and weight to 0, the reverse of expandRow.
     */
    private void collapseExpandedRow (View v){
    	LinearLayout.LayoutParams lp 	= new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, 0);
		lp.weight = 0;
		LinearLayout extra 			= (LinearLayout) v.findViewById(R.id.productExtra);
		extra.setLayoutParams (lp);
    }
    
    //MODIFY the amount of a product in the products data structure
    public void modifyProductAmount (int subcategory, int child, int amount){
    	// Sets the count directly, with no 0–99 bound and no change to the purchase lists or the
    	// order button, unlike the plus and minus handlers.
    	Product product 	= subcategories.get (subcategoriesNames.get (subcategory)).get (child);
    	
    	product.amount	= amount;
    	
    	subcategories.get (subcategoriesNames.get (subcategory)).set (child, product);
    }
    
    //Holder
    private class ViewHolder {
    	TextView productName;
        TextView productDesc;
        TextView productPrice;
        TextView numberPurchased;
        RelativeLayout productImage;
    }

}
