/*
 * Tests the TV screen: each test logs in, taps the TV menu button and waits until the channel list
 * exists and channel 11 plays. Robolectric's ShadowMediaPlayer plays the streams, and setUp tells
 * it which stream URLs exist and how long each takes to prepare. Any stream it is not told about
 * never starts. Gestures are built as MotionEvents positioned relative to the video view and sent
 * to the activity. The flows that follow cover zapping, fullscreen, volume, the guide page, buying
 * a pay channel and sending a channel to a RoomTv listener. Utils holds the player and the
 * fullscreen and TV flags as static state.
 */
package es.melvono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.utils.Utils;

import hotelserver.RoomTv;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import kankan.wheel.widget.WheelView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TvTest {
	private static final String STREAM = "http://127.0.0.1/tv/";
	private HotelApp app;

	@Before
	public void setUp() throws Exception {
		app = new HotelApp();
		// The flag is static, so it is cleared here to keep an earlier test's TV state out of this
		// one.
		Utils.TV_on = false;
		// Only channels 11, 12 and 21 get streams here; Kids Club's channel has none, so it never
		// starts.
		for (String id : new String[] { "11", "12", "21" })
			streams(id);
	}

	@After
	public void tearDown() {
		app.close();
	}

	/** Tells the media host that the channel's stream starts half a second after it is asked. */
	private static void streams(String id) {
		// The one-hour duration keeps a stream playing for the whole test.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM + id + ".ts"), new ShadowMediaPlayer.MediaInfo(3600000, 500));
	}

	/** Logs in, taps the TV menu button and waits for the channels and the first one playing. */
	private ListView openTv(String room, String pass, int button) throws Exception {
		app.logIn(room, pass);
		return tapTv(button);
	}

	/**
	 * Split from openTv so that a test that is already logged in can reopen the TV.
	 */
	private ListView tapTv(int button) {
		app.click(button);
		HotelApp.idleFor(2000);
		ListView list = app.view(R.id.tvChannelsList);
		HotelApp.waitFor("the channels", () -> list.getAdapter() != null);
		waitPlaying("11");
		return list;
	}

	/**
	 * Matches only when a player exists and is playing, the channel list is enabled, and the
	 * player's data source is this channel's stream.
	 */
	private void waitPlaying(String id) {
		HotelApp.waitFor("channel " + id + " playing", () -> {
			// Advances the main looper on each poll, so the streams' preparation delays can elapse
			// while waiting.
			HotelApp.idleFor(100);
			return Utils.tvPlayer.player != null && Utils.tvPlayer.player.isPlaying() && Utils.tvPlayer.channelsListView.isEnabled()
					&& DataSource.toDataSource(STREAM + id + ".ts").equals(shadowOf(Utils.tvPlayer.player).getDataSource());
		});
	}

	private static void tap(ListView list, int position) {
		// Uses the child at the given index, which matches the adapter position only while the
		// list is not scrolled; the row id passed is the position too.
		list.performItemClick(list.getChildAt(position), position, position);
		// Lets the work posted by the click run.
		HotelApp.idleFor(10);
	}

	/** A touch on the screen, as far as dx and dy from the video's centre, its fingers 50 px apart. */
	private void touch(int action, long time, float dx, float dy, int fingers) {
		View video = app.view(R.id.videoView);
		int[] at = new int[2];
		// The view's offset in the window turns the centre-relative dx and dy into window
		// coordinates.
		video.getLocationInWindow(at);
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// For a 800x450 video at window offset (0,100), dx -70 with two fingers gives finger 0
			// at x 330 and finger 1 at x 380, both at y 325.
			coords[i].x = at[0] + video.getWidth() / 2 + dx + 50 * i;
			coords[i].y = at[1] + video.getHeight() / 2 + dy;
		}
		long start = SystemClock.uptimeMillis();
		// The event time is time ms after the down time, so the time arguments set the speed of a
		// gesture.
		app.activity.dispatchTouchEvent(MotionEvent.obtain(start, start + time, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** A quick one-finger swipe over the video, dx to the right and dy downwards. */
	private void fling(float dx, float dy) {
		// With dx -140, x goes from +70 to 0 to -70 around the centre within 30 ms, a fast 140 px
		// swipe to the left.
		touch(MotionEvent.ACTION_DOWN, 0, -dx / 2, -dy / 2, 1);
		touch(MotionEvent.ACTION_MOVE, 10, 0, 0, 1);
		touch(MotionEvent.ACTION_MOVE, 20, dx / 2, dy / 2, 1);
		touch(MotionEvent.ACTION_UP, 30, dx / 2, dy / 2, 1);
		HotelApp.idleFor(10);
	}

	@Test
	public void tvListsEachSectionWithItsChannelsAndPlaysTheFirst() throws Exception {
		ListView list = openTv("101", "1234", R.id.btn4);
		// The six rows mix section headers (rows 0 and 3) with channels.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("News", ((TextView) list.getChildAt(0)).getText().toString());
		assertEquals("Family", ((TextView) list.getChildAt(3)).getText().toString());
		View row = list.getChildAt(5);
		assertEquals("Movie Max", ((TextView) row.findViewById(R.id.list_item_title)).getText().toString());
		// The money icon marks the pay channel in row 5, while the free channel in row 4 hides it.
		assertEquals(View.VISIBLE, row.findViewById(R.id.imageMoney).getVisibility());
		assertEquals(View.INVISIBLE, list.getChildAt(4).findViewById(R.id.imageMoney).getVisibility());
		BitmapDrawable logo = (BitmapDrawable) ((ImageView) row.findViewById(R.id.list_image)).getDrawable();
		assertEquals(40, logo.getBitmap().getWidth());
		assertEquals("World News", app.text(R.id.EPGsmallChannel));
	}

	@Test
	public void aTappedChannelPlaysWithItsEpgAndOneThatDoesNotStartIsNotAvailable() throws Exception {
		ListView list = openTv("101", "1234", R.id.btn4);
		tap(list, 2);
		waitPlaying("12");
		for (int id : new int[] { R.id.EPGsmallChannel, R.id.EPGfullChannel })
			assertEquals("Sport 24", app.text(id));
		for (int id : new int[] { R.id.EPGsmallCategory, R.id.EPGfullCategory })
			assertEquals("News", app.text(id));
		assertEquals("20:00  Football", app.text(R.id.EPGsmallCurrent));
		assertEquals("20:00  Football", app.text(R.id.EPGfullCurrent));
		assertEquals("22:00  Tennis", app.text(R.id.EPGsmallNext));
		assertEquals("22:00  Tennis", app.text(R.id.EPGfullNext));

		tap(list, 4); // the media host does not know Kids Club's stream
		// The not-available notice stays hidden at 9.9 s after the tap and shows by 10.1 s.
		HotelApp.idleFor(9900);
		assertEquals(View.GONE, app.view(R.id.notAvailableText).getVisibility());
		HotelApp.idleFor(200);
		assertEquals(View.VISIBLE, app.view(R.id.notAvailableText).getVisibility());
		assertEquals("Not available channel", app.text(R.id.notAvailableText));
		// substring(7) drops the "20:00  " time prefix, which is five characters plus two spaces.
		assertEquals("Cartoons", app.text(R.id.EPGfullCurrent).substring(7));

		// one chosen (as a fling does) while another still loads has its own ten seconds to start
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM + "12.ts"), new ShadowMediaPlayer.MediaInfo(3600000, 2000));
		tap(list, 4);
		HotelApp.idleFor(9000);
		tap(list, 2);
		HotelApp.idleFor(1100);
		assertEquals(View.GONE, app.view(R.id.notAvailableText).getVisibility());
		waitPlaying("12");
	}

	@Test
	public void fullscreenFlingsZapTwoFingersAndMaxButtonResizeAndTheVolumeControlsWork() throws Exception {
		// The flings below reach channel 22, so its stream must exist.
		streams("22");
		openTv("101", "1234", R.id.btn4);
		app.click(R.id.maxButton);
		assertTrue(Utils.fullscreen);
		assertEquals(View.VISIBLE, app.view(R.id.epgShadow).getVisibility());
		// The flings below go left twice (11 to 12 to 22), right back to 12, down to 22 and up to
		// 11, in that order.
		fling(-140, 0);
		waitPlaying("12");
		fling(-140, 0);
		waitPlaying("22");
		fling(140, 0);
		waitPlaying("12");
		fling(0, 140);
		waitPlaying("22");
		fling(0, -140);
		waitPlaying("11");
		app.click(R.id.maxButton);
		assertFalse(Utils.fullscreen);
		assertEquals(View.INVISIBLE, app.view(R.id.epgShadow).getVisibility());

		touch(MotionEvent.ACTION_DOWN, 0, 0, 0, 1);
		// A second finger joins 50 px to the right and both move 10 px; this turns fullscreen on,
		// and the further move at 20 ms turns it off again.
		touch(MotionEvent.ACTION_MOVE, 10, 10, 0, 2);
		assertTrue(Utils.fullscreen);
		touch(MotionEvent.ACTION_MOVE, 20, 20, 0, 2);
		assertFalse(Utils.fullscreen);
		touch(MotionEvent.ACTION_UP, 30, 20, 0, 1);

		AudioManager audio = (AudioManager) app.activity.getSystemService(Context.AUDIO_SERVICE);
		((SeekBar) app.view(R.id.seekBar1)).setProgress(10);
		assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		app.click(R.id.volumeImage);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		app.click(R.id.volumeImage);
		assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(11, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void theFullscreenHelpsTimerOutlivesTheScreenGoingAway() throws Exception {
		openTv("101", "1234", R.id.btn4);
		app.click(R.id.maxButton);
		assertEquals(View.VISIBLE, app.view(R.id.helpGesture).getVisibility());
		AtomicReference<Throwable> thrown = new AtomicReference<Throwable>();
		// Catches an uncaught exception from any thread while the help's timer runs; finally
		// restores the earlier handler so other tests keep it.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.set(e));
		try {
			// the window goes, as when the activity is destroyed, before the help's 3 s are up
			app.activity.getWindowManager().removeViewImmediate(app.activity.getWindow().getDecorView());
			// Sleeps in real time, not looper time, past the help's three seconds.
			Thread.sleep(3500);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertNull(thrown.get());
	}

	@Test
	public void guideButtonStopsTheChannelForTheServersEpgPageAndTheBackButtonsReturn() throws Exception {
		openTv("101", "1234", R.id.btn4);
		app.click(R.id.epgButton);
		assertFalse(Utils.tvPlayer.player.isPlaying());
		assertEquals(8, app.shown(R.id.mainFlipper));
		assertEquals(View.INVISIBLE, app.view(R.id.blueButton).getVisibility());
		String page = shadowOf((android.webkit.WebView) app.view(R.id.epgView)).getLastLoadedUrl();
		assertTrue(page.startsWith("http://" + app.server.address() + "/jsonws/epg/"));
		try (InputStream in = new URL(page).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<td>Movie Max</td><td>20:30</td><td>Casablanca</td>"));
		}

		app.click(R.id.BackTV);
		assertEquals(5, app.shown(R.id.mainFlipper));
		assertEquals(View.VISIBLE, app.view(R.id.blueButton).getVisibility());
		waitPlaying("11");

		app.click(R.id.backButton);
		assertEquals(0, app.shown(R.id.mainFlipper));
		assertEquals("welcome", Utils.currentMenu);
		// The player is released after the back press, not at once, so this waits for it.
		HotelApp.waitFor("the player released", () -> Utils.tvPlayer.player == null);
	}

	@Test
	public void aPayChannelIsBoughtForATimeAndPasswordOnlyOnceThePaymentIsAccepted() throws Exception {
		ListView list = openTv("101", "1234", R.id.btn4);
		tap(list, 5);
		// In the TV flipper the purchase steps take these indices: 1 pay, 3 offers, 4 time, 5
		// price, 6 password, 7 success.
		HotelApp.waitFor("the pay screen", () -> app.shown(R.id.tvFlipper) == 1);
		assertFalse(Utils.tvPlayer.player.isPlaying());
		assertEquals("Movie Max", app.text(R.id.tvPayTitle));
		app.click(R.id.tvPayBtn);
		HotelApp.waitFor("the offers", () -> app.shown(R.id.tvFlipper) == 3);
		WheelView offers = app.view(R.id.tvPackWheel);
		offers.setCurrentItem(1); // Dont use any offer
		app.click(R.id.tvPackBtnConfirm);
		assertEquals(4, app.shown(R.id.tvFlipper));
		((WheelView) app.view(R.id.timeWheel)).setCurrentItem(1);
		app.click(R.id.timeBtnConfirm);
		assertEquals(5, app.shown(R.id.tvFlipper));
		assertEquals("The price is 5€\nTaxes not included", app.text(R.id.tvPurchasePrice));
		app.click(R.id.tvPurchaseBtnBuy);
		assertEquals(6, app.shown(R.id.tvFlipper));
		app.type(R.id.tvPassEditText, "4321");
		app.click(R.id.tvPassBtnConfirm);
		// The wrong password is rejected straight after the click, with no waiting, while the
		// later refusal needs waitFor.
		assertEquals("Wrong pass", HotelApp.dialogTitle());

		app.type(R.id.tvPassEditText, "1234");
		app.click(R.id.tvPassBtnConfirm);
		HotelApp.waitFor("the refusal", () -> "Payment refused: nothing was bought".equals(HotelApp.dialogTitle()));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// After the refused payment the password step stays open, so the same confirm can be
		// retried once the server accepts payments.
		assertEquals(6, app.shown(R.id.tvFlipper));
		app.server.acceptPayments(true);
		app.click(R.id.tvPassBtnConfirm);
		HotelApp.waitFor("the success screen", () -> app.shown(R.id.tvFlipper) == 7);
		JSONObject bought = app.server.requests.get(app.server.requests.size() - 1).getJSONObject("arguments");
		// The last server request is the purchase, and the time wheel's item 1 arrives there as
		// priceid 2.
		assertEquals(2, bought.getInt("priceid"));
		app.click(R.id.tvSuccessOkBtn);
		waitPlaying("21");

		app.click(R.id.backButton);
		list = tapTv(R.id.btn4);
		tap(list, 5);
		// Once bought, the pay channel plays straight away, with no pay screen on flipper index 0.
		waitPlaying("21");
		assertEquals(0, app.shown(R.id.tvFlipper));
	}

	@Test
	public void aGuestWithAParentalCodeTypesItBeforeTakingAnOffer() throws Exception {
		// For guest 102 the TV sits on button 1.
		ListView list = openTv("102", "4321", R.id.btn1);
		tap(list, 5);
		HotelApp.waitFor("the pay screen", () -> app.shown(R.id.tvFlipper) == 1);
		app.click(R.id.tvPayBtn);
		HotelApp.waitFor("the parental code", () -> app.shown(R.id.tvFlipper) == 2);
		app.click(R.id.tvParentalBtnConfirm);
		assertEquals("Wrong parental code", HotelApp.dialogTitle());
		for (String code : new String[] { "1234", "11112222333" }) {
			// Clears the earlier dialog, so dialogTitle reads the one this try opens; a wrong
			// 4-digit code and an 11-digit code are both rejected.
			ShadowAlertDialog.reset();
			app.type(R.id.tvParentalCode, code);
			app.click(R.id.tvParentalBtnConfirm);
			assertEquals("Wrong parental code", HotelApp.dialogTitle());
		}
		app.type(R.id.tvParentalCode, "1111");
		app.click(R.id.tvParentalBtnConfirm);
		assertEquals(3, app.shown(R.id.tvFlipper));
		app.click(R.id.tvPackBtnConfirm);
		// Taking an offer skips the time step and goes from index 3 straight to 5.
		assertEquals(5, app.shown(R.id.tvFlipper));
		assertEquals("You are using the offer :\nWeekend cinema", app.text(R.id.tvPurchasePrice));
		app.click(R.id.tvPurchaseBtnBuy);
		app.type(R.id.tvPassEditText, "4321");
		app.server.acceptPayments(true);
		app.click(R.id.tvPassBtnConfirm);
		HotelApp.waitFor("the success screen", () -> app.shown(R.id.tvFlipper) == 7);
		assertEquals(31, app.server.requests.get(app.server.requests.size() - 1).getJSONObject("arguments").getInt("packorder"));
	}

	@Test
	public void aDoubleTapSendsTheChannelToTheRoomsTvOnYes() throws Exception {
		// RoomTv listens on port 7172 for what the app sends to the room's TV.
		try (RoomTv tv = new RoomTv(7172)) {
			openTv("101", "1234", R.id.btn4);
			touch(MotionEvent.ACTION_DOWN, 0, 0, 0, 1);
			touch(MotionEvent.ACTION_UP, 50, 0, 0, 1);
			// The second tap comes 150 ms after the first, which the screen takes as a double tap.
			touch(MotionEvent.ACTION_DOWN, 150, 0, 0, 1);
			touch(MotionEvent.ACTION_UP, 200, 0, 0, 1);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Do you want to watch this channel on your TV?", shadowOf(dialog).getMessage().toString());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			HotelApp.idleFor(10);
			// next(10000) returns what the room TV receives, which must be 256 bytes long.
			assertEquals(256, tv.next(10000).length);
		}
	}
}
