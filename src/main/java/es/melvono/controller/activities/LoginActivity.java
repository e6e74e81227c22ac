/*
 * Builds the login screen, styling it from Config.sysname, then sends the typed credentials as a
 * JSON login request on a background task. It writes shared static state in Config: the device
 * screen size when created, and the guest user and pass before each request. A click on the button
 * leads to loginRequest, which checks the fields, shows the progress bar and hands the JSON and
 * that bar to a new LoginQuery.
 */
package es.melvono.controller.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.configuration.Config;
import es.melvono.controller.utils.Windows;
import es.melvono.model.LoginQuery;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	
	private EditText inputUser;
	private EditText inputPass;
	private InputMethodManager manager;

	private LinearLayout loginLayout = null;

	private Button loginBtn = null;
	private ProgressBar mProgress;

	/**
	 * Holds only the task from the latest request; each click replaces it.
	 */
	private AsyncTask<JSONObject, Void, JSONObject> loginTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		loginBtn = (Button) findViewById(R.id.loginBtn);
		loginLayout = (LinearLayout) findViewById(R.id.loginLayout);

		// Cargamos la imagen cliente que tendremos como fondo
		String background = "login_" + Config.sysname;
		// The drawable is looked up by name at runtime, e.g. sysname "beiptv" gives
		// "login_beiptv"; if no such drawable exists, getIdentifier returns 0 and the layout gets
		// no background.
		loginLayout.setBackgroundResource(getResources().getIdentifier(
				background, "drawable", getApplicationContext().getPackageName()));

		// Cargamos el logo del cliente
		ImageView logo = (ImageView) findViewById(R.id.loginLogoHotel);
		logo.setBackground(Config.logoImage);

		// Pedimos los parametros de la resolucion del dispositivo
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// The size is in pixels and is stored in static Config fields, where code outside this
		// class can read it.
		Config.deviceWidth = size.x;
		Config.deviceHeight = size.y;

		inputUser = (EditText) findViewById(R.id.editText1);
		inputPass = (EditText) findViewById(R.id.editText2);

		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Keeps the soft keyboard closed when the screen opens, even though a text field may take
		// focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Guardamos el usuario y la contraseña del guest
				Config.guest.user = inputUser.getText().toString();
				Config.guest.pass = inputPass.getText().toString();
				loginRequest();
			}
		});

		// "beiptv" logs in with a free-text user name; every other system expects a numeric room
		// number.
		if (Config.sysname.equals("beiptv")) {
			inputUser.setHint("Your user");
			inputUser.setInputType(InputType.TYPE_CLASS_TEXT);
		} else {
			inputUser.setHint("Your room");
			inputUser.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		inputPass.setHint("Your pass");
		// The password takes digits only, whatever the system name.
		inputPass.setInputType(InputType.TYPE_CLASS_NUMBER);
		inputPass.setTransformationMethod(PasswordTransformationMethod
				.getInstance());

		mProgress = (ProgressBar) findViewById(R.id.progressBar1);
		mProgress.setVisibility(View.INVISIBLE);

		inputPass.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Focus moves to the layout before the field handles the touch; returning false
				// lets the field still process the touch as usual.
				loginLayout.requestFocusFromTouch();
				return false;
			}
		});
	}

	/** Realizamos el login para acceder a la aplicacion */
	private void loginRequest() {
		// Ocultamos el teclado
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden before validation, so it closes on both the alert path and the
		// request path.
		imm.hideSoftInputFromWindow(inputPass.getWindowToken(), 0);

		// Guardamos el usuario y la contraseña del guest
		Config.guest.user = inputUser.getText().toString();
		Config.guest.pass = inputPass.getText().toString();

		// Only exactly empty strings are rejected; a value of spaces passes on to the request.
		if ("".equals(Config.guest.user) || "".equals(Config.guest.pass)) {
			Windows.alert("Please type the user and password",
					getApplicationContext(), 3000);
		} else {

			try {
				mProgress.setVisibility(View.VISIBLE);

				JSONObject jsonObj = new JSONObject();
				JSONObject args = new JSONObject();
				args.put("user", Config.guest.user);
				args.put("pass", Config.guest.pass);
				jsonObj.put("arguments", args);
				jsonObj.put("method", "Login");
				jsonObj.put("app", Config.sysname);
				jsonObj.put("device", "android");
				jsonObj.put("version", "1.0");


				// The body sent is
				// {"arguments":{"user":..,"pass":..},"method":"Login","app":sysname,"device":"android","version":"1.0"}.
				// An AsyncTask runs only once, so each click builds its own.
				loginTask = new LoginQuery(this, mProgress);
				// The JSON is handled off the UI thread by LoginQuery, which also gets the visible
				// progress bar.
				loginTask.execute(jsonObj);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
