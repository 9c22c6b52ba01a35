package com.GalriNor.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.Arrays;

import org.junit.Test;

public class PlayerActivityTest extends ScreenTest {
	@Test
	public void opensOnTheSavedItem() throws Exception {
		PlayerActivity player = openPlayer(1, 1, 0).get();

		assertTrue(player.movieButton.isChecked());
		assertEquals(Arrays.asList("Action", "Drama", "Comedy"), names(player.categoryList));
		assertEquals(Arrays.asList("Long Road"), names(player.channelList));
		assertEquals("Drama", player.categoryName.getText().toString());
		assertEquals("Long Road", player.channelName.getText().toString());
		assertTrue(player.mediaPlayer.isPlaying());
		assertEquals(View.GONE, player.loadingBar.getVisibility());
	}
}
