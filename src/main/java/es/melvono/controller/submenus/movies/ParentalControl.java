package es.melvono.controller.submenus.movies;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorrobex.oss.android.animation.AnimationFactory;
import com.lorrobex.oss.android.animation.AnimationFactory.FlipDirection;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.configuration.Config;
import es.melvono.controller.utils.Movie;
import es.melvono.controller.utils.Pack;
import es.melvono.controller.utils.Utils;
import es.melvono.controller.utils.Windows;

import java.util.ArrayList;

/**
 * @class ParentalControl
 * 
 * @brief Clase que gestiona la ventana de Control parental.
 * 
 * Cuando se toca el boton Cancelar se vuelve al menu principal de Peliculas.
 * Cuando se toca el Boton Confirmar, se comprueba si se ha introducido bien el codigo para securizar el control parental. Si es correcto se accede a:
 * Caso 1 (La pelicula seleccionada no tiene asociado ningun paquete)
 * 		Se muestra la ventana de confirmacion de la peli y posterior compra
 * Caso 2 (La pelicula seleccionada tiene uno o varios paquetes asociados): 
 * 		Se muestra al usuario la ventana de seleccion de paquetes.
 */
public class ParentalControl 
{
	/** Botones de confirmacion y cancelacion */
	private Button	cancelBtn 		= 	null;
	private Button 	confirmBtn 		= 	null;
		
	/** Componentes graficos de la vista */
	private EditText	code			= 	null;
	private TextView	title			=	null;
	private TextView	text			=	null;
	private ViewFlipper vf 				= 	null;
	
	
	/** Atributos de la clase */
	private RelativeLayout myLayout 			= 	null;
	private ArrayList<Pack> listPacks 			= 	null;
	
	
	
	/**
	 * Every control is looked up in the shared layout, so each new instance rebinds the same
	 * buttons and replaces their click listeners; only the most recent screen's handlers stay
	 * active.
	 */
	public ParentalControl(RelativeLayout layout, Movie currentMovie, ArrayList<Pack> packs)
	{
		myLayout  	= 	layout;
		listPacks 	= 	packs;
		
		/** Inicializamos los botones */
		cancelBtn = (Button)layout.findViewById(R.id.parentalBtnCancel);
		confirmBtn = (Button)layout.findViewById(R.id.parentalBtnConfirm);
		cancelBtn.setText(Utils.texts.translate("Cancel"));
		confirmBtn.setText(Utils.texts.translate("Confirm"));
		
		/** Inicializamos los textos a mostrar */
		title = (TextView)layout.findViewById(R.id.parentalTitle);
		title.setText(currentMovie.name);
		code   =  (EditText)layout.findViewById(R.id.parentalCode);
		text   =  (TextView)layout.findViewById(R.id.parentalText);
		text.setText(Utils.texts.translate("To enter this section you must enter the parental code"));
		code.setHint(Utils.texts.translate("Parental code"));
		code.setText("");
		
		/** ViewFlipper que controla la aplicacion */
		vf = (ViewFlipper)layout.findViewById(R.id.moviesFlipper);
		
		/** Listener al boton Cancelar */
		cancelBtn.setOnClickListener(new OnClickListener()
		{
			// Adult movies return to child 11 and the rest to child 1, the same targets the back
			// button uses.
			@Override
			public void onClick(View v) 
			{
				/** Igual que en el boton back */
				if(Utils.currentMovie.adult)
					AnimationFactory.flipTransition(vf, FlipDirection.RIGHT_LEFT, 11);
				else
					AnimationFactory.flipTransition(vf, FlipDirection.RIGHT_LEFT, 1);
			}
		});
		
		/** Listener al boton Confirmar */
		confirmBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{ 
				/** Hay que comprobar que el codigo que ha introducido es correcto */
				if(code.getText().toString().equals(""))
					Windows.showInfo(myLayout.getContext(), Utils.texts.translate("Wrong parental code"));
				else
				{
					int enteredCode;
					try
					{
						// Input that is not digits, or that falls outside the int range, throws
						// here and is reported as a wrong code rather than crashing.
						enteredCode = Integer.parseInt(code.getText().toString());
					}
					catch(NumberFormatException e)
					{
						/** El codigo introducido no es un numero valido */
						Windows.showInfo(myLayout.getContext(), Utils.texts.translate("Wrong parental code"));
						return;
					}
					// The code is compared as an int, so leading zeros are dropped: "0042" and
					// "42" both match a parental code of 42.
					if(enteredCode == Config.guest.parentalCode)
					{
						/** Codigo de seguridad correcto, procedo a comprobar si la pelicula tiene un pack asociado */
						
						/** Tiene uno o varios packs asociados, lanzo la vista de seleccionar entre los paquetes disponibles */
						if (listPacks!=null)
						{
							// The flip to the pack view happens before PackSelection is built, so
							// the new screen's labels are filled in after the animation starts.
							AnimationFactory.flipTransition(vf, FlipDirection.LEFT_RIGHT, 12);
							
							/** Creo la vista de seleccionar entre los packs */
							new PackSelection(myLayout, listPacks);
						}
						else
						{	
							/** No tiene ningun pack asociado, lanzo el menu de compra por defecto con la informacion adicional del usuario */
							AnimationFactory.flipTransition(vf, FlipDirection.LEFT_RIGHT, 2);
							
							/** Creo la interfaz de compra */
							new Purchase(myLayout, null);
						}
					}
					else
					{
						/** El codigo de seguridad no es correcto, muestro error y permanezco en la misma pantalla */
						Windows.showInfo(myLayout.getContext(), Utils.texts.translate("Wrong parental code"));
					}
				}
			}
		});
	}
}
