/*
 * Shows the outcome after an order is sent. The ok flag picks a translated title and message, with
 * white message text on success and red on failure. The modify-order button is disabled and greyed
 * out whatever the outcome. OK builds a fresh Welcome on the same layout with reset set, which
 * re-queries the order list, and then flips both the right and left flippers.
 */
package es.melvono.controller.submenus.roomshop;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorrobex.oss.android.animation.AnimationFactory;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.utils.Utils;

/**
 * Show the success when an order is posted  
 *
 */
public class Success {
	
	private RelativeLayout myLayout = null;
	private ViewFlipper rightFlipper = null;
	private String message;
	private String title;
	
	public Success(RelativeLayout l, ViewFlipper f, boolean ok) {
        myLayout = l;
		rightFlipper = f;
		
		TextView tvTitle = (TextView) myLayout.findViewById(R.id.successTitle);		
		TextView tvText = (TextView) myLayout.findViewById(R.id.successText);
		
		Button btnOk = (Button) myLayout.findViewById(R.id.successOkBtn);
		
		Button modifyBtn = (Button) myLayout.findViewById(R.id.modifyOrderBtn);
		// The button is disabled before the ok check, so it stays disabled for both success and
		// failure.
		modifyBtn.setEnabled(false);
		Drawable greyButton = myLayout.getResources().getDrawable( R.xml.grey_button_actions );
		modifyBtn.setBackground(greyButton);
		
		if (ok) {
			// The exclamation mark is appended after translation, so it is not part of the text
			// sent to the translator.
			title = Utils.texts.translate("Successful transaction") + "!";
			message = Utils.texts.translate("Congratulations!. Your order has been succesfully executed. Thank you");
			tvText.setTextColor(Color.WHITE);
		}
		else {
			title = Utils.texts.translate("Failed transaction") + "!";
			message = Utils.texts.translate("Roomshop service problem. Please report this issue");
			tvText.setTextColor(Color.RED);	
		}
		
		tvTitle.setText(title);
		tvText.setText(message);
		btnOk.setText(Utils.texts.translate("OK"));
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Welcome is built before the flips. Its constructor relabels the page and starts
				// a new orders query, so a just-placed order can appear in the list.
				new Welcome(myLayout, true);
				// The left flipper is not held as a field, so it is looked up from the layout at
				// click time.
				ViewFlipper leftFlipper = (ViewFlipper) myLayout.findViewById(R.id.roomshopFlipperLeft);
				AnimationFactory.flipTransition(rightFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, 0);
				AnimationFactory.flipTransition(leftFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, 0);
			}
		});	
	}

}
