/*
 * Checks the guest's password and, when it matches, sends the current cart to the server as a new
 * shop order and shows the outcome. The constructor stores the total, date and time handed in from
 * the earlier step, labels the views and wires the back and confirm buttons. Confirm compares the
 * typed text with the guest's stored password. On a match it calls buyOrder, whose true or false
 * result goes to the Success screen. buyOrder picks the virtual or regular purchased-product list
 * by Utils.currentMenu and clears that list only when the server's state is not "failed".
 */
package es.melvono.controller.submenus.roomshop;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorrobex.oss.android.animation.AnimationFactory;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.configuration.Config;
import es.melvono.controller.utils.Product;
import es.melvono.controller.utils.Utils;
import es.melvono.controller.utils.Windows;
import es.melvono.model.SynchQuery;

import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Password 
{
	private Button backBtn = null;
	private Button confirmBtn = null;
	private EditText password = null;
	private TextView text = null;
	private ViewFlipper vf = null;
	private RelativeLayout myLayout = null;
	/**
	 * The date, time and total come from the constructor unchanged; buyOrder sends them without
	 * recomputing them from the cart.
	 */
	private String date = "";
	private String time = "";
	private Float total = (float) 0.0;
   	private InputMethodManager manager;
	
	public Password(RelativeLayout layout, ViewFlipper flipper, Float monto, String dat, String tim)
	{
		//===================================================================
		//SOME BASIC STUFF
		//===================================================================
	
		myLayout = layout;	
		vf = flipper;
		date = dat;
		time = tim;
		total = monto;
		manager = (InputMethodManager)layout.getContext().getSystemService( layout.getContext().INPUT_METHOD_SERVICE);
	
		//===================================================================
		//PAGE TITLE
		//===================================================================
	
		TextView title = (TextView)layout.findViewById(R.id.roomshopPassTitle);
		title.setText(Utils.texts.translate("User validation"));
	
		//===================================================================
		//BUTTONS, GET THE BUTTONS FROM THE LAYOUT
		//===================================================================
	
		backBtn = (Button)layout.findViewById(R.id.roomshopPassBtnBack);
		confirmBtn = (Button)layout.findViewById(R.id.roomshopPassBtnConfirm);
	
		//Write the name of the buttons
		backBtn.setText(Utils.texts.translate("Back"));
		confirmBtn.setText(Utils.texts.translate("Confirm"));
	
		//===================================================================
		//EDIT TEXT, GET THE EDIT TEXT FROM THE LAYOUT
		//===================================================================
		password = (EditText)layout.findViewById(R.id.roomshopPassEditText);
		
		//===================================================================
		//TEXT
		//===================================================================
		//Display the text in a scrollable view
		text = (TextView)layout.findViewById(R.id.roomshopPassText);
		text.setText(Utils.texts.translate("Write your password please"));
		text.setMovementMethod(new ScrollingMovementMethod());
	
		password.setHint(Utils.texts.translate("Password"));
		
		//===================================================================
		//FIRST EMPTY THE TEXTBOX
		//===================================================================
        password.setText("");
		
        //===================================================================
        //EVENTS
        //===================================================================
        //If click back
        backBtn.setOnClickListener(new View.OnClickListener() 
		{
		    public void onClick(View v) 
		    {
		    	AnimationFactory.flipTransition(vf, AnimationFactory.FlipDirection.RIGHT_LEFT, 8);
	    	}
		});
        
        //If click confirm
        confirmBtn.setOnClickListener(new View.OnClickListener() 
		{
		    public void onClick(View v) 
		    {
		    	confirmAction();
	    	}
		});
   	}
   	
   	/**
   	 * Called when the guest clicks on the confirm button
   	 */
   	private void confirmAction()
   	{   //Compare with the guest password
   		// The comparison is exact and case-sensitive; any difference keeps the guest on this
   		// screen with an error message.
   		if (password.getText().toString().equals(Config.guest.pass))
   		{	boolean success = buyOrder();
 			AnimationFactory.flipTransition(vf, AnimationFactory.FlipDirection.LEFT_RIGHT, 9);
 			new Success(myLayout, vf, success);
 			
 			//============================================
 			//BUTTONS
 			//============================================
 			//Obtain the component
 			Button successBtn = (Button) myLayout.findViewById(R.id.moviesSuccessOkBtn);
 			//If click ok
 			successBtn.setOnClickListener(new View.OnClickListener() 
 			{
 			    public void onClick(View v) 
 			    {
 			    	AnimationFactory.flipTransition(vf, AnimationFactory.FlipDirection.LEFT_RIGHT, 1);
 			    	// Refreshes the shared info data after leaving the success screen, so that it
 			    	// includes the order just placed.
 			    	Utils.info.fillData();
 		    	}
 			});
   		}
   		else
   			Windows.showInfo(myLayout.getContext(),"Wrong pass");
   	}
   	
	/**
	 * Sends a new shop order with all the purchased products
	 */
	private boolean buyOrder()
	{
 		JSONObject jsonObj = new JSONObject();
  		JSONObject args = new JSONObject();
  		boolean result = false;
  		int numProducts;
  		
  		//Obtain the number of products
  		if (Utils.currentMenu.equals("virtual"))
  			numProducts = Utils.virtualPurchasedProducts.size();
  		else
  			numProducts = Utils.purchasedProducts.size();
  	  		
  		//Obtain the products
 		JSONArray arrayProducts = new JSONArray();
 		try 
 		{
     		//Create the products list
			 for (int i = 0; i < numProducts; i++) 
			 {
				 JSONObject JSONproduct = new JSONObject();
				 Product product;
				  //Obtain the current product (depending if its virtual or not)
		   		 if (Utils.currentMenu.equals("virtual"))
		   			product = Utils.virtualPurchasedProducts.get(i);
		   		 else
		   			product = Utils.purchasedProducts.get(i);
				 
				  //Build the object
		   		 JSONproduct.put("id",product.id);
		   		 // Each product is sent with its id, price, amount and name; price goes as stored,
		   		 // and the order total travels separately as the "price" argument.
		   		 JSONproduct.put("price",product.price);
		   		 JSONproduct.put("amount",product.amount);
		   		 JSONproduct.put("name",product.name);
			     //Add the object to the array
	   			 arrayProducts.put(JSONproduct);
			 }
	
			jsonObj.put("device","android");
			jsonObj.put("version","1.0");
 			jsonObj.put("lang", Config.guest.currentLanguage);
  			jsonObj.put("token",Config.token);
  			jsonObj.put("room",Config.room.id);
  			jsonObj.put("guest",Config.guest.id);
  			jsonObj.put("app",Config.sysname);
  			jsonObj.put("method","newShopOrder");
  			args.put("shopid", Utils.shopId);
  			args.put("price", total);
  			// Date and time are joined with one space into a single "date" argument.
  			args.put("date", new StringBuilder(String.valueOf(date)).append(" ").append(time).toString());
  			args.put("products", arrayProducts);
  			jsonObj.put("arguments", args);
  			
  			SynchQuery query = new SynchQuery(myLayout.getContext());
			JSONObject resultQuery = query.execute(jsonObj).get();
			
			// A "failed" state returns false and leaves the cart as it is. Any other state counts
			// as success and empties the list in use.
			if (resultQuery.getString("state").equals("failed"))
			{
				return result;
			}
			else
			{
				//If it was ok, the products are cleared
				if (Utils.currentMenu.equals("virtual"))
					Utils.virtualPurchasedProducts.clear();
				else
					Utils.purchasedProducts.clear();
				return true;
			}
 		} 
 		catch (JSONException e) { e.printStackTrace(); } 
 		catch (InterruptedException e) { e.printStackTrace(); } 
 		catch (ExecutionException e) { e.printStackTrace(); }
 		
		// Reached only after one of the caught exceptions; the result is still false, and the cart
		// is left as it is.
		return result;
	}
}
