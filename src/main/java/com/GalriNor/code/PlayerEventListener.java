/*
 * Turns libvlc player events into the player screen's views and fields. Opening and buffering
 * below 100 percent show the loading bar, while Playing hides it and applies any pending resume
 * time once. LengthChanged stores the duration in seconds and shows it, and TimeChanged updates
 * position and progress unless the user is seeking. All state lives on the PlayerActivity given at
 * construction, which it reads and writes directly.
 */
package com.GalriNor.code;

import android.view.View;

import org.videolan.libvlc.MediaPlayer;

/**
 * Follows the player on the player screen: duration, position and progress, the loading bar, the
 * controls bar hiding itself, and the saved playback time resumed once.
 */
public class PlayerEventListener implements MediaPlayer.EventListener {
	// ms of playback after hideControlsTime before the controls bar hides itself
	public static final long HIDE_DELAY = 5000;

	private PlayerActivity activity;

	public PlayerEventListener(PlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onEvent(MediaPlayer.Event event) {
		switch (event.type) {
			case MediaPlayer.Event.Opening:
				activity.loadingBar.setVisibility(View.VISIBLE);
				break;
			case MediaPlayer.Event.Buffering:
				// Buffering reports a percentage, so the bar hides only when it reaches 100.
				activity.loadingBar.setVisibility(event.getBuffering() < 100f ? View.VISIBLE : View.GONE);
				break;
			case MediaPlayer.Event.Playing:
				activity.loadingBar.setVisibility(View.GONE);
				// 恢复上次播放时间，只恢复一次
				if (activity.lastPlaybackTime > 0) {
					activity.mediaPlayer.setTime(activity.lastPlaybackTime);
					activity.lastPlaybackTime = 0;
				}
				break;
			case MediaPlayer.Event.LengthChanged:
				// duration is in seconds
				activity.duration = event.getLengthChanged() / 1000;
				activity.durationText.setText(format(activity.duration));
				break;
			case MediaPlayer.Event.TimeChanged:
				long time = event.getTimeChanged();
				if (!activity.seeking) {
					activity.positionText.setText(format(time / 1000));
					// Progress runs 0 to 100 as ms divided by 10 and then by seconds; e.g. 6000 ms
					// of a 600 s film gives 6000/10/600 = 1. A zero duration skips this and avoids
					// dividing by zero.
					if (activity.duration > 0) {
						// ms * 100 / (s * 1000)
						activity.progressBar.setProgress((int) (time / 10 / activity.duration));
					}
				}
				// Hides the controls once media time passes hideControlsTime by more than
				// HIDE_DELAY, and a hideControlsTime of 0 turns this off; it depends on
				// TimeChanged events, so nothing hides while no time events arrive.
				if (activity.hideControlsTime > 0 && time > activity.hideControlsTime + HIDE_DELAY) {
					activity.controlsBar.setVisibility(View.GONE);
				}
				break;
		}
	}

	/**
	 * Uses h:mm:ss from one hour up and mm:ss below it; e.g. 306 s gives 05:06 and 3725 s gives
	 * 1:02:05.
	 */
	private static String format(long seconds) {
		if (seconds >= 3600) {
			return String.format("%d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
		}
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
