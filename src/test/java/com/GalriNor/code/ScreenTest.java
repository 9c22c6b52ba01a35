/*
 * Shared base for the screen tests. It runs under Robolectric on a 960 by 540 landscape mdpi
 * screen and starts one test server for the whole run. Its helpers open the player the way a real
 * login does, advance the main looper, wait for background results, read grid texts and build
 * taps, keys and touches. Tests use idle to advance virtual time for posted work, and waitFor when
 * a real background thread must finish first.
 */
package com.GalriNor.code;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import model.AppData;
import server.IptvServer;

/** Starts the IPTV server stand-in as the proxy and opens screens as the app does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public abstract class ScreenTest {
	/**
	 * Static, so it is started once and shared by every test in the same JVM.
	 */
	static IptvServer server;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = IptvServer.startAsProxy();
		}
		// Resets the media length before each test, so tests that need a duration set it after
		// this runs.
		org.videolan.libvlc.MediaPlayer.length = 0;
	}

	/** Opens the login screen, answers its licence check with a made-up success, opens the player. */
	ActivityController<PlayerActivity> openPlayer(int mode, int category, int item) throws Exception {
		// Building the login screen sets AppData.prefs and editor, which the next line writes
		// through.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The mode, category and item the player opens on must be stored before it starts.
		AppData.editor.putInt("player_mode", mode).putInt("player_cat", category).putInt("player_chn", item).commit();
		// Copies the server's data and adds the licence fields; calling onLoginAnswer directly
		// skips the network request.
		login.onLoginAnswer("1234", new org.json.JSONObject(server.data.toString())
				.put("hash", "h").put("expire", "2027-06-30").put("notice", "Welcome")
				.put("nchn", 5).put("nmovie", 5).put("nserie", 2).toString());
		// Builds the player from the intent that login started.
		Intent next = shadowOf(login).getNextStartedActivity();
		ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, next).setup();
		// 600 ms of looper time lets the first item open and start playing.
		idle(600);
		return controller;
	}

	static void idle(long ms) {
		// Advances the main looper's clock, running tasks posted up to that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper until the condition holds, while background tasks finish. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up silently after 500 rounds of 10 ms, about 5 s, and leaves the caller's asserts
		// to report the failure.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static ArrayList<String> names(GridView grid) {
		return texts(grid, R.id.item_name);
	}

	/** The text of the view with this id in each of the grid's items. */
	static ArrayList<String> texts(GridView grid, int id) {
		ArrayList<String> texts = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Asks the adapter for a new view each time instead of reading the grid's children, so
			// items off screen are read too.
			texts.add(text(grid.getAdapter().getView(i, null, grid), id));
		}
		return texts;
	}

	static void click(GridView grid, int position) {
		// The position is passed as both position and id, matching the adapters' getItemId.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	static void key(PlayerActivity activity, int keyCode, int action) {
		// Sends only the one action given, so down and up must be sent separately.
		activity.dispatchKeyEvent(new KeyEvent(action, keyCode));
	}

	/** A tap on the screen at x, half-way down. */
	static void tap(PlayerActivity player, float x) {
		// The same point with no move between down and up reads as a tap.
		player.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, 270));
		player.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, 270));
	}

	static MotionEvent event(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, and metaState is 0.
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}
}
