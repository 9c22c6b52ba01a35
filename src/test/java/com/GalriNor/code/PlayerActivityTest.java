/*
 * Checks what the player screen shows after login. This covers the saved mode, category and item
 * it opens on, the grids each mode button loads, the info pages with their values, and live
 * programme bars computed from the server's daily EPG list. It also covers film details, hidden
 * bars for items the server lacks, and a position saved on stop that the next start resumes. Every
 * test starts through ScreenTest.openPlayer with the same server data.
 */
package com.GalriNor.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import model.AppData;

public class PlayerActivityTest extends ScreenTest {
	@Test
	public void opensOnTheSavedItem() throws Exception {
		// Mode 1 is movies, and category 1 is Drama, whose only item is Long Road; the notice from
		// the login answer appears as a toast.
		PlayerActivity player = openPlayer(1, 1, 0).get();

		assertTrue(player.movieButton.isChecked());
		assertEquals(Arrays.asList("Action", "Drama", "Comedy"), names(player.categoryList));
		assertEquals(Arrays.asList("Long Road"), names(player.channelList));
		assertEquals("Drama", player.categoryName.getText().toString());
		assertEquals("Long Road", player.channelName.getText().toString());
		assertTrue(player.mediaPlayer.isPlaying());
		assertEquals("Welcome", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void modeButtonsSwitchTheGrids() throws Exception {
		PlayerActivity player = openPlayer(0, 0, 0).get();
		// serieFrButton stays hidden with this login data.
		assertEquals(View.GONE, player.serieFrButton.getVisibility());

		player.movieButton.performClick();
		assertEquals(Arrays.asList("Action", "Drama", "Comedy"), names(player.categoryList));
		assertEquals(Arrays.asList("The Chase", "Night Run"), names(player.channelList));
		player.serieArButton.performClick();
		assertEquals(Arrays.asList("Family"), names(player.categoryList));
		assertEquals(Arrays.asList("Episode 1", "Episode 2"), names(player.channelList));
		player.liveButton.performClick();
		assertEquals(Arrays.asList("News", "Sport"), names(player.categoryList));
		assertEquals(Arrays.asList("World News", "City News", "Weather"), names(player.channelList));
	}

	@Test
	public void infoPagesShowTheirValues() throws Exception {
		PlayerActivity player = openPlayer(0, 0, 0).get();

		// The first info page shows the licence values from the login answer: nchn 5, nmovie 5 and
		// nserie 2.
		player.infoButton.performClick();
		assertEquals(Arrays.asList("Infos Code", "Infos Device", "Infos App", "Erase"), names(player.categoryList));
		assertEquals(Arrays.asList("Active Code", "Expiry date", "Channels", "Movies", "Series"), names(player.channelList));
		assertEquals(Arrays.asList("1234", "2027-06-30", "5", "5", "2"), titles(player));
		click(player.categoryList, 1);
		assertEquals(Arrays.asList("Manufacturer", "Model", "MAC", "Display Density"), names(player.channelList));
		// The third Device value is the MAC that login read.
		assertEquals(AppData.mac, titles(player).get(2));
		click(player.categoryList, 2);
		assertEquals(Arrays.asList("com.GalriNor.code", "2.7.9"), titles(player));
		click(player.categoryList, 3);
		assertEquals(Arrays.asList("No", "Yes"), names(player.channelList));
		// The erase page preselects No.
		assertEquals(0, player.channelList.getCheckedItemPosition());
		// closed and reopened, the popup shows the catalogue again and its items play
		tap(player, 100);
		tap(player, 100);
		// Item 1 of the first live category is City News.
		click(player.channelList, 1);
		assertEquals("City News", player.channelName.getText().toString());
	}

	@Test
	public void liveChannelShowsItsProgrammes() throws Exception {
		final PlayerActivity player = openPlayer(0, 0, 0).get();
		// Programmes are fetched in the background, so the test waits for the bar.
		waitFor(() -> player.epgBar.getVisibility() == View.VISIBLE);

		// the stand-in's daily list for channel 101: the last programme started by now, and the next
		JSONArray list = server.data.getJSONObject("epg").getJSONArray("101");
		// Each entry's min counts minutes after midnight UTC, and day is that midnight in epoch
		// seconds; e.g. now 90000 gives day 86400.
		long now = System.currentTimeMillis() / 1000;
		long day = now - now % 86400;
		int k = list.length() - 1;
		// Walks back from the last entry to the last one whose start is not after now.
		while (day + list.getJSONObject(k).getLong("min") * 60 > now) {
			k--;
		}
		long start = day + list.getJSONObject(k).getLong("min") * 60;
		// The current programme ends at the next entry's start, or at the next midnight for the
		// last entry; the next title wraps round to the first entry.
		long end = k + 1 < list.length() ? day + list.getJSONObject(k + 1).getLong("min") * 60 : day + 86400;
		assertEquals(list.getJSONObject(k).getString("title"), player.epgCurrent.getText().toString());
		assertEquals(list.getJSONObject((k + 1) % list.length()).getString("title"), player.epgNext.getText().toString());
		assertEquals(player.timeFormat.format(new Date(start * 1000)), player.epgStartCurrent.getText().toString());
		assertEquals(player.timeFormat.format(new Date(end * 1000)), player.epgStartNext.getText().toString());
		// Progress is percent elapsed, allowed to be off by one for rounding and passing time.
		assertEquals((now - start) * 100 / (end - start), player.epgProgress.getProgress(), 1);
		assertEquals(View.GONE, player.vodBar.getVisibility());
	}

	@Test
	public void liveCategoryShowsEachChannelsProgramme() throws Exception {
		final PlayerActivity player = openPlayer(0, 0, 0).get();

		click(player.categoryList, 1);
		// Titles arrive after a background fetch; only the first sport channel has a programme,
		// and which one depends on the time of day.
		waitFor(() -> !titles(player).get(0).isEmpty());
		assertEquals(Arrays.asList("Sport One", "Sport Two"), names(player.channelList));
		assertTrue(Arrays.asList("Football", "Tennis", "Basketball").contains(titles(player).get(0)));
		assertEquals("", titles(player).get(1));
	}

	@Test
	public void filmShowsItsInfo() throws Exception {
		final PlayerActivity player = openPlayer(1, 0, 0).get();
		waitFor(() -> player.vodBar.getVisibility() == View.VISIBLE);

		assertEquals("Year: 2011", player.vodYear.getText().toString());
		assertEquals("Genre: Action", player.vodGenre.getText().toString());
		assertEquals("Actors: A. Stone, B. Reed", player.vodActors.getText().toString());
		assertEquals(View.GONE, player.epgBar.getVisibility());
	}

	@Test
	public void itemsTheServerDoesNotKnowLeaveTheirBarHidden() throws Exception {
		// The server has no info for these two items, so their bars stay INVISIBLE rather than
		// GONE; the clock text serves as the sign that the screen has updated.
		final PlayerActivity film = openPlayer(1, 2, 0).get();
		waitFor(() -> film.currentTime.getText().length() > 0);
		assertEquals("Odd Couple", film.channelName.getText().toString());
		assertEquals(View.INVISIBLE, film.vodBar.getVisibility());

		final PlayerActivity live = openPlayer(0, 0, 2).get();
		waitFor(() -> live.currentTime.getText().length() > 0);
		assertEquals("Weather", live.channelName.getText().toString());
		assertEquals(View.INVISIBLE, live.epgBar.getVisibility());
	}

	@Test
	public void nextAfterBrowsingMoviesShowsTheProgrammes() throws Exception {
		final PlayerActivity player = openPlayer(0, 0, 0).get();
		// A middle tap opens the popup, switching to movies changes only the grid, and a second
		// tap closes it; next then steps within the live category that is still playing.
		tap(player, 600);
		player.movieButton.performClick();
		tap(player, 600);

		player.nextButton.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1));
		waitFor(() -> player.epgBar.getVisibility() == View.VISIBLE);
		assertEquals("City News", player.channelName.getText().toString());
		assertEquals(View.VISIBLE, player.epgBar.getVisibility());
		assertEquals(View.GONE, player.vodBar.getVisibility());
	}

