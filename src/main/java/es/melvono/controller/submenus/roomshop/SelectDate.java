/*
 * Runs the order-date step of the shop flow. It labels the page's title and buttons with
 * translated text. Back flips the shared flipper right-to-left. Next flips it left-to-right,
 * formats the calendar's selected date and passes that date, with the unchanged order total, to a
 * new SelectTime built on the same layout.
 */
package es.melvono.controller.submenus.roomshop;

import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorrobex.oss.android.animation.AnimationFactory;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.utils.Utils;

import java.text.SimpleDateFormat;

/**
 * Allows user to select the order date  
 *
 */
public class SelectDate {

	private CalendarView calendar = null;
	private RelativeLayout myLayout = null;
	private ViewFlipper myFlipper = null;
	private Float total;
	
	public SelectDate(RelativeLayout l, ViewFlipper f, Float total) {
        myLayout = l;
		myFlipper = f;
		this.total = total;
		calendar = (CalendarView) l.findViewById(R.id.calendarView);
		
		TextView tvTitle= (TextView) l.findViewById(R.id.dateTitle);
		tvTitle.setText(Utils.texts.translate("Order date"));
		
		Button btnBack =  (Button) l.findViewById(R.id.dateBackBtn);
		btnBack.setText(Utils.texts.translate("Back"));
		Button btnNext =  (Button) l.findViewById(R.id.dateNextBtn);
		btnNext.setText(Utils.texts.translate("Next"));
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationFactory.flipTransition(myFlipper, AnimationFactory.FlipDirection.RIGHT_LEFT, 5);
			}
		});
		
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationFactory.flipTransition(myFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, 7);
			
				// The pattern gives a zero-padded year/month/day string, read in the device's
				// default time zone from the calendar's selected millisecond value.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
				String date = simpleDateFormat.format(calendar.getDate());
								
				// The new SelectTime is not kept. Its listeners replace the time page's listeners
				// on each Next press rather than adding to them.
				new SelectTime(myLayout, myFlipper, SelectDate.this.total, date);
			}
		});	
	}
	
}
