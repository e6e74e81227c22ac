/*
 * Gates the pay-channel flow behind the guest's parental code. An empty or wrong entry shows an
 * info message and keeps the screen; a match moves on. The pack list passed in decides the next
 * step: a non-null list leads to pack selection with that list, and null leads straight to time
 * selection with no pack. Cancel flips back to the pay-channel screen.
 */
package es.melvono.controller.submenus.tv;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorrobex.oss.android.animation.AnimationFactory;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.configuration.Config;
import es.melvono.controller.utils.Channel;
import es.melvono.controller.utils.Pack;
import es.melvono.controller.utils.Utils;
import es.melvono.controller.utils.Windows;

import java.util.ArrayList;

public class ParentalControl {

	private Button cancelBtn = null;
	private Button confirmBtn = null;
	private EditText code = null;
	private TextView text = null;
	private ViewFlipper tf = null;
	private RelativeLayout myLayout = null;
	private ArrayList<Pack> listPacks = null;
	private Channel channel = null;
	private TextView title = null;

	public ParentalControl(RelativeLayout argLayout, Channel argChannel,
			ArrayList<Pack> list) {

		myLayout = argLayout;
		listPacks = list;
		channel = argChannel;

		title = (TextView) myLayout.findViewById(R.id.tvParentalTitle);
		title.setText(channel.name);

		cancelBtn = (Button) argLayout.findViewById(R.id.tvParentalBtnCancel);
		confirmBtn = (Button) argLayout.findViewById(R.id.tvParentalBtnConfirm);
		cancelBtn.setText(Utils.texts.translate("Cancel"));
		confirmBtn.setText(Utils.texts.translate("Confirm"));
		code = (EditText) argLayout.findViewById(R.id.tvParentalCode);
		text = (TextView) argLayout.findViewById(R.id.tvParentalText);
		text.setText(Utils.texts
				.translate("To enter this section you must enter the parental code"));
		code.setHint(Utils.texts.translate("Parental code"));
		// The same EditText is reused on every visit, so it is emptied here and a code typed
		// earlier does not remain.
		code.setText("");
		tf = (ViewFlipper) argLayout.findViewById(R.id.tvFlipper);

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// go back
				AnimationFactory.flipTransition(tf, AnimationFactory.FlipDirection.RIGHT_LEFT,
						Utils.TVmenus.get("payChannel"));
			}
		});

		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// check if code is ok: the typed digits, leading zeros aside, must be the code
				if (code.getText().toString().equals("")) {
					Windows.showInfo(myLayout.getContext(),
							Utils.texts.translate("Wrong parental code"));
				} else if (code.getText().toString().matches("0*" + Config.guest.parentalCode)) {
					// if there is a list of packs
					if (listPacks != null) {
						AnimationFactory.flipTransition(tf,
								AnimationFactory.FlipDirection.LEFT_RIGHT,
								Utils.TVmenus.get("packSelection"));
						new PackSelection(myLayout, channel, listPacks);
					} else {
						// if there is no list of packs
						AnimationFactory.flipTransition(tf,
								AnimationFactory.FlipDirection.LEFT_RIGHT,
								Utils.TVmenus.get("timeSelection"));
						new TimeSelection(myLayout, channel, null);
					}
				} else {
					Windows.showInfo(myLayout.getContext(),
							Utils.texts.translate("Wrong parental code"));
				}
			}
		});
	}
}
