package es.melvono;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import es.melvono.controller.configuration.Config;
import es.melvono.controller.configuration.Guest;
import es.melvono.controller.configuration.Hotel;
import es.melvono.controller.configuration.Room;
import es.melvono.controller.utils.Product;
import es.melvono.controller.utils.Utils;

import hotelserver.HotelServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test harness: the hotel server stand-in, the app's session state set back to its start, and the
 * app driven as Android would drive it, each started activity handed on.
 */
public class HotelApp {
	public final HotelServer server;
	public Activity activity;

	/**
	 * These statics outlive a test, so each one the app sets is put back here. serverURL is set
	 * after Config.hotel is replaced, otherwise it would be lost.
	 */
	public HotelApp() throws Exception {
		Config.sysname = "";
		Config.token = "";
		Config.authType = "";
		Config.hotel = new Hotel();
		Config.guest = new Guest();
		Config.room = new Room();
		Config.logoImage = null;
		Config.backgroundImage = null;
		Utils.texts = null;
		Utils.currentMenu = "welcome";
		Utils.currentChannel = null;
		Utils.currentMovie = null;
		Utils.fullscreen = false;
		Utils.tvPlayer = null;
		Utils.moviesPlayer = null;
		Utils.shopId = 0;
		Utils.clearedOrder = false;
		Utils.purchasedProducts = new ArrayList<Product>();
		Utils.virtualPurchasedProducts = new ArrayList<Product>();
		Utils.mapAdapters.clear();
		server = HotelServer.start();
		Config.hotel.serverURL = server.address();
		// The box the tests run listens on the loopback.
		Config.tvAddress = "127.0.0.1";
	}

	/** Runs what the main looper has, until the condition holds (background tasks run meanwhile). */
	public static void waitFor(String what, BooleanSupplier condition) {
		// Gives up after 20 s and fails with what was awaited.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				// The pause lets background threads progress between looper runs.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("Timed out waiting for " + what);
	}

	/** Moves the main looper's clock on, running what was posted for that time. */
	public static void idleFor(long millis) {
		// idleFor(0) runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public Activity launch(Class<? extends Activity> activityClass) {
		activity = Robolectric.buildActivity(activityClass).setup().get();
		return activity;
	}

	/** Waits for the next activity the app starts and brings it up with its intent. */
	@SuppressWarnings("unchecked")
	public Activity follow() throws Exception {
		// Peeks first so the wait does not consume the intent.
		waitFor("an activity to start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Class<? extends Activity> next = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		activity = Robolectric.buildActivity(next, intent).setup().get();
		return activity;
	}

	/** From the splash to the login screen. */
	public Activity toLogin() throws Exception {
		launch(es.melvono.controller.activities.SplashActivity.class);
		return follow();
	}

	/** From the splash through the login screen to the main screen. */
	public Activity logIn(String user, String pass) throws Exception {
		toLogin();
		type(es.melvono.ES_Mobile.R.id.editText1, user);
		type(es.melvono.ES_Mobile.R.id.editText2, pass);
		click(es.melvono.ES_Mobile.R.id.loginBtn);
		return follow();
	}

	public <T extends View> T view(int id) {
		T view = activity.findViewById(id);
		// A missing view fails with its id instead of a later NullPointerException.
		assertNotNull("view " + id, view);
		return view;
	}

	public String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	public void type(int id, String text) {
		((TextView) view(id)).setText(text);
	}

	/** The child a ViewFlipper shows. */
	public int shown(int flipperId) {
		return ((ViewFlipper) view(flipperId)).getDisplayedChild();
	}

	/** The requests the stand-in has received with this method, in their order. */
	public List<JSONObject> requests(String method) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		// Locked because the server thread appends while the test reads.
		synchronized (server.requests) {
			for (JSONObject request : server.requests)
				if (request.optString("method").equals(method))
					found.add(request);
		}
		return found;
	}

	/** The title of the latest alert dialog, or null when none was shown. */
	public static String dialogTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog without a title gives "null".
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
	}

	public void click(int id) {
		view(id).performClick();
		// Runs what the click posted before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void close() {
		// Only the server is stopped. Activities are left as they are.
		server.stop();
	}
}
