package es.melvono.controller.submenus.roomshop;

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

/**
 * Last step before the password; executedLater chooses which screen Back returns to.
 */
public class ExecuteOrder
{
	/** Atributos de la clase */
	private RelativeLayout 	myLayout = null;
	private ViewFlipper 	myFlipper = null;
	private boolean 		executedLater = false;
	private String 			orderDate = "";
	private String 			orderTime = "";
	private Float 			orderTotal	= (float) 0;
	
	public ExecuteOrder(RelativeLayout layout, ViewFlipper flipper, boolean later, Float total, String date, String time)
	{
		/** Guardo los datos de la clase */
		myLayout = layout;
		myFlipper = flipper;
		executedLater = later;
		orderDate = date;
		orderTime = time;
		orderTotal = total;
		
		/** Boton Atrás */
		Button backBtn = (Button)layout.findViewById(R.id.executeBackBtn);
		backBtn	.setText(Utils.texts.translate("Back"));
		
		/** Boton Aceptar */
		Button orderBtn = (Button)layout.findViewById(R.id.executeOrderBtn);
		orderBtn.setText(Utils.texts.translate("Order"));
		
		/** Label Título */
		TextView executeTitle = (TextView)layout.findViewById(R.id.executeTitle);
		executeTitle.setText(Utils.texts.translate("Execute order"));
		
		/** Label Fecha */
		TextView executeDate = (TextView)layout.findViewById(R.id.executeDate);
		
		/** Label Hora */
		TextView executeTime = (TextView)layout.findViewById(R.id.executeTime);
		
		/** Label Total */
		TextView executeTotal = (TextView)layout.findViewById(R.id.executeTotal);
		
		/** Label Ejecutar */
		TextView executeText = (TextView)layout.findViewById(R.id.executeText);
		executeText.setText(Utils.texts.translate("Do you want to execute the order?"));
		
		
		/** Label Fecha */
		executeDate.setText(Utils.texts.translate("Date")+ ": " +date);
		
		/** Label Hora */
		executeTime.setText(Utils.texts.translate("Time")+ ": " +time);
		
		/** Label Total */
		String totalText = (Config.hotel.currencyLeft? Config.hotel.currency + " " +total.toString():
												total.toString() + " " + Config.hotel.currency);
		executeTotal.setText(Utils.texts.translate("Total") + ": " + totalText);

			
		/** Crear Listeners de los Botones */
		backBtn.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{
				/** El número de vistas atrás varia dependiendo de si ha establecido una fecha o una orden inmediata */
				int numberView = (executedLater? 7 : 5);
				/** Muestro la pantalla previa */
				AnimationFactory.flipTransition(myFlipper, FlipDirection.RIGHT_LEFT, numberView);	 // SHOW CONFIRMATION or SELECT DATE
			}
		});
		
		orderBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{	
				/** Muestro la pantalla de insertar password */
				AnimationFactory.flipTransition(myFlipper, FlipDirection.LEFT_RIGHT, 11);	// SHOW FORM PASSWORD;
				// This Password takes a different set of arguments from the movie one; it carries
				// the date, time and total on to the password step.
				new Password(myLayout, myFlipper, orderTotal, orderDate, orderTime);	
			}
		});		
	}
}
