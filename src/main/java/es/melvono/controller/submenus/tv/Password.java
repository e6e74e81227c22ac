/*
 * Confirms a TV channel purchase with the guest's password and then sends the buy request. The
 * constructor receives the chosen price id and pack id, with -1 marking whichever was not chosen.
 * A matching password triggers buyTV, which builds a JSON request from Config and this channel. It
 * hands that to TVquery together with this object and the handler name "buyTVhandler".
 * buyTVhandler then fills the success screen, whose OK button returns to video, replays a click on
 * the current channel and clears its price flag.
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
import es.melvono.controller.utils.Utils;
import es.melvono.controller.utils.Windows;
import es.melvono.model.TVquery;

import org.json.JSONObject;

public class Password {

	private Button cancelBtn = null;
	private Button confirmBtn = null;
	private EditText password = null;
	private TextView text = null;
	private ViewFlipper vf = null;
	private RelativeLayout myLayout = null;
	private Channel channel = null;
	/**
	 * -1 when no pack was chosen; buyTV turns that into a false packorder.
	 */
	private int packId = 0;
	/**
	 * -1 when buying through a pack; sent unchanged as priceid.
	 */
	private int priceId = 0;
	private TextView title = null;

	public Password(RelativeLayout argLayout, Channel argChannel,
			int argSelectedPrice, int argSelectedPack) {

		myLayout = argLayout;
		channel = argChannel;
		priceId = argSelectedPrice;
		packId = argSelectedPack;

		title = (TextView) myLayout.findViewById(R.id.tvPassTitle);
		title.setText(channel.name);

		// find id's and set values
		cancelBtn = (Button) argLayout.findViewById(R.id.tvPassBtnCancel);
		confirmBtn = (Button) argLayout.findViewById(R.id.tvPassBtnConfirm);
		cancelBtn.setText(Utils.texts.translate("Cancel"));
		confirmBtn.setText(Utils.texts.translate("Confirm"));
		password = (EditText) argLayout.findViewById(R.id.tvPassEditText);
		text = (TextView) argLayout.findViewById(R.id.tvPassText);
		text.setText(Utils.texts.translate("Write your password please"));
		password.setHint(Utils.texts.translate("Password"));
		password.setText("");
		vf = (ViewFlipper) argLayout.findViewById(R.id.tvFlipper);

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// go back
				AnimationFactory.flipTransition(vf, AnimationFactory.FlipDirection.RIGHT_LEFT,
						Utils.TVmenus.get("purchase"));
			}
		});

		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// check if password is right
				if (password.getText().toString().equals(Config.guest.pass)) {
					buyTV();
				} else {
					Windows.showInfo(myLayout.getContext(), "Wrong pass");
				}

			}
		});
	}

	private void buyTV() {

		// build query
		JSONObject jsonObj = new JSONObject();
		JSONObject args = new JSONObject();

		try {

			jsonObj.put("room", Config.room.id);
			jsonObj.put("guest", Config.guest.id);
			jsonObj.put("method", "buyTV");
			jsonObj.put("app", Config.sysname);
			jsonObj.put("lang", Config.guest.currentLanguage);
			jsonObj.put("device", "android");
			jsonObj.put("version", "1.0");
			jsonObj.put("token", Config.token);

			args.put("objectid", channel.id);
			args.put("type", "lantvchannel");
			args.put("priceid", priceId);

			// A pack purchase sends its id, for example packorder 12. A price purchase sends false
			// rather than -1.
			if (packId == -1) {
				args.put("packorder", false);
			} else {
				args.put("packorder", packId);
			}

			jsonObj.put("arguments", args);

			// The request is only sent if every put above succeeded. Otherwise the catch prints
			// the trace and the screen stays on the password step.
			new TVquery(myLayout.getContext(), this, "buyTVhandler")
					.execute(new JSONObject[] { jsonObj });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void buyTVhandler() {
		// Flips to flipper child 7 by its number instead of through Utils.TVmenus, then fills that
		// screen's views.
		AnimationFactory.flipTransition(vf, AnimationFactory.FlipDirection.LEFT_RIGHT, 7);

		TextView successTitle = (TextView) myLayout
				.findViewById(R.id.tvSuccessTitle);
		TextView successText = (TextView) myLayout
				.findViewById(R.id.tvSuccessText);

		successTitle
				.setText(Utils.texts.translate("Successful transaction") + "!");
		successText
				.setText(Utils.texts
						.translate("Congratulations!. The tv channel has been succesfully bought. Thank you."));

		Button successBtn = (Button) myLayout.findViewById(R.id.tvSuccessOkBtn);
		successBtn.setText(Utils.texts.translate("OK"));
		// OK flips to the video screen and replays the channel-list click for
		// Utils.currentChannel, using its stored position and id. After that it sets hasPrice to
		// false on that channel.
		successBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Go back to video
				AnimationFactory.flipTransition(vf, AnimationFactory.FlipDirection.LEFT_RIGHT,
						Utils.TVmenus.get("video"));

				// trigger click on last channel list view wheel position
				Utils.tvPlayer.channelsListView.performItemClick(
						Utils.tvPlayer.channelsListView,
						Utils.currentChannel.position,
						Utils.currentChannel.id);

				// update variable in currentChannel
				Utils.currentChannel.hasPrice = false;
			}
		});

	}
}
