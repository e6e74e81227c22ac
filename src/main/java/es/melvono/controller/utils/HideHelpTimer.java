package es.melvono.controller.utils;

import android.view.View;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

public class HideHelpTimer {
	
	/* OBJECTS ===================================================================================================*/
	private LinearLayout helpLayout;
	
	/**
	 * Replaces Utils.helpTimer with a new Timer, then hides helpLayout after the given seconds,
	 * e.g. 5 gives 5000 ms.
	 */
	public HideHelpTimer(int seconds, LinearLayout helpLayout){
		this.helpLayout = helpLayout;
		Utils.helpTimer = new Timer();
		Utils.helpTimer.schedule(new helpTask(), seconds * 1000);
	}
	
	/* CLASSES ===================================================================================================*/
	
	class helpTask extends TimerTask{

		@Override
		public void run() {
			// TimerTask runs on a timer thread, so the visibility change is posted through the
			// view, which keeps it until the view is attached to a window again.
			helpLayout.post(new Runnable(){
			@Override
			public void run() {
				helpLayout.setVisibility(View.INVISIBLE);
			}
			});			
		}
		
	}

}
