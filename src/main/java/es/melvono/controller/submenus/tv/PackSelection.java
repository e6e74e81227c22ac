/*
 * Drives the pack-choice screen of the pay-channel flow: it fills a wheel with one row per offered
 * pack plus a final row for declining, then on confirm maps the chosen row back to a pack.
 * Choosing a pack flips the shared ViewFlipper to the purchase screen and builds a Purchase for
 * it. Declining flips to time selection with a null pack, and cancel flips back to the pay-channel
 * screen. The strings in wheelMenu are the only link between what the wheel shows and the pack
 * list, so the row texts and the confirm parsing must stay in step.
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
import es.melvono.controller.utils.Channel;
import es.melvono.controller.utils.Pack;
import es.melvono.controller.utils.Utils;

import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class PackSelection {

	private Button cancelBtn = null;
	private Button confirmBtn = null;
	private TextView title = null;
	private ViewFlipper vf = null;
	/**
	 * Labels for the wheel, built by initWheel: slot i holds pack i of myPacks and the last slot
	 * holds the decline row.
	 */
	private String wheelMenu[] = null;
	private Boolean wheelScrolled = false;
	private WheelView wheel = null;
	private RelativeLayout myLayout = null;
	private ArrayList<Pack> myPacks = null;
	private TextView packQuestion = null;
	private Context context = null;
	private Channel channel = null;

	public PackSelection(RelativeLayout argLayout, Channel argChannel, ArrayList<Pack> plist) {

		myLayout = argLayout;
		myPacks = plist;
		channel = argChannel;

		// find id's and set texts
		cancelBtn = (Button) argLayout.findViewById(R.id.tvPackBtnCancel);
		cancelBtn.setText(Utils.texts.translate("Cancel"));
		confirmBtn = (Button) argLayout.findViewById(R.id.tvPackBtnConfirm);
		confirmBtn.setText(Utils.texts.translate("Confirm"));
		title = (TextView) argLayout.findViewById(R.id.tvPackTitle);
		title.setText(channel.name);
		packQuestion = (TextView) argLayout.findViewById(R.id.tvPackQuestion);
		packQuestion.setText(Utils.texts.translate("Do you wish to use the offer?"));
		vf = (ViewFlipper) argLayout.findViewById(R.id.tvFlipper);
		wheel = (WheelView) argLayout.findViewById(R.id.tvPackWheel);

		context = argLayout.getContext();

		// init wheel
		initWheel();

		// set listeners
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// go back
				AnimationFactory.flipTransition(vf, AnimationFactory.FlipDirection.RIGHT_LEFT, Utils.TVmenus.get("payChannel"));
			}
		});

		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// get selected pref
				String currentSelectedPref = wheelMenu[wheel.getCurrentItem()];

				// get pack index from name
				String[] arr = currentSelectedPref.split("\\*");
				Pack selectedPack = null;

				// The decline row is recognized only by its translated text, so this must use the
				// same key as initWheel. That row has no '*' marker, which is harmless because
				// arr[1] is read only inside this branch. With two packs, confirming the second
				// row gives a string ending in "*1", so arr[1] is "1" and myPacks.get(1) is
				// chosen.
				if (!currentSelectedPref.equals(Utils.texts.translate("Dont use any offer"))) {

					// obtenemos el pack finalmente seleccionado
					Integer selectedPackIndex = Integer.parseInt(arr[1]);
					selectedPack = myPacks.get(selectedPackIndex);
					// vamos a la compra con pack
					AnimationFactory.flipTransition(vf, AnimationFactory.FlipDirection.LEFT_RIGHT, Utils.TVmenus.get("purchase"));
					new Purchase(myLayout, channel, selectedPack, null);
				} else {
					// vamos a time selection
					AnimationFactory.flipTransition(vf, AnimationFactory.FlipDirection.LEFT_RIGHT, Utils.TVmenus.get("timeSelection"));
					// selectedPack is still null here, so time selection starts without a pack.
					new TimeSelection(myLayout, channel, selectedPack);
				}
			}
		});
	}

	private void updateStatus() {
	}

	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		public void onScrollStarts(WheelView wheel) {
			wheelScrolled = true;
		}

		public void onScrollEnds(WheelView wheel) {
			wheelScrolled = false;
			updateStatus();
		}

		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
		}
	};

	/**
	 * Refreshes status on a value change only while wheelScrolled is false.
	 */
	final OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (!wheelScrolled) {
				updateStatus();
			}
		}
	};

	private void initWheel() {

		int packNumber = myPacks.size();

		// create menu
		int i = 0;
		// One extra slot for the decline row: with three packs the array has four entries and the
		// loop leaves i at 3, the index filled after it.
		wheelMenu = new String[packNumber + 1];

		while (i < packNumber) {
			Pack p = myPacks.get(i);
			String txt = Utils.formatString(p.time + " - " + p.name, 28);
			// the pack index follows the padding after a '*' marker
			wheelMenu[i] = txt
					+ "                                                *" + i;
			i++;
		}
		wheelMenu[i] = Utils.texts.translate("Dont use any offer");

		wheel.setViewAdapter(new ArrayWheelAdapter<String>(myLayout.getContext(), wheelMenu));
		// Starts on the first row, which is the first pack, or the decline row when the list is
		// empty.
		wheel.setCurrentItem(0);

		// add listeners
		wheel.addChangingListener(changedListener);
		wheel.addScrollingListener(scrolledListener);
	}
}
