/*
 * Shows the welcome text: creating one marks "welcome" as the current menu and makes the text view
 * scrollable, and setText fills it from Config.welcome.
 */
package es.melvono.controller.menus;

import android.text.method.ScrollingMovementMethod;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.configuration.Config;
import es.melvono.controller.utils.Utils;

public class Welcome {
	
	private TextView welcome = null;
	private RelativeLayout layout = null;
	
	public Welcome (RelativeLayout menu) {
		this.layout = menu;
		Utils.currentMenu = "welcome";
		
		this.welcome = (TextView) layout.findViewById(R.id.FirstWelcomeText);
		// Lets text longer than the view scroll inside it.
		welcome.setMovementMethod(new ScrollingMovementMethod());
	}
	
	public void setText() {
		welcome.setText(Config.welcome);
	}
}
