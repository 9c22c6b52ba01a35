/*
 * Checks the login screen against the test server. A saved code is shown and sent on start, an
 * empty code is stopped before any request, and a refused code leaves the screen and preferences
 * untouched. An accepted answer fills AppData and opens the player, and Yes on the erase page
 * clears the code and returns to login.
 */
package com.GalriNor.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import model.AppData;

public class LoginActivityTest extends ScreenTest {
	/**
	 * The message the test server returns for both 777 and 123456.
	 */
	static final String REFUSAL = "This code is not valid or has expired";

	@Test
	public void startShowsTheSavedCodeAndSendsIt() throws Exception {
		// Saved before the activity is built, so onCreate finds the code and logs in on its own.
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
				.edit().putString("active_code", "777").commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		assertEquals("777", login.codeEdit.getText().toString());
		assertEquals(android.os.Build.MODEL, AppData.model);
		// Checks only that a MAC string was read, not its value.
		assertTrue(AppData.mac.length() > 0);
		// Login runs on an AsyncTask, so the toast appears only after the background request
		// finishes and the looper runs.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(REFUSAL, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEmptyCodeIsNotSent() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		login.findViewById(R.id.login_button).performClick();
		// Gives any wrongly started request time to answer; a single toast then shows that none
		// was sent.
		Thread.sleep(300);
		idle(100);
		assertEquals("Enter your active code", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void theLicenceCheckRefusesATypedCode() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		login.codeEdit.setText("123456");
		login.findViewById(R.id.login_button).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(REFUSAL, ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		// The refused code is not saved.
		assertEquals("", AppData.prefs.getString("active_code", ""));
	}

	@Test
	public void anAnswerWithAHashOpensThePlayer() throws Exception {
		// openPlayer feeds a successful answer with hash h and code 1234 straight to
		// onLoginAnswer.
		PlayerActivity player = openPlayer(0, 0, 0).get();

		assertEquals("1234", AppData.prefs.getString("active_code", ""));
		assertEquals("h", AppData.hash);
		assertEquals(2, AppData.liveCategories.size());
		assertEquals(3, AppData.movieCategories.size());
		assertEquals("World News", player.channelName.getText().toString());
	}

	@Test
	public void yesOnTheErasePageLogsOut() throws Exception {
		PlayerActivity player = openPlayer(0, 0, 0).get();
		player.infoButton.performClick();
		// Info category 3 is the erase page, whose items are No and then Yes.
		click(player.categoryList, 3);

		// No keeps the player open.
		click(player.channelList, 0);
		assertFalse(player.isFinishing());
		click(player.channelList, 1);
		assertTrue(player.isFinishing());
		// The code is emptied rather than removed, since a null default would otherwise come back.
		assertEquals("", AppData.prefs.getString("active_code", null));
		Intent next = shadowOf(player).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Login started with that intent shows an empty field, so no automatic login follows.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals("", login.codeEdit.getText().toString());
	}
}
