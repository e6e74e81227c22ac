/*
 * Runs the order-time step. It fills the hour and minute wheels with two-digit labels and starts
 * them at the current local time. Back only flips the shared flipper back. Next joins the picked
 * values into an hours:minutes:00 string and passes it, with the total and date carried from the
 * date step, to a new ExecuteOrder on the same layout.
 */
package es.melvono.controller.submenus.roomshop;

import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorrobex.oss.android.animation.AnimationFactory;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.utils.TwoDigitFormatter;
import es.melvono.controller.utils.Utils;

import java.sql.Time;

/**
 * Allows user to select the order time  
 *
 */
public class SelectTime {

	private NumberPicker hours = null;
	private NumberPicker minutes = null;
	private TwoDigitFormatter formatter = null;
	private RelativeLayout myLayout = null;
	private ViewFlipper myFlipper = null;
	private Float myTotal = null;
	private String myDate = null;

	
	public SelectTime(RelativeLayout l, ViewFlipper f, Float total, String date) {
        myLayout = l;
		myFlipper = f;
		myTotal = total;
		myDate = date;
		
		formatter = new TwoDigitFormatter();
		
		Button btnBack =  (Button) l.findViewById(R.id.timeBackBtn);
		btnBack.setText(Utils.texts.translate("Back"));
		Button btnNext =  (Button) l.findViewById(R.id.timeNextBtn);
		btnNext.setText(Utils.texts.translate("Next"));
		
		TextView tvTitle =  (TextView) l.findViewById(R.id.timeTitle);
		tvTitle.setText(Utils.texts.translate("Order time"));
		
		hours = (NumberPicker) l.findViewById(R.id.hoursPicker);
		minutes = (NumberPicker) l.findViewById(R.id.minutesPicker);
		
        // Label i stands for value i, so this array must hold exactly one entry for each value
        // from 0 to 23. The same holds for the 60 minute labels below.
        String[] nums1 = new String[24];
		for(int i=0; i<nums1.length; i++) nums1[i] = formatter.format(i);
		
		hours.setMinValue(0);
		hours.setMaxValue(23);
		hours.setWrapSelectorWheel(true);
		hours.setDisplayedValues(nums1);
		// The hour is read in the default local time zone and always falls within 0 to 23. The
		// minutes below likewise fall within 0 to 59, so both starting values are in range.
		hours.setValue(new Time(System.currentTimeMillis()).getHours());
		
        String[] nums2 = new String[60];
		for(int i=0; i<nums2.length; i++) nums2[i] = formatter.format(i);
		
		minutes.setMinValue(0);
		minutes.setMaxValue(59);
		minutes.setWrapSelectorWheel(true);
		minutes.setDisplayedValues(nums2);
		minutes.setValue(new Time(System.currentTimeMillis()).getMinutes());
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationFactory.flipTransition(myFlipper, AnimationFactory.FlipDirection.RIGHT_LEFT, 6);
			}
		});
		
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationFactory.flipTransition(myFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, 8);
				
				// getValue returns the numeric value rather than the displayed label, so h stays
				// within 0 to 23 and m within 0 to 59.
				Integer h = hours.getValue();
				Integer m = minutes.getValue();
				// Hours and minutes use the same two-digit formatter as the wheel labels. Seconds
				// are always fixed at zero.
				String time = formatter.format(h) + ":" + formatter.format(m) + ":00";
			
				new ExecuteOrder(myLayout, myFlipper, true, myTotal, myDate, time);
			}
		});	
	}
	
}
