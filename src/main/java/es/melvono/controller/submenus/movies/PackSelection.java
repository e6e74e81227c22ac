/*
 * Shows a wheel of the offer packs found for the current movie, plus a final option to use none,
 * then opens Purchase with the chosen Pack or with null. initWheel tags each pack label with its
 * list index after a '*', and the confirm handler splits on '*' to recover that index. Cancel
 * flips back to child 11 for adult movies and to child 1 otherwise.
 */
package es.melvono.controller.submenus.movies;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorrobex.oss.android.animation.AnimationFactory;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.utils.Pack;
import es.melvono.controller.utils.Utils;

import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Movies Pack selection screen. 
 * 
 */
public class PackSelection {
	
	private Button cancelBtn = null;
	private Button confirmBtn = null;
	private TextView title = null;
	private ViewFlipper vf = null;
	private String[] wheelMenu = null;
	private Boolean wheelScrolled = false;
	private WheelView wheel = null;
	private RelativeLayout myLayout = null;
	private Context context = null;
	private ArrayList<Pack> myPacks = null;
	private TextView packQuestion = null;

	/**
	 * Class constructor. It draws the PackSelection screen elements.
	 * It sets the screens components listeners.
	 * @param layout Layout handler.
	 */
	public PackSelection(RelativeLayout layout, ArrayList<Pack> packs) {
		
		myLayout = layout;
		// myPacks and myLayout are set before initWheel, which reads both; packs must not be null,
		// since initWheel calls size on it.
		myPacks = packs;
		//Get elements from Layout
		cancelBtn = (Button) layout.findViewById(R.id.packBtnCancel);
		cancelBtn.setText(Utils.texts.translate("Cancel"));
		confirmBtn = (Button) layout.findViewById(R.id.packBtnConfirm);
		confirmBtn.setText(Utils.texts.translate("Confirm"));
		title = (TextView) layout.findViewById(R.id.packTitle);
		title.setText(Utils.currentMovie.name);
		packQuestion = (TextView) layout.findViewById(R.id.packQuestion);
		packQuestion.setText(Utils.texts.translate("Do you wish to use the offer?"));
		vf = (ViewFlipper) layout.findViewById(R.id.moviesFlipper);
		wheel = (WheelView) layout.findViewById(R.id.packWheel);
		context = layout.getContext();
		initWheel();

		// Button Event Listeners
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back to Movie informat.
				if(Utils.currentMovie.adult){
					AnimationFactory.flipTransition(vf, AnimationFactory.FlipDirection.RIGHT_LEFT, 11);
				}else{
					AnimationFactory.flipTransition(vf, AnimationFactory.FlipDirection.RIGHT_LEFT, 1);
				}
			}
		});
		
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//Get selected pack and go to purchase
				String item = wheelMenu[wheel.getCurrentItem()];
				
				//Parse "item
				String delims = "\\*";
				// For a pack label, the part after '*' is its index; the no-offer label has no
				// '*', so prodName[1] is read only in the pack branch.
				String[] prodName = item.split(delims);
				
				// The flip to the purchase child happens before Purchase fills it, in both
				// branches.
				AnimationFactory.flipTransition(vf, AnimationFactory.FlipDirection.LEFT_RIGHT, 2);
				
				// The last entry is recognised by comparing it with the same translated text
				// initWheel stored, so both calls must use the same key.
				if(item.equals(Utils.texts.translate("Dont use any offer"))){
					new Purchase(myLayout, null);
				}
				else{
					Integer index = Integer.parseInt(prodName[1]);
					Pack pack = myPacks.get(index);
					new Purchase(myLayout, pack);
			}
		}
		});
	}
	
	
	  /**
	   * Called when the wheel selection changes. Currently does nothing.
	   * 
	   */
	    private void updateStatus() {
	    }
	 
	    /**
	     * Initializes wheel
	     */
	    private void initWheel() {
	    	
	    	int numPacks = myPacks.size();
	    	// One extra slot holds the no-offer entry after the loop; with no packs the wheel
	    	// shows only that entry.
	    	wheelMenu = new String[numPacks + 1];
	    	int i = 0;
	    	for(i = 0 ; i < numPacks ; i++){
	    		Pack pack = myPacks.get(i);
	    		String s = pack.time + " - " + pack.name;
	    		// The "time - name" text goes through Utils.formatString with 28, then gets a run
	    		// of spaces and "*i" appended; pack 0 with time "2h" and name "Night" ends in
	    		// "*0".
	    		s = Utils.formatString(s, 28);
	    		s = s + "                                                *" + i;
	    		wheelMenu[i] = s;
	    	}
	    	// After the loop, i equals numPacks, the last index of wheelMenu.
	    	wheelMenu[i] = Utils.texts.translate("Dont use any offer");
	    	wheel.setViewAdapter(new ArrayWheelAdapter<String>(myLayout.getContext(), wheelMenu));
	    	// The first entry is preselected on every visit.
	    	wheel.setCurrentItem(0);
	    	// Every visit shares this wheel, so the listeners are added on the first one only
	    	if (wheel.getTag() == null)
	    	{
	    		wheel.setTag(this);
	    		wheel.addChangingListener(changedListener);
	    		wheel.addScrollingListener(scrolledListener);
	    	}
	    }
	 
	    /**
	     * Wheel scrolled listener
	     */
	    OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
	    	// Sets the flag that changedListener reads; onScrollEnds clears it and calls
	    	// updateStatus.
	    	public void onScrollStarts(WheelView wheel) {
	            wheelScrolled = true;
	        }
	    	
			@Override
			public void onScrollingStarted(WheelView wheel) {
				 
			}
	 
			public void onScrollEnds(WheelView wheel) {
	            wheelScrolled = false;
	            updateStatus();
			}
	 
			@Override
			public void onScrollingFinished(WheelView wheel) {
				
			}
	    };
	    
	    /**
	     * Wheel changed listener
	     */
	    final OnWheelChangedListener changedListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Only changes made outside a scroll reach updateStatus, whose body is empty.
				if (!wheelScrolled) {
	                updateStatus();
	            }
			}
	    };
}
