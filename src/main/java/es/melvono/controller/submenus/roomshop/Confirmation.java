package es.melvono.controller.submenus.roomshop;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorrobex.oss.android.animation.AnimationFactory;
import com.lorrobex.oss.android.animation.AnimationFactory.FlipDirection;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.configuration.Config;
import es.melvono.controller.utils.Utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows the order total and offers ordering now or picking a later date; both paths keep the same
 * total.
 */
public class Confirmation
{
	/** Atributos de la clase */
	private ViewFlipper myFlipper 	= null;
	private RelativeLayout myLayout = null;
	private Float myTotalPrice		= (float) 0;
	
	
	/*************************************************************************************
	 ********************************* MÉTODOS PRINCIPALES *******************************
	 *************************************************************************************/
	
	public Confirmation(RelativeLayout layout, ViewFlipper flipper, Float totalPrice)
	{
		/** Guardo la información que se ha pasado como argumento */
		myFlipper = flipper;
		myLayout  = layout;
		myTotalPrice = totalPrice;
		
		/** Pongo el Título */
		TextView confirmationTitle = (TextView)layout.findViewById(R.id.confirmationTitle);
		confirmationTitle.setText(Utils.texts.translate("Confirmation"));
		
		/** Pongo el Texto de la ventana */
		TextView confirmationText = (TextView)layout.findViewById(R.id.confirmationText);
		confirmationText.setText(Config.confirmOrderText);
		confirmationText.setMovementMethod(new ScrollingMovementMethod());
		
		/** Pongo el importe total de la compra */
		TextView total = (TextView)layout.findViewById(R.id.confirmationPrice);
		// The pattern drops trailing zeros and keeps at most two decimals: 12.5 shows as "12.5"
		// and 12.0 as "12".
		DecimalFormat df = new DecimalFormat("0.##");
		
		/** Actualizo el Label */
		total.setText(Config.hotel.currencyLeft?
				(Config.hotel.currency + " " +df.format(totalPrice)) : (df.format(totalPrice) + " " + Config.hotel.currency));
		
		/** Inicializo los botones */
		Button backBtn = (Button)layout.findViewById(R.id.confirmationBackBtn);
		backBtn.setText(Utils.texts.translate("Back"));
		Button confirmationLaterBtn = (Button)layout.findViewById(R.id.confirmationLaterBtn);
		confirmationLaterBtn.setText(Utils.texts.translate("Order for later"));
		Button confirmationNowBtn = (Button)layout.findViewById(R.id.confirmationNowBtn);
		confirmationNowBtn.setText(Utils.texts.translate("Order for now"));
		
		
		
		/** Creo los Listeners a los botones */
		backBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				/** Muestro la ventana previa, la lista de articulos a pedir */
				AnimationFactory.flipTransition(myFlipper, FlipDirection.RIGHT_LEFT, 4);	// SHOW ROOM_SHOP && SATISFACTORY
			}
		});
		
		confirmationLaterBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{		
				/** Muestro la ventana de seleccionar fecha */
				AnimationFactory.flipTransition(myFlipper, FlipDirection.LEFT_RIGHT, 6);	// SHOW DATE;
				/** Creo el objeto Select Date */
				new SelectDate(myLayout, myFlipper, myTotalPrice);
			}
		});
		
		
		confirmationNowBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{	
				/** Muestro la ventana de execute order */
				AnimationFactory.flipTransition(myFlipper, FlipDirection.LEFT_RIGHT, 8);	// SHOW EXECUTE ORDER;
				/** Creo el objeto para ejecutar la orden */
				Date date = new Date();
				// HH gives a 24-hour clock; both strings use the device's default time zone.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
				String stringDate = dateFormat.format(date);
				SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
				String stringTime = timeFormat.format(date);
			
				/** Creo el objeto ExecuteOrder siempre con el flag executedLater a false */
				new ExecuteOrder(myLayout, myFlipper, false, myTotalPrice, stringDate, stringTime);
			}	
		});
	}
}
