/*
 * Robolectric tests of sending photos, local videos and shared YouTube links from the app to a
 * room's set-top box. setUp starts a fresh HotelApp and a SetTopBox that takes the app's requests,
 * clears Utils.airplayClient and Utils.jettyIntent, and registers Gallery as the media provider
 * that answers picks. Tests log in, pick a file or share a link, and read what the box got through
 * received(), in the order it was sent. tearDown closes whatever each test opened.
 */
package es.melvono;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.dd.plist.BinaryPropertyListParser;
import com.dd.plist.NSDictionary;
import com.sun.net.httpserver.HttpServer;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.activities.MainActivity;
import es.melvono.controller.submenus.airplay.JettyService;
import es.melvono.controller.utils.Utils;

import hotelserver.SetTopBox;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class EsplayTest {
	/**
	 * Holds the files that pick writes; JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HotelApp app;
	private SetTopBox box;
	/**
	 * Set only by sendVideo; a test that destroys the service itself sets it back to null so
	 * tearDown does not destroy it again.
	 */
	private ServiceController<JettyService> jetty;

	/** The gallery's media rows, as the host supplies them: the picked file's path in the DATA column, no row without one. */
	public static class Gallery extends ContentProvider {
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// MatrixCursor.addRow needs one value per projected column, so this answers a
			// one-column query, such as one for the DATA column.
			MatrixCursor rows = new MatrixCursor(projection);
			// A null path leaves the cursor empty, which is how a pick with no row is played.
			if (path != null)
				rows.addRow(new Object[] { path });
			return rows;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		app = new HotelApp();
		box = new SetTopBox(6503);
		// These static fields outlive one test, so they are cleared before each test.
		Utils.airplayClient = null;
		Utils.jettyIntent = null;
		Robolectric.setupContentProvider(Gallery.class, "media");
	}

	@After
	public void tearDown() throws Exception {
		if (Utils.airplayClient != null)
			Utils.airplayClient.close();
		if (jetty != null)
			jetty.destroy();
		box.close();
		app.close();
	}

	private JSONArray boxes() throws Exception {
		// Returns the live array of room 12's boxes in the server's data, so an entry put here
		// shows in later getDevicesIP answers.
		return app.server.section("devices").getJSONObject("rooms").getJSONArray("12");
	}

	/** Logs Anna in and chooses ESPlay in the blue button's menu. */
	private void openEsplay() throws Exception {
		app.logIn("101", "1234");
		app.click(R.id.blueButton);
		choose(ShadowAlertDialog.getLatestAlertDialog(), 2);
		assertEquals(11, displayed());
	}

	private static void choose(AlertDialog dialog, int item) {
		ListView list = dialog.getListView();
		// The click needs the row's laid-out child view; idling the main looper then runs what the
		// click posted.
		list.performItemClick(list.getChildAt(item), item, list.getItemIdAtPosition(item));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list of the room's boxes, once the app shows it (the blue button's menu is gone by then). */
	private static AlertDialog boxList() {
		HotelApp.waitFor("the box list", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private int displayed() {
		return ((ViewFlipper) app.view(R.id.mainFlipper)).getDisplayedChild();
	}

	/** Taps the button, and the gallery hands back a file of these bytes under this uri (no row when name is null). */
	private void pick(int button, String uri, String name, byte[] bytes) throws Exception {
		// The file is written before the tap, so its path is in place when the app queries the
		// provider after the result.
		Gallery.path = name == null ? null : Files.write(folder.newFile(name).toPath(), bytes).toString();
		app.click(button);
		ShadowActivity activity = shadowOf(app.activity);
		Intent picker = activity.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		activity.receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
	}

	private SetTopBox.Request received() throws Exception {
		SetTopBox.Request request = null;
		// Tries for up to 10 seconds: each round runs the main looper's due work, then polls the
		// box with next(50). Null means nothing arrived in time.
		for (long end = System.currentTimeMillis() + 10000; request == null && System.currentTimeMillis() < end;) {
			HotelApp.idleFor(0);
			request = box.next(50);
		}
		return request;
	}

	private static int status(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// getResponseCode throws ConnectException when nothing listens on the port, which the stop
		// test relies on.
		return connection.getResponseCode();
	}

	private static boolean serves(String url) {
		try {
			return status(url) == 200;
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	public void aPhotoGoesStraightToTheRoomsOnlyBox() throws Exception {
		// No choose call is made here, yet the photo's bytes reach the box in one PUT.
		openEsplay();
		byte[] photo = "jpeg bytes".getBytes();
		pick(R.id.airplayImgBtn, "content://media/external/images/media/5", "beach.jpg", photo);
		SetTopBox.Request put = received();
		assertEquals("PUT /photo HTTP/1.1", put.line);
		assertArrayEquals(photo, put.body);
		assertEquals("This movie is now playing on your TV", app.text(R.id.AirPlayerSubtitle));
	}

	/** Picks a video with two boxes in the room and chooses the second; the box receives /play and the rate. */
	private String sendVideo() throws Exception {
		boxes().put(new JSONObject().put("ip", "127.0.0.1").put("label", JSONObject.NULL).put("name", JSONObject.NULL));
		openEsplay();
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		Application application = RuntimeEnvironment.getApplication();
		shadowOf((WifiManager) application.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		pick(R.id.airplayVideosBtn, "content://media/external/video/media/9", "clip.mp4", "mp4 bytes".getBytes());
		// Robolectric records the started service without running it, so the test builds it from
		// that intent and runs create and one start command itself.
		Intent started = shadowOf(application).getNextStartedService();
		jetty = Robolectric.buildService(JettyService.class, started).create().startCommand(0, 1);
		choose(boxList(), 1);
		SetTopBox.Request play = received();
		assertEquals("POST /play HTTP/1.1", play.line);
		// The /play body is a binary property list whose Content-Location is the URL the box is to
		// play.
		String address = ((NSDictionary) BinaryPropertyListParser.parse(play.body)).objectForKey("Content-Location").toString();
		assertEquals("POST /rate?value=1.000000 HTTP/1.1", received().line);
		return address;
	}

	@Test
	public void aLocalVideoIsServedAndPlayedOnTheChosenBox() throws Exception {
		String address = sendVideo();
		assertEquals("http://127.0.0.1:3689/clip.mp4", address);
		// The file server may come up after the play request, so the test polls until the file
		// answers 200.
		HotelApp.waitFor("the file served", () -> serves(address));
		try (InputStream in = new URL(address).openStream()) {
			assertEquals("mp4 bytes", new String(in.readAllBytes()));
		}
		assertEquals(404, status("http://127.0.0.1:3689/other.mp4"));
		// Child 12 is the player page, shown with the menu grid hidden.
		assertEquals(12, displayed());
		assertEquals(View.GONE, app.view(R.id.mainGridView).getVisibility());
		assertEquals("This movie is now playing on ESTB-A 1", app.text(R.id.AirPlayerSubtitle));

		// A later start serves its own file; a restart without its intent changes nothing
		String next = Files.write(folder.newFolder().toPath().resolve("next.mp4"), "next".getBytes()).toString();
		// onStartCommand takes the file to serve from the "path" extra.
		jetty.get().onStartCommand(new Intent().putExtra("path", next), 0, 2);
		HotelApp.waitFor("the next file served", () -> serves("http://127.0.0.1:3689/next.mp4"));
		assertEquals(Service.START_STICKY, jetty.get().onStartCommand(null, 0, 3));
		assertTrue(serves("http://127.0.0.1:3689/next.mp4"));
	}

	@Test
	public void thePlayerPausesResumesAndBackStopsEverything() throws Exception {
		String address = sendVideo();
		// Each tap toggles the rate between 0 and 1 and swaps the button's drawable between play
		// and pause.
		app.click(R.id.playPauseBtn);
		assertEquals("POST /rate?value=0.000000 HTTP/1.1", received().line);
		assertEquals(R.drawable.play, shadowOf(app.view(R.id.playPauseBtn).getBackground()).getCreatedFromResId());
		app.click(R.id.playPauseBtn);
		assertEquals("POST /rate?value=1.000000 HTTP/1.1", received().line);
		assertEquals(R.drawable.pause, shadowOf(app.view(R.id.playPauseBtn).getBackground()).getCreatedFromResId());

		app.click(R.id.airPlayerBackButton);
		assertEquals("POST /stop HTTP/1.1", received().line);
		assertEquals(SetTopBox.CLOSED, received());
		// The app stopped the service, but Robolectric only records that, so the test destroys it
		// and clears jetty.
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(JettyService.class.getName(), stopped.getComponent().getClassName());
		jetty.destroy();
		jetty = null;
		// Waits until no thread of that name is left; after that nothing should listen at the
		// file's address.
		HotelApp.waitFor("the service thread to end", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> thread.getName().equals("ServiceStartArguments")));
		assertEquals(11, displayed());
		assertEquals(View.VISIBLE, app.view(R.id.mainGridView).getVisibility());
		// A ConnectException is the only pass, since a response of any status throws the
		// AssertionError.
		try {
			status(address);
			throw new AssertionError("still served");
		} catch (java.net.ConnectException e) {
			// stopped
		}
	}

	@Test
	public void aSharedYoutubeLinkOpensThePlayerAndOffersTheRoomsBoxes() throws Exception {
		// The second box is added before MainActivity is built from a shared text link, as Android
		// would build it after a share.
		boxes().put(new JSONObject().put("ip", "127.0.0.1").put("label", JSONObject.NULL).put("name", JSONObject.NULL));
		app.logIn("101", "1234");
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?feature=share&v=abc123");
		// Checks that the manifest routes a text/plain ACTION_SEND to MainActivity.
		android.content.pm.ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(share, 0);
		assertEquals(MainActivity.class.getName(), target.activityInfo.name);
		app.activity = Robolectric.buildActivity(MainActivity.class, share).setup().get();
		assertEquals(12, displayed());
		// Two boxes are offered: the one already in the room's data and the one added above.
		CharSequence[] items = shadowOf(boxList()).getItems();
		assertEquals(2, items.length);
		assertEquals("Samsung Bedroom", items[0].toString());
		assertEquals("ESTB-A 1", items[1].toString());
		assertEquals("getDevicesIP", app.server.requests.get(app.server.requests.size() - 1).getString("method"));
		assertNull(box.next(200));

		// The chosen box gets the link once the video's info has come (a stand-in, reached as a proxy)
		String[] asked = new String[1];
		// Port 0 lets the system pick a free port; the handler records the request's URI and
		// answers "status=ok", the 9 bytes the header promises.
		HttpServer info = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		info.createContext("/", exchange -> {
			asked[0] = exchange.getRequestURI().toString();
			exchange.sendResponseHeaders(200, 9);
			exchange.getResponseBody().write("status=ok".getBytes());
			exchange.close();
		});
		info.start();
		// With these properties the app's plain-HTTP request for the video's info goes to the
		// local server, which records the full URL.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(info.getAddress().getPort()));
		try {
			choose(boxList(), 1);
			SetTopBox.Request play = received();
			assertEquals("POST /play HTTP/1.1", play.line);
			assertEquals(share.getStringExtra(Intent.EXTRA_TEXT),
					((NSDictionary) BinaryPropertyListParser.parse(play.body)).objectForKey("Content-Location").toString());
			// The info request carries the id taken from the link's v parameter.
			assertEquals("http://www.youtube.com/get_video_info?video_id=abc123", asked[0]);
		} finally {
			// System properties are JVM-wide, so they are cleared even when an assertion fails.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			info.stop(0);
		}
	}

	@Test
	public void aLinkThatCannotBeSentStartsNoPlayback() throws Exception {
		app.logIn("101", "1234");
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/shorts/abc123");
		app.activity = Robolectric.buildActivity(MainActivity.class, share).setup().get();
		// Waits until the app has made its client, then checks that the box got nothing.
		HotelApp.waitFor("the send", () -> Utils.airplayClient != null);
		Thread.sleep(300);
		HotelApp.idleFor(0);
		assertNull(box.next(500));
	}

	@Test
	public void aPickTheGalleryHasNoRowForSendsNothing() throws Exception {
		openEsplay();
		// Neither pick finds a row, so no boxes are asked for and no file service starts.
		pick(R.id.airplayImgBtn, "content://media/external/images/media/5", null, null);
		pick(R.id.airplayVideosBtn, "content://media/external/video/media/9", null, null);
		HotelApp.idleFor(500);
		assertEquals(0, app.requests("getDevicesIP").size());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void noBoxInTheRoomSendsNothing() throws Exception {
		// Room 12 has no boxes, so there is nothing to send to and the subtitle stays empty.
		app.server.section("devices").getJSONObject("rooms").put("12", new JSONArray());
		openEsplay();
		pick(R.id.airplayImgBtn, "content://media/external/images/media/5", "beach.jpg", "jpeg".getBytes());
		HotelApp.waitFor("getDevicesIP", () -> app.server.requests.toString().contains("getDevicesIP"));
		HotelApp.idleFor(500);
		assertNull(box.next(500));
		assertEquals("", app.text(R.id.AirPlayerSubtitle));

		// A shared link opens the player, whose pause then has nothing to send
		app.activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "https://youtu.be/abc123")).setup().get();
		HotelApp.waitFor("getDevicesIP", () -> app.requests("getDevicesIP").size() == 2);
		HotelApp.idleFor(500);
		app.click(R.id.playPauseBtn);
		assertNull(box.next(200));
	}

	@Test
	public void theYoutubeButtonWithoutItsAppStaysOnTheMenu() throws Exception {
		openEsplay();
		// Makes startActivity fail when no activity resolves the intent, so the YouTube app counts
		// as absent.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		app.click(R.id.youtubeBtn);
		assertEquals(11, displayed());
	}
}
