/*
 * Drives the login screen under Robolectric through the HotelApp harness. One case checks that a
 * login with no password is stopped on the screen itself and sends nothing. The other checks that
 * a login which failed while the server was down succeeds on a second tap once a server answers.
 */
package es.melvono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.activities.LoginActivity;
import es.melvono.controller.activities.MainActivity;
import es.melvono.controller.configuration.Config;

import hotelserver.HotelServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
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
	public void anEmptyRoomOrPasswordShowsAMessageAndSendsNothing() {
		app.launch(LoginActivity.class);
		app.type(R.id.editText1, "101");
		app.click(R.id.loginBtn);
		assertEquals("Please type the user and password", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, app.view(R.id.progressBar1).getVisibility());
		// Gives a request a second to reach the server, had the click sent one, before the request
		// count is read as zero.
		HotelApp.idleFor(1000);
		assertEquals(0, app.server.requests.size());
		assertNull(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aSecondTapAfterTheServerDidNotAnswerLogsIn() throws Exception {
		app.toLogin();
		app.server.stop();
		app.type(R.id.editText1, "101");
		app.type(R.id.editText2, "1234");
		app.click(R.id.loginBtn);
		HotelApp.waitFor("no server", () -> "Server is not responding".equals(HotelApp.dialogTitle()));

		// A fresh server is started and the shared configuration is pointed at it, so the retry
		// goes there; the finally block stops it even when the assertion fails.
		HotelServer server = HotelServer.start();
		Config.hotel.serverURL = server.address();
		try {
			app.click(R.id.loginBtn);
			assertTrue(app.follow() instanceof MainActivity);
		} finally {
			server.stop();
		}
	}
}
