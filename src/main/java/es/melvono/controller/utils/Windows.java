package es.melvono.controller.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

import java.util.concurrent.Callable;

/**
 * Static Windows managing class (Only static methods)
 * 
 */
public class Windows {
	
	/* OBJECTS ===================================================================================================*/
	static ProgressDialog dialog = null;
	
	/**
	 *  Shows DialogBox with a YES/NO choice
	 * @param context		Activity context
	 * @param message		Text where the text to be shown 
	 * @param noHandler		Handler of the NO action
	 * @param yesHandler	Handler of the YES action
	 */
	public static void showYesNoDialog(Context context, String message, Callable<Void> noHandler, Callable<Void> yesHandler){
		// Both handlers are passed straight to DialogBox in this order.
		DialogBox db = new DialogBox(noHandler, yesHandler, message, context);
		db.showDialogBox();
	}
	
	/**
	 * Shows an alert dialog
	 * @param context 			Context of the process
	 * @param message 			Message to dispaly into the dialog
	 */
	public static void showDialog(Context context, String message) {		
		// The context must be an Activity, because the Exit button casts it in order to finish it.
		final Context ctx = context;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		alertDialogBuilder.setTitle(message);
		// The dialog cannot be cancelled, so Exit, which closes the activity, is the only way out.
		alertDialogBuilder
		.setCancelable(false)
		.setPositiveButton("Exit",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int id) {
				((Activity) ctx).finish();					
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	/**
	 * Show an alert info window
	 * @param context 			Context of the process
	 * @param message 			Message to display into the window
	 */
	public static void showInfo(Context context, String message) {		
		// Title-only dialog with no buttons; it closes only by being cancelled.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		alertDialogBuilder.setTitle(message);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	/**
	 * Shows an alert message into the screen
	 * @param message 		Message to alert
	 * @param context 		Context of the process
	 * @param time 			Toast duration to display the message
	 */
	public static void alert(String message, Context context, int time){
		Toast toast = Toast.makeText(context,message, time);
		// Horizontally centred, 280 px down from the default toast position and shifted 4 px left.
		toast.setGravity(Gravity.CENTER_HORIZONTAL, -4, 280);
		toast.show();
	}
}
