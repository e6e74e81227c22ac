/*
 * Checks the services on the logged-in guest's main screen: hotel info, concierge, messages, the
 * blue button's menu with languages and exit, the hotel logo and the volume keys. setUp logs every
 * test in against the harness server, whose recorded requests show what the app sent. Helpers
 * press buttons of the latest alert dialog, pick menu items by title, and let the main looper or
 * background requests run before a check.
 */
package es.melvono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.activities.SplashActivity;
import es.melvono.controller.configuration.Config;
import es.melvono.controller.utils.Utils;

import hotelserver.HotelServer;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	private HotelApp app;

	@Before
	public void setUp() throws Exception {
		app = new HotelApp();
		// The volume is static in Utils and so outlives a test; it starts from 0 before the login.
		Utils.currentVolume = 0;
		app.logIn("101", "1234");
	}

	@After
	public void tearDown() {
		app.close();
	}

	private static void settle() {
		// A short idle after each click, press or choice, so its result is on screen before the
		// next check.
		HotelApp.idleFor(100);
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(int button) {
		dialog().getButton(button).performClick();
		settle();
	}

	/** Taps the item of the shown menu dialog (the blue button's menu or its submenu) with that title. */
	private static void choose(String title) {
		ListView list = dialog().getListView();
		for (int i = 0; i < list.getCount(); i++)
			if (title.equals(String.valueOf(list.getItemAtPosition(i)))) {
				// Clicks through the list's child at i, which is laid out only for items on
				// screen; an unknown title fails the test, naming the title.
				list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
				settle();
				return;
			}
		throw new AssertionError("No menu item " + title);
	}

	/** Gives a request the app might (wrongly) have sent time to arrive. */
	private static void quiet() throws InterruptedException {
		// Sleeps in real time, not looper time, because the request would come from a background
		// thread; the main looper then runs what that thread posted.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int drawn(View view) {
		// The resource id the drawable was created from, which tells the three envelope icons
		// apart.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void infoLoadsTheServersPageInTheGuestsLanguage() throws Exception {
		app.click(R.id.btn0);
		assertEquals("Info", app.text(R.id.menuTitle));
		assertEquals(1, app.shown(R.id.mainFlipper));
		String url = shadowOf((WebView) app.view(R.id.infoView)).getLastLoadedUrl();
		// The info page address is built from the server's address and the guest's language, en;
		// reading it back checks that the server serves the page.
		assertEquals("http://" + app.server.address() + "/jsonws/info/?lang=en", url);
		String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(page, page.contains("Breakfast is served"));
	}

	@Test
	public void conciergeListsTheServicesAndSendsOnlyWhatTheGuestConfirms() throws Exception {
		CompletableFuture<Void> reply = new CompletableFuture<Void>();
		app.server.register("getConcierge", request -> {
			// The handler holds the server's reply until the test completes reply, or until 30
			// seconds pass, so the screen can be checked while the list is still on its way.
			reply.completeOnTimeout(null, 30, TimeUnit.SECONDS).join();
			return HotelServer.ok().put("sections", app.server.section("services").getJSONArray("concierge"));
		});
		app.click(R.id.btn1);
		settle();
		assertEquals("Concierge", app.text(R.id.menuTitle));
		assertEquals(2, app.shown(R.id.mainFlipper));
		// the screen waits for the list without holding the main thread
		assertEquals(View.VISIBLE, app.view(R.id.mainProgressBar).getVisibility());
		reply.complete(null);
		ListView list = app.view(R.id.conciergeList);
		HotelApp.waitFor("the concierge list", () -> list.getAdapter() != null);
		settle();
		assertEquals(2, list.getCount());
		assertEquals("Taxi", ((TextView) list.getChildAt(0).findViewById(R.id.conciergeTitle)).getText().toString());

		// Row 1 asks a question first; No must send nothing, which the single requestConcierge
		// below confirms.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("Shall reception call your room tomorrow at 7:00?", shadowOf(dialog()).getMessage().toString());
		press(DialogInterface.BUTTON_NEGATIVE);

		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("Shall we call a taxi to the door for you?", shadowOf(dialog()).getMessage().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		HotelApp.waitFor("the confirmation", () -> "The concierge has received the message".equals(HotelApp.dialogTitle()));
		// Only the confirmed taxi, item id 1, is sent, and both concierge calls carry the token
		// from login.
		assertEquals(1, app.requests("requestConcierge").size());
		assertEquals(1, app.requests("requestConcierge").get(0).getJSONObject("arguments").getInt("itemid"));
		assertEquals(Config.token, app.requests("getConcierge").get(0).getString("token"));
		assertEquals(Config.token, app.requests("requestConcierge").get(0).getString("token"));

		// With the server stopped, a confirmed request ends in the no-reply dialog.
		app.server.stop();
		list.performItemClick(list.getChildAt(0), 0, 0);
		press(DialogInterface.BUTTON_POSITIVE);
		HotelApp.waitFor("no server", () -> "Server is not responding".equals(HotelApp.dialogTitle()));
	}

	@Test
	public void messagesShowAfterTheDelayAndATapOpensOneAndMarksItRead() throws Exception {
		app.click(R.id.blueButton);
		choose("Messages");
		assertEquals("Messages", app.text(R.id.menuTitle));
		assertEquals("Messages", app.text(R.id.messagesTitle));
		assertEquals(10, app.shown(R.id.mainFlipper));
		// Messages are fetched only after a delay. None has been asked for after 2300 ms of idling
		// plus a real-time pause, and the list arrives after 100 ms more.
		HotelApp.idleFor(2300);
		quiet();
		assertTrue(app.requests("getMessages").isEmpty());
		HotelApp.idleFor(100);
		ListView list = app.view(R.id.messagesList);
		HotelApp.waitFor("the messages", () -> list.getAdapter() != null);
		settle();
		assertEquals(3, list.getCount());
		View first = list.getChildAt(0);
		assertEquals("Welcome drink", ((TextView) first.findViewById(R.id.messageSubject)).getText().toString());
		assertEquals("2024-05-02 18:30", ((TextView) first.findViewById(R.id.messageDateTime)).getText().toString());
		// The envelope icon shows each message's state: unread, VIP and read.
		assertEquals(R.drawable.icon_messages, drawn(first.findViewById(R.id.messageEnvelope)));
		assertEquals(R.drawable.icon_messages_vip, drawn(list.getChildAt(1).findViewById(R.id.messageEnvelope)));
		assertEquals(R.drawable.icon_messages_read, drawn(list.getChildAt(2).findViewById(R.id.messageEnvelope)));

		TextView body = first.findViewById(R.id.messageBody);
		// Tapping opens the body and marks the message read at once, then tells the server with
		// message id 31; a second tap closes the body again.
		first.performClick();
		assertEquals("Your welcome drink waits at the bar until 22:00.", body.getText().toString());
		assertEquals(R.drawable.icon_messages_read, drawn(first.findViewById(R.id.messageEnvelope)));
		HotelApp.waitFor("the message marked read", () -> !app.requests("setMessageRead").isEmpty());
		assertEquals(31, app.requests("setMessageRead").get(0).getJSONObject("arguments").getInt("messageid"));
		first.performClick();
		assertEquals("", body.getText().toString());

		// The third message is already read, so opening it sends no second setMessageRead.
		list.getChildAt(2).performClick();
		assertEquals("The spa is open from 8:00 to 20:00.", ((TextView) list.getChildAt(2).findViewById(R.id.messageBody)).getText().toString());
		quiet();
		assertEquals(1, app.requests("setMessageRead").size());
	}

	@Test
	public void languagesShowTheGuestsCheckedAndAnotherReloadsTheTextsAndRestarts() throws Exception {
		app.click(R.id.blueButton);
		choose("Languages");
		ListView list = dialog().getListView();
		assertEquals(2, list.getCount());
		// The guest's current language comes checked. Choosing the other one sets the language,
		// reloads the texts in it and restarts through the splash screen.
		assertTrue(((MenuItem) list.getItemAtPosition(0)).isChecked());
		assertFalse(((MenuItem) list.getItemAtPosition(1)).isChecked());
		assertEquals("Spanish", String.valueOf(list.getItemAtPosition(1)));
		choose("Spanish");
		assertEquals("es", Config.guest.currentLanguage);
		assertEquals("Mensajes", Utils.texts.translate("Messages"));
		assertTrue(app.activity.isFinishing());
		assertTrue(app.follow() instanceof SplashActivity);
	}

	@Test
	public void exitAndTheBackKeyAskBeforeLeavingAndNoKeepsTheApp() throws Exception {
		app.click(R.id.blueButton);
		choose("Exit");
		assertEquals("Exit application", shadowOf(dialog()).getTitle().toString());
		assertEquals("Are you sure you want to leave the application?", shadowOf(dialog()).getMessage().toString());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog().isShowing());
		assertFalse(app.activity.isFinishing());

		AlertDialog asked = dialog();
		// The back key asks the same question in a new dialog, not in the one answered before.
		app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(dialog() != asked && dialog().isShowing());
		assertEquals("Are you sure you want to leave the application?", shadowOf(dialog()).getMessage().toString());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(app.activity.isFinishing());
	}

	@Test
	public void theHotelLogoBringsBackTheMenuAndWelcomeAndTheVolumeKeysStayWithin0To15() throws Exception {
		app.click(R.id.btn0);
		// as the full-screen menus (TV, Movies, Library) do
		app.view(R.id.mainGridView).setVisibility(View.GONE);
		// A touch down on the logo is enough to bring back the main menu with its grid, an empty
		// title and no menu image.
		app.view(R.id.mainHotelLogo).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		settle();
		assertEquals(0, app.shown(R.id.mainFlipper));
		assertEquals(View.VISIBLE, app.view(R.id.mainGridView).getVisibility());
		assertEquals("", app.text(R.id.menuTitle));
		assertEquals(null, ((ImageView) app.view(R.id.menuImage)).getDrawable());

		SeekBar volume = app.view(R.id.seekBar1);
		// 17 presses up stop at 15 and one down gives 14; 16 more presses down stop at 0, two more
		// than reaching 0 needs.
		for (int i = 0; i < 17; i++)
			app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(15, volume.getProgress());
		app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(14, volume.getProgress());
		for (int i = 0; i < 16; i++)
			app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(0, volume.getProgress());
	}
}
