/*
 * Launches LoginActivity, calls idle(1000), then prints each visible TextView that has an id,
 * depth first: its class, resource entry name, text and any hint.
 */
package com.GalriNor.code;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Not a test: the README's start command. It launches the launcher activity under Robolectric,
 * with the IPTV server stand-in as the proxy, and prints what its screen shows.
 */
public class StartApp extends ScreenTest {
	@Test
	public void start() throws Exception {
		// setup() runs create through resume and visible, so the layout exists before it is
		// printed.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		idle(1000);
		print(login.getWindow().getDecorView());
	}

	static void print(View view) {
		// A hidden or gone view is skipped along with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Views without an id are skipped, since getResourceEntryName throws for NO_ID.
		if (view instanceof TextView && view.getId() != View.NO_ID) {
			TextView text = (TextView) view;
			System.out.println(view.getClass().getSimpleName() + " " + view.getResources().getResourceEntryName(view.getId())
					+ ": \"" + text.getText() + "\"" + (text.getHint() == null ? "" : " (hint: " + text.getHint() + ")"));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
