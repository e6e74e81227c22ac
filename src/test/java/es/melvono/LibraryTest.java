/*
 * Robolectric tests of the library menu, which each setUp opens with btn6 after logging in. The
 * server's library data supplies the categories, videos and tags. Helpers read the text of a
 * list's laid-out rows, wait until those rows match exactly, and tap rows by position. The flipper
 * children shown tell which page is open.
 */
package es.melvono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.configuration.Config;
import es.melvono.controller.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	private HotelApp app;

	@Before
	public void setUp() throws Exception {
		app = new HotelApp();
		app.logIn("101", "1234");
		app.click(R.id.btn6);
	}

	@After
	public void tearDown() {
		app.close();
	}

	/** The rows the list shows. */
	private List<String> rows(int listId) {
		ListView list = app.view(listId);
		List<String> rows = new ArrayList<String>();
		// Only laid-out children are read, so rows scrolled out of view are not counted; each row
		// must have a moviesItem text view.
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.moviesItem)).getText().toString());
		return rows;
	}

	private void waitForRows(int listId, String... rows) {
		// Compares the lists for equality, so order and count must match, not just contents.
		HotelApp.waitFor(Arrays.toString(rows), () -> rows(listId).equals(Arrays.asList(rows)));
	}

	private void tap(int listId, int position) {
		ListView list = app.view(listId);
		// The position doubles as the row id; due looper work then runs.
		list.performItemClick(list.getChildAt(position), position, position);
		HotelApp.idleFor(0);
	}

	private void categories() {
		// Moves the looper clock on 2000 ms so work posted with a delay runs before the categories
		// are read.
		HotelApp.idleFor(2000);
		waitForRows(R.id.libraryCategoriesList, "All videos", "The hotel", "The town");
	}

	private void search(String words) {
		// Opens the search page, types the words and fires the input's editor action, which
		// submits the search.
		app.click(R.id.librarySearchButton);
		app.type(R.id.librarySearchInput, words);
		((EditText) app.view(R.id.librarySearchInput)).onEditorAction(99);
	}

	@Test
	public void theMenuShowsTheWelcomeAndTheCategoriesAfterAllVideos() throws Exception {
		// Child 7 of the main flipper is the library, shown with the menu grid hidden; the library
		// flipper starts on its welcome page.
		assertEquals(7, app.shown(R.id.mainFlipper));
		assertEquals(View.GONE, app.view(R.id.mainGridView).getVisibility());
		assertEquals("Library", app.text(R.id.menuTitle));
		assertEquals(0, app.shown(R.id.libraryFlipper));
		assertEquals("Welcome to the library", app.text(R.id.libraryWelcomeTitle));
		assertEquals("Videos about the hotel and the town.", app.text(R.id.libraryWelcomeText));
		categories();
	}

	@Test
	public void aCategoryListsItsVideosAndTagsAndATagItsVideos() throws Exception {
		categories();
		// Category 1 shows page 1 with that category's videos and their tags.
		tap(R.id.libraryCategoriesList, 1);
		assertEquals(1, app.shown(R.id.libraryFlipper));
		assertEquals("The hotel", app.text(R.id.libraryCategoryTitle));
		waitForRows(R.id.libraryVideosList, "Pool and spa", "Rooftop bar");
		waitForRows(R.id.libraryTagsList, "pool", "spa", "bar");

		// Tag 2 narrows the list to the videos that carry it.
		tap(R.id.libraryTagsList, 2);
		waitForRows(R.id.libraryVideosList, "Rooftop bar");

		// Category 0 lists every video, from all categories.
		tap(R.id.libraryCategoriesList, 0);
		waitForRows(R.id.libraryVideosList, "Pool and spa", "Rooftop bar", "Old town walk");
		assertEquals("All videos", app.text(R.id.libraryCategoryTitle));
	}

	@Test
	public void aVideoShowsItsInfoAndBackReturnsOrItsNoVideoPage() throws Exception {
		categories();
		tap(R.id.libraryCategoriesList, 1);
		waitForRows(R.id.libraryVideosList, "Pool and spa", "Rooftop bar");
		tap(R.id.libraryVideosList, 0);
		assertEquals(2, app.shown(R.id.libraryFlipper));
		assertEquals("Pool and spa", app.text(R.id.libraryInfoTitle));
		assertEquals("A tour of the pool and the spa.\n", app.text(R.id.libraryInfoDescription));
		// Each info field except the tags ends with a line break.
		assertEquals("2023-05-10\n", app.text(R.id.libraryInfoDate));
		assertEquals("09:30:15\n", app.text(R.id.libraryInfoTime));
		assertEquals("00:02:05\n", app.text(R.id.libraryInfoDuration));
		assertEquals("15 MB\n", app.text(R.id.libraryInfoSize));
		assertEquals("pool,spa", app.text(R.id.libraryInfoTags));
		app.click(R.id.libraryInfoBackBtn);
		assertEquals(1, app.shown(R.id.libraryFlipper));

		// This video opens page 3, the not-available page, instead of its info.
		tap(R.id.libraryVideosList, 1);
		assertEquals(3, app.shown(R.id.libraryFlipper));
		assertEquals("Rooftop bar", app.text(R.id.libraryNoVideoTitle));
		assertEquals("Video not available", app.text(R.id.libraryNoVideoMessage));
		app.click(R.id.libraryNoVideoBtn);
		assertEquals(1, app.shown(R.id.libraryFlipper));

		// Changes the served data before the tap, so the third video now has no tags and both tag
		// views come out empty.
		app.server.section("library").getJSONArray("contents").getJSONObject(2).put("tags", new JSONArray());
		tap(R.id.libraryCategoriesList, 2);
		waitForRows(R.id.libraryVideosList, "Old town walk");
		tap(R.id.libraryVideosList, 0);
		assertEquals("Old town walk", app.text(R.id.libraryInfoTitle));
		assertEquals("", app.text(R.id.libraryInfoTagTags));
		assertEquals("", app.text(R.id.libraryInfoTags));
	}

	@Test
	public void watchVideoPlaysItsStreamInTheMoviesPlayerAndAnErrorComesBack() throws Exception {
		// ShadowMediaPlayer needs media info registered for a data source before it can prepare
		// it; the URL is built from Config.hotel.libraryHLS.
		String url = "http://" + Config.hotel.libraryHLS + "/local-stream=old_town.m3u8";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(310000, 0));
		categories();
		tap(R.id.libraryCategoriesList, 2);
		waitForRows(R.id.libraryVideosList, "Old town walk");
		tap(R.id.libraryVideosList, 0);
		app.click(R.id.libraryInfoWatchBtn);
		// Watch opens child 9, the movies player, with the library stream's URL.
		assertEquals(9, app.shown(R.id.mainFlipper));
		ShadowVideoView player = shadowOf(Utils.moviesPlayer.videoView);
		assertEquals(url, player.getVideoURIString());
		// Playback waits for the prepared callback, which the test fires itself.
		assertFalse(Utils.moviesPlayer.videoView.isPlaying());
		// What VideoView does once its MediaPlayer exists, which ShadowVideoView never makes.
		Utils.moviesPlayer.mediaController.setMediaPlayer(Utils.moviesPlayer.videoView);
		player.getOnPreparedListener().onPrepared(null);
		assertTrue(Utils.moviesPlayer.videoView.isPlaying());

		// An error returns to the library's welcome page on child 7.
		player.getOnErrorListener().onError(null, 1, 0);
		assertEquals(7, app.shown(R.id.mainFlipper));
		assertEquals(0, app.shown(R.id.libraryFlipper));
		assertEquals("Library", app.text(R.id.menuTitle));
	}

	@Test
	public void searchShowsTheVideosFoundOrThatNoneWas() throws Exception {
		categories();
		search("old town");
		// Page 4 is the search page while the request runs; results then show on page 1 under a
		// "Searched key:" title.
		assertEquals(4, app.shown(R.id.libraryFlipper));
		assertEquals("Search videos", app.text(R.id.librarySearchTitle));
		HotelApp.waitFor("the search", () -> app.text(R.id.libraryCategoryTitle).equals("Searched key: old town"));
		assertEquals(1, app.shown(R.id.libraryFlipper));
		waitForRows(R.id.libraryVideosList, "Old town walk");
		// The newest request to the server carries the words in arguments.search.
		JSONObject request = app.server.requests.get(app.server.requests.size() - 1);
		assertEquals("old town", request.getJSONObject("arguments").getString("search"));

		search("casino");
		// With no match the app shows a "No results found" dialog and stays on the search page.
		HotelApp.waitFor("no results", () -> "No results found".equals(HotelApp.dialogTitle()));
		assertEquals(4, app.shown(R.id.libraryFlipper));
	}

	@Test
	public void backReturnsToTheWelcomeScreenWithTheMenu() throws Exception {
		categories();
		// Back leaves the library for child 0, with the grid shown and the menu title cleared.
		app.click(R.id.libraryBackButton);
		assertEquals(0, app.shown(R.id.mainFlipper));
		assertEquals("Enjoy your stay. Reception is open day and night: dial 9.", app.text(R.id.FirstWelcomeText));
		assertEquals(View.VISIBLE, app.view(R.id.mainGridView).getVisibility());
		assertEquals("", app.text(R.id.menuTitle));
	}
}
