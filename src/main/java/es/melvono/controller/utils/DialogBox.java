/*
 * Shows a Yes/No AlertDialog and routes the pressed button to one of two Callable handlers. The
 * constructor stores the handlers, message and context and builds one click listener shared by
 * both buttons. showDialogBox builds and shows a fresh dialog each time it is called. The listener
 * switches on the button id: positive runs the yes handler, negative the no handler, and any other
 * id does nothing.
 */
package es.melvono.controller.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.concurrent.Callable;

public class DialogBox {
	
	/* HANDLERS ===================================================================================================*/
	private Callable<Void> yesHandler = null;
	private Callable<Void> noHandler = null;
	
	/* OBJECTS ===================================================================================================*/
	private DialogInterface.OnClickListener dialogClickListener = null;
	
	/* VARIABLES ===================================================================================================*/
	private String message = null;
	private Context context = null;
	
	/**
	 * Note the order: the no handler comes before the yes handler.
	 */
	public DialogBox(Callable<Void> argNoHandler, Callable<Void> argYesHandler, String argMessage, Context argContext){
		yesHandler = argYesHandler;
		noHandler = argNoHandler;
		message = argMessage;
		context = argContext;
		// One listener serves both buttons; the 'which' argument tells them apart.
		dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		            yesAction();
		            break;

		        case DialogInterface.BUTTON_NEGATIVE:
		            noAction();
		            break;
		        }
		    }

		};

	}
	
	public void showDialogBox(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message).setPositiveButton("Yes", dialogClickListener)
		    .setNegativeButton("No", dialogClickListener).show();
	}
	
	private void yesAction(){
		// Any exception from the handler, including the NullPointerException from a null handler,
		// is caught and printed rather than passed to the dialog.
		try {
			yesHandler.call();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void noAction(){
		// Same catch-and-print handling as yesAction, here for the no handler.
		try {
			noHandler.call();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
