package es.melvono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.InputType;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.activities.LoginActivity;
import es.melvono.controller.activities.MainActivity;
import es.melvono.controller.activities.SplashActivity;
import es.melvono.controller.configuration.Config;

import hotelserver.HotelServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private HotelApp app;

	@Before
	public void setUp() throws Exception {
		app = new HotelApp();
	}

	@After
	public void tearDown() {
		app.close();
	}

	@Test
	public void splashLoadsTheHotelAndBothImagesThenOpensTheLogin() throws Exception {
		// toLogin returns the activity it reached, and the assertions after it read the static
		// Config fields that the splash filled in on the way.
		assertTrue(app.toLogin() instanceof LoginActivity);
		assertEquals("ingesuite", Config.sysname);
		assertEquals("Hotel Mirador", Config.hotel.name);
		assertEquals("es", Config.hotel.languages[1].iso);
		assertNotNull(Config.backgroundImage);
		assertNotNull(Config.logoImage);
		assertEquals("Your room", ((TextView) app.view(R.id.editText1)).getHint().toString());
		// Every dialog shown so far must be closed by now, so no loading dialog is still up over
		// the login screen.
		for (Dialog loading : ShadowDialog.getShownDialogs())
			assertFalse(loading.isShowing());
	}

	@Test
	public void splashShowsTheServersRefusalOrThatNoServerAnswers() throws Exception {
		// With an empty apps array in the hotel section, the server refuses this app, and the
		// splash shows that refusal as its dialog title.
		app.server.section("hotel").put("apps", new JSONArray());
		app.launch(SplashActivity.class);
		// waitFor polls its condition until it holds; the string names what is being awaited.
		HotelApp.waitFor("the refusal", () -> "Unknown application inmopack".equals(HotelApp.dialogTitle()));

		// The second launch reaches no server at all, so a different title is expected.
		app.server.stop();
		app.launch(SplashActivity.class);
		HotelApp.waitFor("no server", () -> "Server is not responding".equals(HotelApp.dialogTitle()));
	}

	@Test
	public void loginOpensTheMainScreenWithTheGuestsMenusOrShowsTheServersMessage() throws Exception {
		app.toLogin();
		app.type(R.id.editText1, "101");
		app.type(R.id.editText2, "9999");
		app.click(R.id.loginBtn);
		// A wrong password leaves the app on the login activity, and only a toast reports the
		// server's message.
		assertTrue(app.follow() instanceof LoginActivity);
		assertEquals("Wrong room or password", ShadowToast.getTextOfLatestToast());

		app.type(R.id.editText1, "101");
		app.type(R.id.editText2, "1234");
		app.click(R.id.loginBtn);
		assertTrue(app.follow() instanceof MainActivity);
		assertEquals("Info", app.text(R.id.btn0Text));
		assertEquals("Room shop", app.text(R.id.btn2Text));
		assertEquals("Library", app.text(R.id.btn6Text));
		// This guest's menus fill fewer buttons than the screen has, so the eighth label stays
		// empty.
		assertEquals("", app.text(R.id.btn7Text));
		assertEquals("Welcome Anna Berg!", app.text(R.id.WelcomeTitle));
		assertEquals("Room 101", app.text(R.id.blueButton));
	}

	@Test
	public void hospitaliaShowsItsLogoAndBeiptvLogsInByUserIntoTheTv() throws Exception {
		// The sysname is changed before logIn so that the splash reads the new value.
		app.server.section("hotel").put("sysname", "hospitalia");
		app.logIn("101", "1234");
		ImageView logo = app.view(R.id.systemLogo);
		assertEquals(R.drawable.hospitalia_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
		assertEquals("Info", app.text(R.id.btn0Text));

		app.server.section("hotel").put("sysname", "beiptv");
		// Without these two resets the static guest and menu list from the first login would carry
		// into the second.
		Config.guest = new es.melvono.controller.configuration.Guest();
		es.melvono.controller.utils.Utils.IngesuiteMenus.clear();
		app.toLogin();
		TextView user = app.view(R.id.editText1);
		assertEquals("Your user", user.getHint().toString());
		assertEquals(InputType.TYPE_CLASS_TEXT, user.getInputType());
		app.type(R.id.editText1, "anna");
		app.type(R.id.editText2, "1234");
		app.click(R.id.loginBtn);
		assertTrue(app.follow() instanceof MainActivity);
		assertEquals("Menu", app.text(R.id.blueButton));
		assertEquals("TV", app.text(R.id.menuTitle));
		// Lets the TV screen's delayed work run before the channel list is looked up.
		HotelApp.idleFor(2000);
		ListView channels = app.view(R.id.tvChannelsList);
		HotelApp.waitFor("the channels", () -> channels.getAdapter() != null);
		assertEquals(6, channels.getAdapter().getCount());
		assertEquals("beiptv", app.requests("getTV").get(0).getString("app"));
		// Index 5 of the main flipper is the TV page; the guide button moves it to 8.
		assertEquals(5, app.shown(R.id.mainFlipper));
		app.click(R.id.epgButton);
		assertEquals(8, app.shown(R.id.mainFlipper));
	}

	@Test
	public void aSpanishGuestsMainScreenComesTranslatedOrInEnglishWithoutTranslations() throws Exception {
		app.logIn("102", "4321");
		assertEquals("Bienvenido Luis Ortega!", app.text(R.id.WelcomeTitle));
		assertEquals("Información", app.text(R.id.btn0Text));

		// The translation call now fails, so the second login falls back to the English texts.
		app.server.register("translateTexts", request -> HotelServer.failed("No translations"));
		Config.guest = new es.melvono.controller.configuration.Guest();
		es.melvono.controller.utils.Utils.IngesuiteMenus.clear();
		app.logIn("102", "4321");
		assertEquals("Welcome Luis Ortega!", app.text(R.id.WelcomeTitle));
	}
}
