/*
 * Walks the Movies menu of a logged-in guest on a landscape tablet-sized screen. It reads and taps
 * the app's views through the HotelApp harness and a local HotelServer, whose data and recorded
 * requests the tests change and inspect. Helpers wait for list rows to be laid out, tap rows and
 * covers, and answer the latest alert dialog. Each test opens the menu through openMovies, then
 * checks which child each ViewFlipper shows as the guest moves between screens.
 */
package es.melvono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.utils.Utils;

import hotelserver.HotelServer;
import hotelserver.RoomTv;

import kankan.wheel.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MoviesTest {
	private HotelApp app;

	@Before
	public void setUp() throws Exception {
		app = new HotelApp();
		// Utils keeps these in static fields that outlive a test, so they are reset here;
		// otherwise an earlier test's last submenu or info would carry over.
		Utils.lastSubmenu = "";
		Utils.info = null;
	}

	@After
	public void tearDown() {
		app.close();
	}

	/** Anna (changed as given) logs in and taps Movies; returns once the latest covers show. */
	private void openMovies(String field, Object value) throws Exception {
		// The change goes into the server's first guest before the login, so the app sees the
		// changed guest from the start; a null field leaves the data as loaded. For example
		// openMovies("adult", false) logs in a guest who is not an adult.
		if (field != null)
			app.server.section("hotel").getJSONArray("guests").getJSONObject(0).put(field, value);
		app.logIn("101", "1234");
		app.click(R.id.btn5);
		// Idles two seconds of looper time, then waits until the latest covers are counted; the
		// default category holds three movies in the server's data.
		HotelApp.idleFor(2000);
		waitForText(R.id.moviesNumber, "3 movies");
	}

	private void waitForText(int id, String text) {
		HotelApp.waitFor(text, () -> text.equals(app.text(id)));
	}

	/** The view of row or cell n of a list or grid, as laid out on screen. */
	private View cell(int id, int n) {
		AdapterView<?> list = app.view(id);
		// A row exists as a child only once the list has laid it out, so this waits for it; n is
		// the child index, which matches the adapter position while the list is scrolled to its
		// top.
		HotelApp.waitFor("row " + n, () -> list.getChildAt(n) != null);
		return list.getChildAt(n);
	}

	private void tapRow(int id, int n) {
		AdapterView<?> list = app.view(id);
		// Passes n as both position and id. The always-true wait below ends at its first check, so
		// its only effect is whatever waitFor runs before checking.
		list.performItemClick(cell(id, n), n, n);
		HotelApp.waitFor("idle", () -> true);
	}

	private String rowText(int id, int n) {
		return ((TextView) cell(id, n).findViewById(R.id.moviesItem)).getText().toString();
	}

	/** The title under cover n of a grid. */
	private String title(int gridId, int n) {
		return ((TextView) cell(gridId, n).findViewById(R.id.movieName)).getText().toString();
	}

	/** Taps cover n of a grid. */
	private void tapCover(int gridId, int n) {
		((ViewGroup) cell(gridId, n)).getChildAt(0).performClick();
		HotelApp.waitFor("idle", () -> true);
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void answer(int which) {
		dialog().getButton(which).performClick();
		HotelApp.waitFor("idle", () -> true);
	}

	private ShadowVideoView video() {
		// Utils.moviesPlayer is static, so this reads whatever player the app last set up; the
		// tests call it only after a trailer or movie has started.
		return shadowOf(Utils.moviesPlayer.videoView);
	}

	@Test
	public void menuListsTheCategoriesAndTheLatestCovers() throws Exception {
		openMovies(null, null);
		assertEquals("Latest movies", app.text(R.id.moviesCategory));
		assertEquals(0, app.shown(R.id.moviesFlipper));
		assertEquals("Movies", app.text(R.id.menuTitle));
		assertEquals("Latest movies", rowText(R.id.moviesList, 0));
		assertEquals("Drama", rowText(R.id.moviesList, 2));
		assertEquals("Adult", rowText(R.id.moviesList, 3));
		assertEquals("Paper Kings", title(R.id.moviesGridView, 1));
		assertTrue(((ViewGroup) cell(R.id.moviesGridView, 1)).getChildAt(0).getBackground() instanceof BitmapDrawable);
		app.click(R.id.moviesBackButton);
		assertEquals(0, app.shown(R.id.mainFlipper));
		assertEquals(View.VISIBLE, app.view(R.id.mainGridView).getVisibility());
		assertEquals("", app.text(R.id.menuTitle));
	}

	@Test
	public void aCategoryShowsItsCoversAndOnlyAnAdultSeesTheAdultCategory() throws Exception {
		openMovies("adult", false);
		// With adult false only three categories are listed, against the four rows, Adult among
		// them, that the first test reads.
		assertEquals(3, ((AdapterView<?>) app.view(R.id.moviesList)).getCount());
		tapRow(R.id.moviesList, 1);
		waitForText(R.id.moviesNumber, "2 movies");
		assertEquals("Comedy", app.text(R.id.moviesCategory));
		assertEquals("Laughing Hours", title(R.id.moviesGridView, 1));
	}

	@Test
	public void searchShowsTheMatchingCoversOrNone() throws Exception {
		openMovies(null, null);
		app.click(R.id.searchButton);
		assertEquals(5, app.shown(R.id.moviesFlipper));
		EditText input = app.view(R.id.searchInputText);
		input.setText("hours");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitForText(R.id.searchNumber, "1 movies");
		assertEquals("Laughing Hours", title(R.id.searchGridView, 0));
		// The last recorded request carries the typed text, still in lower case, as its search
		// argument.
		assertEquals("hours", app.server.requests.get(app.server.requests.size() - 1).getJSONObject("arguments").getString("search"));

		input.setText("nothing like it");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// With no match the grid empties, the counter reads 0 movies and the flipper stays on the
		// search child, 5.
		HotelApp.waitFor("no match", () -> ((AdapterView<?>) app.view(R.id.searchGridView)).getCount() == 0);
		assertEquals("0 movies", app.text(R.id.searchNumber));
		assertEquals(5, app.shown(R.id.moviesFlipper));
	}

	@Test
	public void ticketsListTheGuestsBoughtMovies() throws Exception {
		openMovies(null, null);
		app.click(R.id.ticketsButton);
		waitForText(R.id.moviesCategory, "Purchased movies");
		waitForText(R.id.moviesNumber, "1 movies");
		assertEquals("Paper Kings", title(R.id.moviesGridView, 0));

		// A cover that can't be had keeps the list as it was; then no reply at all offers Exit.
		JSONObject kings = new JSONObject(app.server.section("movies").getJSONArray("movies").getJSONObject(1).toString());
		// This handler answers getActiveMovies with that copy and, while doing so, points the
		// app's configured server at an address where nothing answers, so the tickets click after
		// the next one gets no reply.
		app.server.register("getActiveMovies", request -> {
			es.melvono.controller.configuration.Config.hotel.serverURL = "127.0.0.1:1";
			return HotelServer.ok().put("movies", new JSONArray().put(kings.put("category", "Comedy")));
		});
		app.click(R.id.ticketsButton);
		// The hidden progress bar marks the end of loading, after which the count must still read
		// 1 movies.
		HotelApp.waitFor("the covers", () -> app.view(R.id.moviesProgressBar).getVisibility() == View.GONE);
		assertEquals("1 movies", app.text(R.id.moviesNumber));
		app.click(R.id.ticketsButton);
		HotelApp.waitFor("no reply", () -> "Server is not responding".equals(HotelApp.dialogTitle()));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(app.activity.isFinishing());
	}

	@Test
	public void aCoverShowsTheMovieAndBackReturnsWhereTheGuestWas() throws Exception {
		// With currencyLeft on, prices read with the euro sign first; the pattern 5(\.0)? accepts
		// a price of 5 printed either as an integer or as a double.
		app.server.section("hotel").getJSONObject("hotel").put("currencyLeft", true);
		openMovies(null, null);
		tapCover(R.id.moviesGridView, 0);
		assertEquals(1, app.shown(R.id.moviesFlipper));
		assertEquals("The Long Harbour", app.text(R.id.movieTitle));
		assertTrue(app.text(R.id.moviePrice).matches("€ 5(\\.0)?"));
		assertEquals("Taxes not included", app.text(R.id.movieTaxes));
		// The detail cover's bitmap is 180 pixels wide, the plain size that the adult test also
		// expects for ticket and search covers.
		assertEquals(180, ((BitmapDrawable) app.view(R.id.movieCover).getBackground()).getBitmap().getWidth());
		assertEquals("Original title\nEl puerto largo\n\nLength\n118 min\n\nLanguages\nSpanish\n\nDirector\nAna Ruiz\n\n"
				+ "Actors\nPablo Gil, Marta Sanz\n\nSinopsis\nA ferry captain's last winter.", app.text(R.id.movieData));
		assertEquals("Buy", app.text(R.id.movieBtnBuy));
		app.click(R.id.movieBtnBack);
		assertEquals(0, app.shown(R.id.moviesFlipper));

		app.click(R.id.searchButton);
		EditText input = app.view(R.id.searchInputText);
		input.setText("kings");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitForText(R.id.searchNumber, "1 movies");
		// The searched movie is one the guest has bought, so its button reads Watch movie, and
		// Back from it returns to the search child, 5, not to the grid.
		tapCover(R.id.searchGridView, 0);
		assertTrue(app.text(R.id.moviePrice).matches("€ 4(\\.0)?"));
		assertEquals("Watch movie", app.text(R.id.movieBtnBuy));
		app.click(R.id.movieBtnBack);
		assertEquals(5, app.shown(R.id.moviesFlipper));
	}

	@Test
	public void theTrailerPlaysAndCloseErrorOrCancelComeBackToTheMenu() throws Exception {
		openMovies(null, null);
		tapCover(R.id.moviesGridView, 0);
		app.click(R.id.movieBtnTrailer);
		// Playback replaces the main flipper's screen: child 9 shows the player, and each way out
		// below returns it to child 6 with the covers on moviesFlipper 0.
		assertEquals(9, app.shown(R.id.mainFlipper));
		assertEquals("http://trailershls.srv.media-vendor.example/trailer-id1.m3u8", video().getVideoURIString());
		// The host's VideoView hands itself to its controller once the stream opens; Robolectric's doesn't.
		Utils.moviesPlayer.mediaController.setMediaPlayer(Utils.moviesPlayer.videoView);
		// Calling the prepared listener directly is what starts the video here.
		video().getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
		ViewGroup controller = Utils.moviesPlayer.mediaController;
		// Close is found as the controller's last child. Answering No to its question keeps the
		// player on screen, and answering Yes leaves it.
		Button close = (Button) controller.getChildAt(controller.getChildCount() - 1);
		assertEquals("Close", close.getText().toString());
		close.performClick();
		assertEquals("Do you want to stop the movie?", shadowOf(dialog()).getMessage().toString());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(9, app.shown(R.id.mainFlipper));
		close.performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(6, app.shown(R.id.mainFlipper));
		assertEquals(0, app.shown(R.id.moviesFlipper));

		tapCover(R.id.moviesGridView, 0);
		app.click(R.id.movieBtnTrailer);
		// A player error, reported with what 1 and extra 0, also brings back child 6.
		video().getOnErrorListener().onError(null, 1, 0);
		assertEquals(6, app.shown(R.id.mainFlipper));

		tapCover(R.id.moviesGridView, 0);
		app.click(R.id.movieBtnTrailer);
		assertEquals(9, app.shown(R.id.mainFlipper));
		// Cancelling the latest dialog while the trailer shows is a third way back to the covers.
		ShadowDialog.getLatestDialog().cancel();
		HotelApp.waitFor("idle", () -> true);
		assertEquals(6, app.shown(R.id.mainFlipper));
		assertEquals(0, app.shown(R.id.moviesFlipper));
	}

	@Test
	public void buyingAsksParentalCodeOfferAndPasswordAndIsChargedOnlyWhenPaid() throws Exception {
		// A parental code on the guest puts the code screen, child 10, before the purchase; an
		// empty or wrong code gets the same dialog and keeps that screen.
		openMovies("parentalcode", 1111);
		tapCover(R.id.moviesGridView, 0);
		app.click(R.id.movieBtnBuy);
		HotelApp.waitFor("parental code", () -> app.shown(R.id.moviesFlipper) == 10);
		app.click(R.id.parentalBtnConfirm);
		assertEquals("Wrong parental code", HotelApp.dialogTitle());
		app.type(R.id.parentalCode, "1112");
		app.click(R.id.parentalBtnConfirm);
		assertEquals("Wrong parental code", HotelApp.dialogTitle());
		assertEquals(10, app.shown(R.id.moviesFlipper));
		app.type(R.id.parentalCode, "1111");
		app.click(R.id.parentalBtnConfirm);
		assertEquals(12, app.shown(R.id.moviesFlipper));

		((WheelView) app.view(R.id.packWheel)).setCurrentItem(1);
		// Pack wheel item 1 leads to the plain price. Item 0, chosen on the second pass, is the
		// Weekend offer, and with it the purchase request carries packorder 31.
		app.click(R.id.packBtnConfirm);
		assertEquals(2, app.shown(R.id.moviesFlipper));
		assertTrue(app.text(R.id.purchasePrice).matches("The price is 5(\\.0)?€\nTaxes not included"));
		// Cancel on the purchase returns to the movie's detail, child 1, so Buy asks for the
		// parental code again.
		app.click(R.id.purchaseBtnCancel);
		assertEquals(1, app.shown(R.id.moviesFlipper));
		app.click(R.id.movieBtnBuy);
		app.type(R.id.parentalCode, "1111");
		app.click(R.id.parentalBtnConfirm);
		((WheelView) app.view(R.id.packWheel)).setCurrentItem(0);
		app.click(R.id.packBtnConfirm);
		assertEquals("You are using the offer :\nWeekend", app.text(R.id.purchasePrice));
		assertEquals("The Long Harbour", app.text(R.id.purchaseName));

		app.click(R.id.purchaseBtnBuy);
		assertEquals(3, app.shown(R.id.moviesFlipper));
		// The password asked for is the login's; any other gets Wrong pass.
		app.type(R.id.passEditText, "4321");
		app.click(R.id.passBtnConfirm);
		assertEquals("Wrong pass", HotelApp.dialogTitle());
		app.type(R.id.passEditText, "1234");
		app.click(R.id.passBtnConfirm);
		// The server refuses payment until acceptPayments(true), so the first send reports the
		// movie as not charged and stays on child 3; the same confirm after that call succeeds
		// with child 6.
		HotelApp.waitFor("unpaid", () -> "Payment not accepted: the movie was not charged".equals(HotelApp.dialogTitle()));
		assertEquals(3, app.shown(R.id.moviesFlipper));
		JSONObject purchase = app.server.requests.get(app.server.requests.size() - 1);
		assertEquals("{\"movieid\":1,\"packorder\":31}", purchase.getJSONObject("arguments").toString());

		app.server.acceptPayments(true);
		app.click(R.id.passBtnConfirm);
		HotelApp.waitFor("success", () -> app.shown(R.id.moviesFlipper) == 6);
		assertEquals("Successful transaction!", app.text(R.id.moviesSuccessTitle));
		app.click(R.id.moviesSuccessOkBtn);
		assertEquals(1, app.shown(R.id.moviesFlipper));
		assertEquals("Watch movie", app.text(R.id.movieBtnBuy));
	}

	@Test
	public void aBoughtMoviePlaysInTheChosenLanguage() throws Exception {
		openMovies(null, null);
		app.click(R.id.ticketsButton);
		waitForText(R.id.moviesNumber, "1 movies");
		tapCover(R.id.moviesGridView, 0);
		app.click(R.id.movieBtnBuy);
		// A bought movie's button leads to the language screen, child 4, and cancelling it returns
		// to the covers.
		assertEquals(4, app.shown(R.id.moviesFlipper));
		app.click(R.id.languageBtnCancel);
		assertEquals(0, app.shown(R.id.moviesFlipper));

		tapCover(R.id.moviesGridView, 0);
		app.click(R.id.movieBtnBuy);
		((WheelView) app.view(R.id.languageWheel)).setCurrentItem(1);
		// Language wheel item 1 picks the Spanish track, which the stream address given to the
		// player reflects.
		app.click(R.id.languageBtnConfirm);
		assertEquals(9, app.shown(R.id.mainFlipper));
		assertEquals("http://movieshls.srv.media-vendor.example/movie-id-2-lang-es-sub.m3u8", video().getVideoURIString());
	}

	@Test
	public void adultAsksConsentThenShowsGenresCoversAndInfo() throws Exception {
		// With adultenabled false, the Adult row asks for consent first on child 7. Refusing
		// returns to the covers, and agreeing opens the genres on child 8.
		openMovies("adultenabled", false);
		tapRow(R.id.moviesList, 3);
		assertEquals(7, app.shown(R.id.moviesFlipper));
		assertEquals("Do you agree to view or browse adult content?", app.text(R.id.adultEnableText));
		app.click(R.id.adultEnableBtnCancel);
		assertEquals(0, app.shown(R.id.moviesFlipper));
		tapRow(R.id.moviesList, 3);
		app.click(R.id.adultEnableBtnConfirm);
		assertEquals(8, app.shown(R.id.moviesFlipper));
		assertEquals("2 Genres", app.text(R.id.adultListNumber));
		assertEquals("Passion", rowText(R.id.adultList, 1));
		tapRow(R.id.adultList, 0);
		waitForText(R.id.adultNumberMovies, "1 movies");
		assertEquals(9, app.shown(R.id.moviesFlipper));
		tapCover(R.id.adultGridView, 0);
		// Adult covers open their own detail, child 11. Its Back returns to the adult grid, child
		// 9, and cancelling its purchase returns to that detail.
		assertEquals(11, app.shown(R.id.moviesFlipper));
		assertEquals("Midnight Suite", app.text(R.id.adultMovieTitle));
		assertTrue(app.text(R.id.adultMoviePrice).matches("9(\\.0)? €"));
		app.click(R.id.adultMovieBtnBuy);
		HotelApp.waitFor("the purchase", () -> app.shown(R.id.moviesFlipper) == 2);
		assertTrue(app.text(R.id.purchasePrice).matches("The price is 9(\\.0)?€\nTaxes not included"));
		app.click(R.id.purchaseBtnCancel);
		assertEquals(11, app.shown(R.id.moviesFlipper));
		app.click(R.id.adultMovieBtnBack);
		assertEquals(9, app.shown(R.id.moviesFlipper));
		tapRow(R.id.moviesList, 0);
		HotelApp.waitFor("the latest covers", () -> app.shown(R.id.moviesFlipper) == 0);
		assertEquals("3 movies", app.text(R.id.moviesNumber));

		// Tickets and search after the adult genres show their covers in the plain size.
		tapRow(R.id.moviesList, 3);
		// Row 3 needs no consent now that it was given, so each of the two checks starts from the
		// adult genres.
		app.click(R.id.ticketsButton);
		waitForText(R.id.moviesNumber, "1 movies");
		assertEquals(180, coverWidth(R.id.moviesGridView));
		tapRow(R.id.moviesList, 3);
		app.click(R.id.searchButton);
		EditText input = app.view(R.id.searchInputText);
		input.setText("kings");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitForText(R.id.searchNumber, "1 movies");
		assertEquals(180, coverWidth(R.id.searchGridView));
	}

	private int coverWidth(int gridId) {
		return ((BitmapDrawable) ((ViewGroup) cell(gridId, 0)).getChildAt(0).getBackground()).getBitmap().getWidth();
	}

	@Test
	public void aDoubleTapSendsThePlayingMovieToTheRoomTv() throws Exception {
		// The try block closes the RoomTv even when an assertion fails.
		try (RoomTv tv = new RoomTv(7172)) {
			openMovies(null, null);
			app.click(R.id.ticketsButton);
			waitForText(R.id.moviesNumber, "1 movies");
			tapCover(R.id.moviesGridView, 0);
			app.click(R.id.movieBtnBuy);
			app.click(R.id.languageBtnConfirm);
			// A double tap on the playing movie asks whether to send it to the TV. No sends
			// nothing within the short wait, while Yes returns to child 6 and delivers one
			// 256-byte message.
			doubleTap();
			assertEquals("Do you want to watch this movie on your TV?", shadowOf(dialog()).getMessage().toString());
			answer(DialogInterface.BUTTON_NEGATIVE);
			assertNull(tv.next(300));
			doubleTap();
			answer(DialogInterface.BUTTON_POSITIVE);
			assertEquals(6, app.shown(R.id.mainFlipper));
			byte[] sent = tv.next(10000);
			assertNotNull(sent);
			assertEquals(256, sent.length);
		}
	}

	private void doubleTap() {
		// All four events share the down time t and follow it by 0, 50, 150 and 200 ms: two taps
		// 150 ms apart, both at the point 400 by 300.
		long t = SystemClock.uptimeMillis();
		for (long[] e : new long[][] { { 0, MotionEvent.ACTION_DOWN }, { 50, MotionEvent.ACTION_UP }, { 150, MotionEvent.ACTION_DOWN }, { 200, MotionEvent.ACTION_UP } })
			app.activity.onTouchEvent(MotionEvent.obtain(t, t + e[0], (int) e[1], 400, 300, 0));
		HotelApp.waitFor("idle", () -> true);
	}
}