	@Test
	public void stopSavesThePositionAndTheNextStartRestoresIt() throws Exception {
		org.videolan.libvlc.MediaPlayer.length = 600000;
		// Movies, first category, item 1 (Night Run), with a 600 s length.
		ActivityController<PlayerActivity> controller = openPlayer(1, 0, 1);
		// Three seconds of looper time must advance the player by exactly 3000 ms.
		long time = controller.get().mediaPlayer.getTime() + 3000;
		idle(3000);
		// Pausing and stopping the activity saves the time and the item in preferences.
		controller.pause().stop();
		long saved = AppData.prefs.getLong("player_time", 0);
		assertEquals(time, saved);
		assertEquals(1, AppData.prefs.getInt("player_chn", 0));

		// A player started without an intent reopens the saved item from preferences and seeks to
		// the saved time once Playing arrives.
		PlayerActivity next = Robolectric.buildActivity(PlayerActivity.class).setup().get();
		idle(600);
		assertEquals("Night Run", next.channelName.getText().toString());
		assertTrue(next.mediaPlayer.getTime() >= saved);
		idle(500);
		// 3000 ms shows as 00:03.
		assertEquals("00:03", next.positionText.getText().toString());
	}

	/**
	 * Title texts of the channel grid, read through fresh views from the adapter.
	 */
	static java.util.List<String> titles(PlayerActivity player) {
		return texts(player.channelList, R.id.item_title);
	}
}
