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
import es.melvono.controller.utils.Utils;
import es.melvono.controller.utils.Windows;

/**
 * Parental code screen shown before an order is confirmed. A matching code leads on to the
 * Confirmation screen with the same total.
 */
public class ParentalControl 
{
	private Button cancelBtn = null;
	private Button confirmBtn = null;
	private EditText code = null;
	private TextView title = null;
	private TextView text = null;
	private ViewFlipper vf = null;
	private RelativeLayout myLayout = null;
	private Float myTotal = 0.0f;
	private InputMethodManager manager;
	
	
	public ParentalControl(RelativeLayout layout, ViewFlipper flipper, Float total)
	{
		//===================================================================
		//SOME BASIC STUFF
		//===================================================================
	
		myLayout = layout;	
		vf = flipper;
		// The total is not shown here, only passed on to Confirmation.
		myTotal = total; 
		
		manager = (InputMethodManager)layout.getContext().getSystemService( layout.getContext().INPUT_METHOD_SERVICE);
	
		//===================================================================
		//TITLE
		//===================================================================
	
		title = (TextView)layout.findViewById(R.id.roomshopParentalTitle);
	
	
		//===================================================================
		//BUTTONS, GET THE BUTTONS FROM THE LAYOUT
		//===================================================================
	
		cancelBtn = (Button)layout.findViewById(R.id.roomshopParentalBtnCancel);
		confirmBtn = (Button)layout.findViewById(R.id.roomshopParentalBtnConfirm);
	
		//Write the name of the buttons
		cancelBtn.setText(Utils.texts.translate("Cancel"));
		confirmBtn.setText(Utils.texts.translate("Confirm"));
	
		//===================================================================
		//EDIT TEXT, GET THE EDIT TEXT FROM THE LAYOUT
		//===================================================================
		code = (EditText)layout.findViewById(R.id.roomshopParentalCode);
		
		//===================================================================
		//TEXT
		//===================================================================
		//Display the text in a scrollable view
		text = (TextView)layout.findViewById(R.id.roomshopParentalText);
		text.setText(Utils.texts.translate("To enter this section you must enter the parental code"));
		// Lets a long translated message scroll inside its box.
		text.setMovementMethod(new ScrollingMovementMethod());
	
		code.setHint(Utils.texts.translate("Parental code"));
		
		//===================================================================
		//TITLES
		//===================================================================
		title.setText(Utils.texts.translate("Parental code"));
		
		//===================================================================
		//FIRST EMPTY THE TEXTBOX
		//===================================================================
        code.setText("");
		
        //===================================================================
        //EVENTS
        //===================================================================
        //If click back
        cancelBtn.setOnClickListener(new View.OnClickListener() 
		{
		    public void onClick(View v) 
		    {
		    	AnimationFactory.flipTransition(vf, AnimationFactory.FlipDirection.RIGHT_LEFT, 4);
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
   	{
   		//If the code is empty show an error
   		if (code.getText().toString().equals(""))
   			Windows.showInfo(myLayout.getContext(), Utils.texts.translate("Wrong parental code"));
   		else
   		{   //If the parental code is correct (the typed digits, leading zeros aside), we continue
   			// The stored code is used as a regular expression, and matches() needs the whole entry
   			// to match, so any extra character fails.
   			if (code.getText().toString().matches("0*" + Config.guest.parentalCode))
   	   		{	 //Go to the confirmation window
   				// Confirmation is only built after a matching code, so that screen is never
   				// reached with a wrong one.
   				AnimationFactory.flipTransition(vf, AnimationFactory.FlipDirection.LEFT_RIGHT, 5);
   	   			//Show the next window
   				new Confirmation(myLayout, vf, myTotal);
   	   		}
   	   		else
   	   			Windows.showInfo(myLayout.getContext(), Utils.texts.translate("Wrong parental code"));
   		}
   	}

}
