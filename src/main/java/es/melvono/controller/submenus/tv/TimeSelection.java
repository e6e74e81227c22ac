/*
 * Builds a price-and-time picker inside the given layout and routes the user to a purchase or back
 * to the channel. The constructor looks up the title, two buttons, the flipper and the wheel,
 * fills the wheel with one entry per channel price, then wires both buttons. Cancel flips to the
 * view stored under "payChannel". Confirm reads the chosen wheel entry, recovers the price index
 * from the text after its '*', builds a Purchase for that price and flips to "purchase". Scroll
 * and change listeners share the wheelScrolled flag to decide when updateStatus runs.
 */
package es.melvono.controller.submenus.tv;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorrobex.oss.android.animation.AnimationFactory;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.configuration.Config;
import es.melvono.controller.utils.Channel;
import es.melvono.controller.utils.Pack;
import es.melvono.controller.utils.Price;
import es.melvono.controller.utils.Utils;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class TimeSelection {

	private Button cancelBtn = null;
	private Button confirmBtn = null;
	private ViewFlipper vf = null;
	private String[] wheelMenu = null;
	/**
	 * True between onScrollStarts and onScrollEnds, so change events fired during a scroll skip
	 * updateStatus and the scroll end calls it once instead.
	 */
	private Boolean wheelScrolled = false;
	private WheelView wheel = null;
	private RelativeLayout myLayout = null;
	private Context context = null;
	private Channel channel = null;
	private Pack pack = null;
	private TextView title = null;
	
	/**
	 * The layout must contain every id looked up here, and Utils.texts must already be loaded,
	 * because each lookup's result is used at once by setText.
	 */
	public TimeSelection(RelativeLayout layout, Channel argChannel, Pack argPack){
		channel = argChannel;
		myLayout = layout;
		pack = argPack;
		title = (TextView)layout.findViewById(R.id.tvTimeTitle);
		title.setText(channel.name);
		cancelBtn = (Button)layout.findViewById(R.id.timeBtnCancel);
		cancelBtn.setText(Utils.texts.translate("Cancel"));
		confirmBtn = (Button)layout.findViewById(R.id.timeBtnConfirm);
		confirmBtn.setText(Utils.texts.translate("Confirm"));
		vf = (ViewFlipper)layout.findViewById(R.id.tvFlipper);
		wheel = (WheelView)layout.findViewById(R.id.timeWheel);
		context = layout.getContext();
		initWheel();
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// Flips back to the flipper child index stored in Utils.TVmenus under
				// "payChannel".
				AnimationFactory.flipTransition(vf, AnimationFactory.FlipDirection.RIGHT_LEFT, Utils.TVmenus.get("payChannel"));
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each entry ends with "*" and its price index, so for index 1 the split yields
				// "1" as element 1 and channel.prices.get(1) is chosen. This needs the timeout and
				// currency text to contain no '*', since element 1 is whatever follows the first
				// asterisk.
				String selected = wheelMenu[wheel.getCurrentItem()];
				String value = selected.split("\\*")[1];
				int index = Integer.parseInt(value);
				@SuppressWarnings("unused")
				Purchase purchase = new Purchase(myLayout, channel, pack, channel.prices.get(index));
				AnimationFactory.flipTransition(vf, AnimationFactory.FlipDirection.LEFT_RIGHT, Utils.TVmenus.get("purchase") );
			}
		});
		
	}

	private void updateStatus() {		
	}
	
	private void initWheel(){
		// prices must be non-null; an empty list gives a wheel with no entries.
		int numPrices = channel.prices.size();
		wheelMenu = new String[numPrices];
		for (int i=0; i < numPrices; i++){
			Price price = channel.prices.get(i);	
			// currencyLeft decides the order: value 5 with currency C shows "C 5" when true and "5
			// C" when false.
			String s = Config.hotel.currencyLeft ? Config.hotel.currency+" "+price.value : price.value+" "+Config.hotel.currency;
			// The run of spaces separates the visible text from the "*i" index tag that the
			// confirm handler parses back.
			wheelMenu[i] = price.timeout + "  " + s+"                                                                                              *"+i;
		}
		
		// Set Price selection wheel adapter
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(myLayout.getContext(), wheelMenu));
	    wheel.setVisibleItems(3);
	    // Starts the selection on the third entry, index 2.
	    wheel.setCurrentItem(2);
		wheel.addChangingListener(changedListener);
		wheel.addScrollingListener(scrolledListener);
	}

	// Wheel scrolled listener
	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
	    public void onScrollingStarted(WheelView wheel) {
	    }
	    public void onScrollingFinished(WheelView wheel) {         
	    }
	    public void onScrollStarts(WheelView wheel) {
	        wheelScrolled = true;
	    }
	    public void onScrollEnds(WheelView wheel) {
	        wheelScrolled = false;
	        updateStatus();
	    }
	};
	 
	// Wheel changed listener
	final OnWheelChangedListener changedListener = new OnWheelChangedListener() {
	    public void onChanged(WheelView wheel, int oldValue, int newValue) {
	        // Changes made by the user's scroll are ignored here; only changes outside a scroll
	        // call updateStatus directly.
	        if (!wheelScrolled) {
	            updateStatus();
	        }
	    }
	};
	 
}
