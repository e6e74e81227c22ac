package es.melvono.controller.submenus.movies;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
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
import es.melvono.model.MoviesQuery;

import org.json.JSONObject;

/**
 * @class Password
 * 
 * @brief Esta clase gestiona la interfaz de la ventana donde se muestra el Pass del usuario, que se pide introducir cada vez
 * que queremos realizar la compra de una pelicula. Se muestra la informacion asociada a la plicula seleccionada y un campo de texto donde
 * el usuario ha de introducir el password.
 * 
 * Dependiendo de si se ha introducido el password correcto o no:
 * 	Caso 1: (Es incorrecto) Se muestra un mensaje de error y se permanece en la misma ventana.
 * 	Caso 2: (Es correcto) Representa el caso donde enviamos al usuario la confirmacion de la peli seleccionada.
 * 
 * 	En Ambos caso tenemos un boton Cancelar (que efectua la misma accion que el boton back de la ventana) y un boton 
 * 	Confirmar, que valida de nuevo si el campo de texto es correcto. 
 * 	
 * 	Cuando se ejecuta la accion de confirmar, se envia la informacion al servidor a traves del MoviesQuery y se recoge la información
 * 	devuelta para mostrar al usuario un mensaje de cambio satisfactorio o error.
 */
public class Password
{
	/** Botones de confirmacion y cancelacion */
	private Button	cancelBtn 		= 	null;
	private Button 	confirmBtn 		= 	null;	
	
	/** Componentes graficos de la vista */
	private EditText password		=  	null;
	private TextView text			= 	null;
	private TextView title			=	null;
	private ViewFlipper vf 			= 	null;
	
	/** Atributos de la clase */
	private RelativeLayout myLayout 	= 	null;
	private Pack currentPack		    = 	null;
	
	
	/**
	 * The movie argument only sets the title; the purchase request sends the id from
	 * Utils.currentMovie, so both must refer to the same movie.
	 */
	public Password(RelativeLayout layout, Movie currentMovie, Pack pack)
	{
		myLayout		=	layout;
		currentPack		=	pack;

		/** Inicializamos los botones */
		cancelBtn = (Button)layout.findViewById(R.id.passBtnCancel);
		confirmBtn = (Button)layout.findViewById(R.id.passBtnConfirm);
		cancelBtn.setText(Utils.texts.translate("Cancel"));
		confirmBtn.setText(Utils.texts.translate("Confirm"));
		
		/** Inicializamos los textos a mostrar */
		title = (TextView)layout.findViewById(R.id.passTitle);
		title.setText(currentMovie.name);
		password  =  (EditText)layout.findViewById(R.id.passEditText);
		text =  (TextView)layout.findViewById(R.id.passText);
		text.setText(Utils.texts.translate("Write your password please"));
		password.setHint(Utils.texts.translate("Password"));
		password.setText("");
		
		/**  ViewFlipper que controla la aplicacion */
		vf = (ViewFlipper)layout.findViewById(R.id.moviesFlipper);
		
		/** Listener al boton Cancelar */
		cancelBtn.setOnClickListener(new OnClickListener()
		{
			// Non-adult movies go back to child 2, the purchase screen, not to the movie list.
			@Override
			public void onClick(View v) 
			{
				/** Igual que en el boton back */
				if(Utils.currentMovie.adult)
					AnimationFactory.flipTransition(vf, FlipDirection.RIGHT_LEFT, 11);
				else
					AnimationFactory.flipTransition(vf, FlipDirection.RIGHT_LEFT, 2);
			}
		});
		
		/** Listener al boton Confirmar */
		confirmBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{ 
				/** Comprobamos que el password introducido sea correcto */
				if(password.getText().toString().equals(Config.guest.pass))
					buyMovie();
				else
					Windows.showInfo(myLayout.getContext(), "Wrong pass");
			}
		});
	}
	
	private void buyMovie()
	{
		/** Creo el objeto JSON y completo todos los campos */
		JSONObject argumentsJson 	= 	new JSONObject();
		JSONObject jsonObj 			= 	new JSONObject();
		
		try
		{
			/** Completo los campos necesarios */
			int orderPack = 0;
			// With no pack selected, packorder is sent as 0, so the server receives a single
			// request shape either way.
			if(currentPack != null)
				orderPack = currentPack.id;
			
			jsonObj.put("room", 	Config.room.id);
			jsonObj.put("guest", 	Config.guest.id);
			jsonObj.put("method", 	"buyMovie");
			jsonObj.put("app", 		Config.sysname);
			jsonObj.put("lang", 	Config.guest.currentLanguage);
			jsonObj.put("device", 	"android");
			jsonObj.put("version", 	"1.0");
			jsonObj.put("token", 	Config.token);
			
			/** Completo el objeto arguments */
			argumentsJson.put("movieid", Utils.currentMovie.id);
			argumentsJson.put("packorder", orderPack);
			
			/** Lo inserto en el objeto principal que voy a enviar al servidor */
			jsonObj.put("arguments", argumentsJson);
		
			/** Creo el progress bar para mostrar que se esta ejecutando una operacion */
			ProgressBar pb = null;
			pb = (ProgressBar)myLayout.findViewById(R.id.moviesProgressBar);
			
			/** Creo el objeto MoviesQuery que realiza la consulta al servidor */
			MoviesQuery mq = new MoviesQuery(myLayout.getContext(), null, "buyMovie", this, pb);
			mq.execute(jsonObj);
		}
		catch(Exception jsonException)
		{
			jsonException.printStackTrace();
		}
	}
	
	/**
	 * Flips to the success view at child 6 and sets its labels and its OK button.
	 */
	public void buyMovieHandler() 
	{
		AnimationFactory.flipTransition(vf, FlipDirection.LEFT_RIGHT, 6);
		
		/** Actualizo los labels */
		TextView successTitle = (TextView)myLayout.findViewById(R.id.moviesSuccessTitle);
		TextView successText = (TextView)myLayout.findViewById(R.id.moviesSuccessText);
		
		successTitle.setText(Utils.texts.translate("Successful transaction") +"!");	// SHOW MESSAGE
		successText.setText(Utils.texts.translate("Congratulations!. The movie has been succesfully bought. Thank you."));			// SHOW MESSAGE
		Button successBtn = (Button)myLayout.findViewById(R.id.moviesSuccessOkBtn);
	
		successBtn.setText(Utils.texts.translate("OK"));
		successBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				/** Muestro la vista anterior */
				if(Utils.currentMovie.adult)
					AnimationFactory.flipTransition(vf, FlipDirection.LEFT_RIGHT, 11);
				else
					AnimationFactory.flipTransition(vf, FlipDirection.LEFT_RIGHT, 1);
				
				// Reloads the info data after a purchase so the following view reflects it.
				Utils.info.fillData();
			}
		});	
	}
}
