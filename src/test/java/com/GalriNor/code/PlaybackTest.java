/*
 * Drives the player screen with taps, drags and key events and checks what it shows. The tests
 * cover position, progress and auto-hiding controls, and play, pause and stop through the button
 * and the media keys. They also cover previous and next stopping at the category's ends, seeking
 * by bar and keys, taps toggling popup and controls, drags setting volume and brightness, and the
 * back-key sequence. ScreenTest fixes the screen at 960 by 540 px, so x 100 is the left side, 600
 * the middle and 900 the right.
 */
package com.GalriNor.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class PlaybackTest extends ScreenTest {
	@Test
	public void playbackFollowsThePlayer() throws Exception {
		// The duration the player reports, in ms; 600000 ms is 600 s, shown as 10:00.
		MediaPlayer.length = 600000;
		PlayerActivity player = openPlayer(1, 0, 0).get();
		assertEquals("10:00", player.durationText.getText().toString());

		// A right-side tap shows the controls and starts their hide timer.
		tap(player, 900);
		assertEquals(View.VISIBLE, player.controlsBar.getVisibility());
		// Six seconds of playback give position 00:06 and progress 6000/10/600 = 1, and they pass
		// the 5000 ms HIDE_DELAY, so the bar hides.
		idle(6000);
		assertEquals("00:06", player.positionText.getText().toString());
		assertEquals(1, player.progressBar.getProgress());
		assertEquals(View.GONE, player.controlsBar.getVisibility());

		// Next moves from The Chase to Night Run; the loading bar shows while the item opens and
		// hides once Playing arrives.
		player.nextButton.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1));
		idle(100);
		assertEquals(View.VISIBLE, player.loadingBar.getVisibility());
		idle(500);
		assertEquals(View.GONE, player.loadingBar.getVisibility());
		assertEquals("Night Run", player.channelName.getText().toString());
	}

	@Test
	public void playButtonAndMediaKeysPauseResumeAndStop() throws Exception {
		PlayerActivity player = openPlayer(0, 0, 0).get();

		// Each touch on the play button toggles between paused and playing.
		player.playButton.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1));
		assertEquals(Media.State.Paused, player.mediaPlayer.getPlayerState());
		player.playButton.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1));
		assertTrue(player.mediaPlayer.isPlaying());
		key(player, KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.ACTION_DOWN);
		assertEquals(Media.State.Paused, player.mediaPlayer.getPlayerState());
		key(player, KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.ACTION_DOWN);
		assertTrue(player.mediaPlayer.isPlaying());
		key(player, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.ACTION_DOWN);
		assertEquals(Media.State.Paused, player.mediaPlayer.getPlayerState());
		// STOP while paused leaves the player paused.
		key(player, KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.ACTION_DOWN);
		assertEquals(Media.State.Paused, player.mediaPlayer.getPlayerState());
		key(player, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.ACTION_DOWN);
		// From playing, STOP stops the player.
		key(player, KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.ACTION_DOWN);
		assertFalse(player.mediaPlayer.isPlaying());
		// PLAY_PAUSE after a stop reopens the same item, which needs the 600 ms idle to reach
		// playing.
		key(player, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.ACTION_DOWN);
		idle(600);
		assertTrue(player.mediaPlayer.isPlaying());
		assertEquals("World News", player.channelName.getText().toString());
		// Enter opens the popup.
		key(player, KeyEvent.KEYCODE_ENTER, KeyEvent.ACTION_DOWN);
		assertEquals(View.VISIBLE, player.popupLayout.getVisibility());
	}

	@Test
	public void previousAndNextStopAtTheCategorysEnds() throws Exception {
		// Opens the third movie category, Comedy, on its first item.
		PlayerActivity player = openPlayer(1, 2, 0).get();

		// Previous at the first item, by button and then by key, stays on Odd Couple.
		player.prevButton.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1));
		key(player, KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.ACTION_DOWN);
		assertEquals("Odd Couple", player.channelName.getText().toString());
		// The first next reaches Big Day, the last item, so the second one keeps it.
		player.nextButton.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1));
		player.nextButton.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1));
		assertEquals("Big Day", player.channelName.getText().toString());
		// CHANNEL_DOWN steps back one item within the category.
		key(player, KeyEvent.KEYCODE_CHANNEL_DOWN, KeyEvent.ACTION_DOWN);
		assertEquals("Odd Couple", player.channelName.getText().toString());
		// the third movie category plays while live has two categories
		key(player, KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.ACTION_DOWN);
		// Channel keys move within the playing item's category: up twice reaches Big Day and stops
		// there.
		key(player, KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.ACTION_DOWN);
		assertEquals("Big Day", player.channelName.getText().toString());
		assertEquals("Comedy", player.categoryName.getText().toString());
	}

	@Test
	public void seekBarAndSeekKeys() throws Exception {
		MediaPlayer.length = 600000;
		PlayerActivity player = openPlayer(1, 0, 0).get();
		tap(player, 900);
		idle(100);

		// x is the middle of the bar's track between its paddings, so the tap seeks to half of
		// 600000 ms, which is 300000.
		float x = player.progressBar.getPaddingLeft() + (player.progressBar.getWidth()
				- player.progressBar.getPaddingLeft() - player.progressBar.getPaddingRight()) / 2f;
		player.progressBar.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, 5));
		player.progressBar.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, 5));
		assertEquals(300000, player.mediaPlayer.getTime());

		player.progressBar.requestFocus();
		// One second of holding fast-forward moves the shown position 6 s past 05:00, while the
		// player's time changes only on key up.
		key(player, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, KeyEvent.ACTION_DOWN);
		idle(1000);
		assertEquals("05:06", player.positionText.getText().toString());
		key(player, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, KeyEvent.ACTION_UP);
		assertEquals(306000, player.mediaPlayer.getTime());
		// Two left presses step back 6 s each, from 05:06 to 04:54, and again the seek applies
		// only on key up, at 294000 ms.
		key(player, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.ACTION_DOWN);
		key(player, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.ACTION_DOWN);
		assertEquals("04:54", player.positionText.getText().toString());
		key(player, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.ACTION_UP);
		assertEquals(294000, player.mediaPlayer.getTime());
	}

	@Test
	public void tapsOpenThePopupAndToggleTheControls() throws Exception {
		PlayerActivity player = openPlayer(0, 0, 0).get();

		// Middle taps toggle the popup, and closing it leaves the controls shown; right-side taps
		// toggle the controls.
		tap(player, 600);
		assertEquals(View.VISIBLE, player.popupLayout.getVisibility());
		tap(player, 600);
		assertEquals(View.GONE, player.popupLayout.getVisibility());
		assertEquals(View.VISIBLE, player.controlsBar.getVisibility());
		tap(player, 900);
		assertEquals(View.GONE, player.controlsBar.getVisibility());
		tap(player, 900);
		assertEquals(View.VISIBLE, player.controlsBar.getVisibility());
	}

	@Test
	public void dragsChangeVolumeAndBrightnessWithinTheirLimits() throws Exception {
		PlayerActivity player = openPlayer(0, 0, 0).get();
		View full = player.findViewById(R.id.operation_full);

		// A 540 px drag up on the right sets maximum volume with a full-width percent bar, and a
		// drag down sets 0 with a zero-width bar; the overlay hides after release.
		drag(player, 900, 540);
		assertEquals(player.maxVolume, player.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(full.getLayoutParams().width, player.operationPercent.getLayoutParams().width);
		drag(player, 900, -540);
		assertEquals(0, player.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(0, player.operationPercent.getLayoutParams().width);
		assertEquals(View.INVISIBLE, player.operationView.getVisibility());

		// On the left the drag sets window brightness, clamped at 1.0 and at 0.01 rather than 0.
		drag(player, 100, 540);
		assertEquals(1.0f, player.getWindow().getAttributes().screenBrightness, 0);
		drag(player, 100, -540);
		assertEquals(0.01f, player.getWindow().getAttributes().screenBrightness, 0);
		assertEquals((int) (full.getLayoutParams().width * 0.01f), player.operationPercent.getLayoutParams().width);
	}

	/** Drags from the middle of the screen, up by the given pixels (down if negative), in steps. */
	static void drag(PlayerActivity player, float x, int up) {
		player.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, 270));
		for (int i = 1; i <= 10; i++) {
			// Ten moves of a tenth each; e.g. up 540 goes 270, 216 and on to -270, past the top
			// edge, so the clamping is exercised.
			player.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x, 270 - up * i / 10f));
			if (i == 10) {
				// The overlay must show during the drag, and callers check that it has hidden
				// after the up event.
				assertEquals(View.VISIBLE, player.operationView.getVisibility());
			}
		}
		player.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, 270 - up));
	}

	@Test
	public void backClosesThePopupHidesTheControlsThenExits() throws Exception {
		PlayerActivity player = openPlayer(0, 0, 0).get();

		tap(player, 600);
		// Back first closes the popup, then hides the controls, then asks for a second press, and
		// only that second press finishes.
		key(player, KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_DOWN);
		assertEquals(View.GONE, player.popupLayout.getVisibility());
		assertEquals(View.VISIBLE, player.controlsBar.getVisibility());
		key(player, KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_DOWN);
		assertEquals(View.INVISIBLE, player.controlsBar.getVisibility());
		// Real time passes here, not looper time.
		Thread.sleep(2100);
		key(player, KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_DOWN);
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(player.isFinishing());
		key(player, KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_DOWN);
		assertTrue(player.isFinishing());
	}
}
