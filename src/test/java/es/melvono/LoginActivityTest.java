package es.melvono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.activities.LoginActivity;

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
		HotelApp.idleFor(1000);
		assertEquals(0, app.server.requests.size());
		assertNull(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
	}
}
