/*
 * Shows one past shop order: the constructor fetches it from the server and then fills the given
 * layout with status, info and dates, one row per product plus a subtotal row, one row per tax,
 * and a single total row. getOrderData fills the order fields and the product and tax lists. The
 * constructor must call it before it reads any of them. The two running sums are built up while
 * the rows are made, and the total row shows their sum. Every row is inflated from the same
 * invoice list item layout, which has a name text and a price text.
 */
package es.melvono.controller.submenus.roomshop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorrobex.oss.android.animation.AnimationFactory;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.configuration.Config;
import es.melvono.controller.utils.Product;
import es.melvono.controller.utils.Tax;
import es.melvono.controller.utils.Utils;
import es.melvono.controller.utils.Windows;
import es.melvono.model.SynchQuery;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OldOrder 
{
	//===================================================================
	//VARIABLES
	//===================================================================
	//====================
	//Display
	//====================
	private Double subTotal = 0.0;
	/**
	 * Running sums that only grow while the constructor builds rows; the total row adds them
	 * together, so they must be complete before it is written.
	 */
	private Double taxesTotal = 0.0;
	
	//====================
	//Screen
	//====================
	private RelativeLayout myLayout = null; 
	private ViewFlipper myFlipper = null;
		
	//====================
	//Internal
	//====================
	private int orderId = 0;
	/**
	 * Filled by getOrderData; when the query fails, these lists stay empty and the string fields
	 * below stay null or keep whatever was set before the failing read.
	 */
	private ArrayList<Product> products = new ArrayList<Product>();
	private ArrayList<Tax> taxes = new ArrayList<Tax>();
	private String status = null;
	private String info = null;
	private String created = null;
	private String ordered = null;
	
	//===================================================================
	//CONSTRUCTOR
	//===================================================================
	public OldOrder(RelativeLayout layout, ViewFlipper flipper, int orderid)
	{
		//===========================================================================
		//REFRESH THE DATA FROM THE SERVER
		//===========================================================================
		orderId = orderid;
		myLayout = layout;
		myFlipper = flipper;
		LayoutInflater inflater = (LayoutInflater) layout.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Has to run before any view is filled, because every block below reads the fields and
		// lists that this call sets.
		getOrderData();
		
		//===========================================================================
		//TITLES
		//===========================================================================
		TextView title = (TextView)layout.findViewById(R.id.orderTitle);
		title.setText(Utils.texts.translate("Order"));
		TextView info = (TextView)layout.findViewById(R.id.orderInfo);
		info.setText(Utils.texts.translate("Please call reception if you want to cancel this order"));
		
		//===========================================================================
		//ORDER DATA
		//===========================================================================
		TextView statusView = (TextView)layout.findViewById(R.id.orderStatus);
		// This finds the same view as the one found just above, so writing the order's info here
		// replaces the reception hint set a few lines earlier.
		TextView infoView = (TextView)layout.findViewById(R.id.orderInfo);
		TextView createdView = (TextView)layout.findViewById(R.id.orderCreated);
		TextView orderedView = (TextView)layout.findViewById(R.id.orderOrdered);
		//Status
		statusView.setText(Utils.texts.translate("Status") + ": " + status);
		//Info
		infoView.setText(this.info);
		//Created
		createdView.setText(Utils.texts.translate("Created") + ": " + created);
		//Ordered
		orderedView.setText(Utils.texts.translate("Ordered") + ": " + ordered);
		
		//===========================================================================
		//PRODUCTS
		//===========================================================================
		TextView textProducts = (TextView)layout.findViewById(R.id.orderProducts);
		textProducts.setText(Utils.texts.translate("Products"));
		
		LinearLayout productsList = (LinearLayout)layout.findViewById(R.id.orderListProducts);
		// Cleared first so that rows from an earlier use of this layout do not stay above the new
		// ones.
		productsList.removeAllViews();
		int numberProducts = products.size();
		// The loop makes one pass more than there are products; that last pass builds the subtotal
		// row, after subTotal has taken in every product. With no products, only a subtotal row of
		// 0.0 is shown.
		for (int i = 0; i <= numberProducts; i++)
		{  
			View vi = inflater.inflate(R.layout.invoice_list_item, null);
			TextView textName = (TextView)vi.findViewById(R.id.invoiceListItemName);
			TextView textPrice = (TextView)vi.findViewById(R.id.invoiceListItemPrice);
			
			//===================================================
			//SUBTOTAL
			//===================================================
			if ( i == numberProducts)
			{
				textName.setText("SUBTOTAL");
				String price = "";
				// "0.0#" keeps one to two decimals: 12 shows as "12.0", 12.5 as "12.5" and 3.456
				// as "3.46".
				if (Config.hotel.currencyLeft)
				{price = Config.hotel.currency + " " + new DecimalFormat("0.0#").format(subTotal);}
				else
				{price = new DecimalFormat("0.0#").format(subTotal) + " " + Config.hotel.currency;}
				textPrice.setText(price);	
			}
			
			//===================================================
			//PRODUCTS
			//===================================================
			else
			{
				Product prod = products.get(i);
				Integer amount = prod.amount;
				Double price = Double.parseDouble(prod.price);
				String name = Utils.formatString(prod.name, 30);
				
				//Name
				textName.setText(name);
				//Price
				String s = "";
				if (Config.hotel.currencyLeft)
				{
					s = Config.hotel.currency + " " + price;
				}
				else
				{
					s = price + " " + Config.hotel.currency;
				}
				// For amount 2 and price "2.5", the row reads "2 x 2.5" with the currency on the
				// side set by the hotel config, and 5.0 is added to subTotal.
				textPrice.setText(amount.toString() + " x " + s);
				subTotal = subTotal + (amount * price);
			}
				
			//===================================================
			//ADD THE ELEMENT
			//===================================================
            productsList.addView(vi);
        }

		//===========================================================================
		//TAXES
		//===========================================================================
		TextView textTaxes = (TextView)layout.findViewById(R.id.orderTaxes);
		textTaxes.setText(Utils.texts.translate("Taxes"));
		
		LinearLayout taxesList = (LinearLayout)layout.findViewById(R.id.orderListTaxes);
		taxesList.removeAllViews();
		// Each tax shows its own name, value and price from the server; its price is added as
		// given and is not worked out from the subtotal.
		for (int i = 0; i < taxes.size(); i++)
        {
			View vi = inflater.inflate(R.layout.invoice_list_item, null);
			TextView textName = (TextView)vi.findViewById(R.id.invoiceListItemName);
			TextView textPrice = (TextView)vi.findViewById(R.id.invoiceListItemPrice);
			Tax tax = taxes.get(i);
			//Name
			textName.setText(tax.name + " (" + tax.value + ")");
			//Price
			textPrice.setText( Config.hotel.currencyLeft ?
							   Config.hotel.currency + " " + tax.price 	: 
							   tax.price + " " + Config.hotel.currency );
			//Add the element
			taxesList.addView(vi);
			//Calculate taxes
			taxesTotal = taxesTotal + tax.price;
		}

		//===========================================================================
		//TOTAL
		//===========================================================================
		TextView textTotal = (TextView)layout.findViewById(R.id.orderTotal);
		textTotal.setText(Utils.texts.translate("Total"));
		
		View totalView = inflater.inflate(R.layout.invoice_list_item, null);
		TextView textName = (TextView)totalView.findViewById(R.id.invoiceListItemName);
		TextView textPrice = (TextView)totalView.findViewById(R.id.invoiceListItemPrice);
		//NAME
		textName.setText("");
		//PRICE
		//Create the formatter for 2 decimals
		DecimalFormat df = new DecimalFormat("0.##");
		// "0.##" drops trailing zeros: a subtotal of 12.0 plus taxes of 1.5 shows "13.5", and 12.0
		// with no taxes shows "12".
		textPrice.setText( Config.hotel.currencyLeft ?
						   Config.hotel.currency + " " + df.format(subTotal + taxesTotal) 	: 
						   df.format(subTotal + taxesTotal) + " " + Config.hotel.currency );
		LinearLayout total = (LinearLayout)layout.findViewById(R.id.orderTotalValue);
		// The total holder keeps exactly one row, so it is emptied before the new total row goes
		// in.
		total.removeAllViews();
		total.addView(totalView);
	}
	
	/**
	 * Obtains the old orders data from the server
	 */
	private void getOrderData()
	{   //Lets obtain the data
		// The request envelope carries the device, version, token, room, guest, app and method,
		// and the order id goes inside "arguments".
		JSONObject jsonObj = new JSONObject();
		JSONObject args = new JSONObject();
	    try 
	    {
			jsonObj.put("device","android");
			jsonObj.put("version","1.0");
  			jsonObj.put("token",Config.token);
  			jsonObj.put("room",Config.room.id);
  			jsonObj.put("guest",Config.guest.id);
  			jsonObj.put("app",Config.sysname);
  			jsonObj.put("method","getShopOrder");
  			//Arguments	
			args.put("orderid", orderId);
  			jsonObj.put("arguments", args);
  			//Do the query
  			SynchQuery query = new SynchQuery(myLayout.getContext());
			// Each read below throws if its field is missing, which sends control to the catch;
			// fields read before that keep their values.
			JSONObject response = query.execute(jsonObj).get();
			
			status = response.getString("status");
	    	info = response.getString("info");
	    	created = response.getString("created");
	    	ordered = response.getString("ordered");
    		JSONArray arrayProducts = response.getJSONArray("products");
    		JSONArray arrayTaxes = response.getJSONArray("taxes");
    		
    		//Create the products
    		for (int i = 0; i < arrayProducts.length(); i++)
		 	{   //Create the JSON object
    			JSONObject obj = arrayProducts.getJSONObject(i);
			 	//Build the product
			 	Product prod = new Product(obj.getInt("id"), obj.getString("name"), obj.getString("price"), null, null, obj.getInt("amount"), false, 0, 0,0);
			 	//Add the product
			 	products.add(prod);
 	        }
    		
    		//Create the taxes
    		for (int i = 0; i < arrayTaxes.length(); i++)
		 	{   //Create the JSON object
    			JSONObject obj = arrayTaxes.getJSONObject(i);
			 	//Build the tax
			 	Tax tax = new Tax(obj.getString("name"), obj.getString("value"), obj.getDouble("price"));
			 	//Add the tax
			 	taxes.add(tax);
 	        }
	    } 
	    //No answer, or one lacking a field: the guest is told and the orders show again
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    	Windows.showInfo(myLayout.getContext(), Utils.texts.translate("Roomshop service problem. Please report this issue"));
	    	// After the flip, control goes back to the constructor, which still fills the views
	    	// with whatever fields and lists were set.
	    	AnimationFactory.flipTransition(myFlipper, AnimationFactory.FlipDirection.RIGHT_LEFT, 0);
	    }
	}
}
