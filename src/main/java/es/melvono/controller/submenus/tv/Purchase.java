/*
 * Shows a summary of what is being bought and leads to password confirmation. It is built either
 * with a price and a null pack, or with a pack and a null price, as PackSelection does. The line
 * under the channel name shows the price or the offer name to match. Buy flips to the password
 * screen and creates a Password with both ids, using -1 for the absent one. Cancel flips back to
 * the pay-channel screen.
 */
package es.melvono.controller.submenus.tv;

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

public class Purchase {

	private Button cancelBtn = null;
	private Button buyBtn = null;
	private ViewFlipper vf = null;
	private TextView data = null;
	private TextView name = null;
	private TextView textPrice = null;
	private Pack pack = null;
	private RelativeLayout layout = null;
	private Price price = null;
	private Channel channel = null;

	public Purchase(RelativeLayout argLayout, Channel argChannel, Pack argPack,
			Price argPrice) {

		channel = argChannel;
		price = argPrice;
		pack = argPack;
		layout = argLayout;

		cancelBtn = (Button) argLayout.findViewById(R.id.tvPurchaseBtnCancel);
		cancelBtn.setText(Utils.texts.translate("Cancel"));
		buyBtn = (Button) argLayout.findViewById(R.id.tvPurchaseBtnBuy);
		buyBtn.setText(Utils.texts.translate("Buy"));
		data = (TextView) argLayout.findViewById(R.id.tvPurchaseData);
		name = (TextView) argLayout.findViewById(R.id.tvPurchaseName);
		textPrice = (TextView) argLayout.findViewById(R.id.tvPurchasePrice);
		data.setText(Utils.texts.translate("You are buying") + ":");
		name.setText(channel.name);

		// When pack is null, price must be non-null, since price.value is read below.
		if (pack == null) {
			// comprando por precio
			String priceString = (Config.hotel.currencyLeft) ? Config.hotel.currency
					+ price.value
					: price.value + Config.hotel.currency;
			String priceText = Utils.texts.translate("The price is #priceValue#");
			// replace fills the placeholder wherever the translated sentence puts it; a
			// translation without it shows no amount.
			priceText = priceText.replace("#priceValue#", priceString);
			priceText += "\n" + Utils.texts.translate("Taxes not included");
			textPrice.setText(priceText);

		} else {
			// comprando pack
			String packText = Utils.texts.translate("You are using the offer #offerName#");
			// The placeholder becomes a colon and a line break, followed by the pack name.
			packText = packText.replace("#offerName#", ":\n" + pack.name);
			textPrice.setText(packText);
		}

		vf = (ViewFlipper) argLayout.findViewById(R.id.tvFlipper);

		// btn listeners
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// go back
				AnimationFactory.flipTransition(vf, AnimationFactory.FlipDirection.RIGHT_LEFT,
						Utils.TVmenus.get("payChannel"));
			}
		});

		buyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// ir a verificacion de password
				AnimationFactory.flipTransition(vf, AnimationFactory.FlipDirection.LEFT_RIGHT,
						Utils.TVmenus.get("password"));
				// Coming from PackSelection this passes price id -1 and the pack's id, which
				// Password sends as a packorder request.
				new Password(layout, channel, (price != null) ? price.id : -1,
						(pack != null) ? pack.id : -1);

			}
		});
	}
}
