package es.melvono.controller.submenus.movies;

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
import es.melvono.controller.utils.Pack;
import es.melvono.controller.utils.Utils;

/**
 * @class Purchase
 * 
 * @brief Flujo de navegacion:
 * 		  Tocar Seleccionar -> Menu de compra (que gestiona esta clase) -> Password
 * 		  La clase gestiona la interfaz de la ventana donde se pide al usuario que confirme la compra de la pelicula que ha seleccionado, 
 * 		  mostrando ademas el precio de la misma. Se muestra al usuario un boton Comprar y tambien otro Cancelar (que efectua la
 * 		  misma accion que el boton back).
 * 		  
 *  	  Si el usuario toca Cancelar, se vuelve a mostrar la ventana de inicio del menu de compra.
 * 	  	  Si el usuario toca Comprar, se muestra la ventana de Password pidiendo el password para comprar.
 */
public class Purchase
{	
	/** Botones de compra y cancelacion */
	private Button 	cancelBtn 	=		null;
	private Button	buyBtn		=		null;
	
	/** Componentes graficos de la vista, viewFlipper */
	private ViewFlipper vf 		= 		null;
	private TextView	data 	= 		null;
	private TextView	name 	= 		null;
	private TextView	price	=		null;
	
	/** Variables para definir que opciones voy a presentar al usuario (packs, atributos compartidos, etc) */
	private Pack myPack 		= 		null;
	private RelativeLayout myLayout = 	null;
		
	/**
	 * A null pack means a single-movie purchase priced from Utils.currentMovie; a non-null pack
	 * shows the offer name instead of a price.
	 */
	public Purchase(RelativeLayout layout, Pack currentPack)
	{
		/** Guardo la informacionn del pack */
		myPack		=	currentPack;
		myLayout 	= 	layout;
		
		/** Inicializamos los botones */
		cancelBtn = (Button)layout.findViewById(R.id.purchaseBtnCancel);
		cancelBtn.setText(Utils.texts.translate("Cancel"));
		buyBtn = (Button)layout.findViewById(R.id.purchaseBtnBuy);
		buyBtn.setText(Utils.texts.translate("Buy"));
		
		/** Textos a mostrar */
		data = (TextView)layout.findViewById(R.id.purchaseData);
		name = (TextView)layout.findViewById(R.id.purchaseName);
		price = (TextView)layout.findViewById(R.id.purchasePrice);
		data.setText(Utils.texts.translate("You are buying")+":");				// SHOW MESSAGE
		name.setText(Utils.currentMovie.name);
		if(currentPack == null)
		{
			/** Primero creo el String con el precio */
			String priceText;
			/** Compruebo si se muestra la moneda a la izquierda o a la derecha del precio */
			if(Config.hotel.currencyLeft)
				priceText = Config.hotel.currency + Utils.currentMovie.price;
			else
				priceText = Utils.currentMovie.price + Config.hotel.currency;			
		
			// The translated template must keep the #priceValue# marker, or the price is not
			// shown.
			String preview = Utils.texts.translate("The price is #priceValue#");
			preview = preview.replace("#priceValue#", priceText);					// SHOW MESSAGE
			price.setText(preview + "\n" + Utils.texts.translate("Taxes not included"));
		}
		else
		{
			String preview 		= Utils.texts.translate("You are using the offer #offerName#");
			// The colon and line break are inserted before the pack name, so the translation
			// should not add its own.
			preview = preview.replace("#offerName#", ":\n" + currentPack.name);		// SHOW MESSAGE
			price.setText(preview);
			
		}
		
		/** ViewFlipper de la aplicacion */
		vf = (ViewFlipper)layout.findViewById(R.id.moviesFlipper);
	
		/** Listener al boton Cancelar */
		cancelBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{	
				if(Utils.currentMovie.adult)
					/** Igual que el boton back */
					AnimationFactory.flipTransition(vf, FlipDirection.RIGHT_LEFT, 11);			// SHOW MENU
				else
					/** Igual que el boton back */
					AnimationFactory.flipTransition(vf, FlipDirection.RIGHT_LEFT, 1);			// SHOW MENU
				
			}
		});
		
		/** Listener al boton Comprar */
		buyBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				/** Se muestra al usuario la pagina para ingresar el password */
				AnimationFactory.flipTransition(vf, FlipDirection.LEFT_RIGHT, 3);				// SHOW FORM PASS
				// The same pack given here is the one sent as packorder when the password is
				// accepted.
				new Password(myLayout, Utils.currentMovie, myPack);
			}
		});	
	}
}
