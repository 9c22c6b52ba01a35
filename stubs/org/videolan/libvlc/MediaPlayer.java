/*
 * Stand-in for libVLC's MediaPlayer: it decodes and shows nothing. It keeps the player's state
 * (stopped, opening, playing, paused) and a playback clock on Android's SystemClock, and sends
 * its events to the listener on the main thread, as libVLC does.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import org.videolan.libvlc.interfaces.IVLCVout;

import java.util.ArrayList;

public class MediaPlayer {
	/** Length in ms of every media played, set by a test or a try; 0 is a live stream, not seekable. */
	public static long length = 0;
	/** ms that a media takes to open */
	public static final long OPEN_TIME = 500;
	/** ms between two TimeChanged events */
	public static final long TICK = 500;

	public interface EventListener {
		void onEvent(Event event);
	}

	public static class Event {
		public static final int Opening = 0x102;
		public static final int Buffering = 0x103;
		public static final int Playing = 0x104;
		public static final int Paused = 0x105;
		public static final int Stopped = 0x106;
		public static final int EndReached = 0x109;
		public static final int TimeChanged = 0x10b;
		public static final int LengthChanged = 0x111;

		public final int type;
		private final long value;

		Event(int type, long value) {
			this.type = type;
			this.value = value;
		}

		public long getTimeChanged() {
			return value;
		}

		public long getLengthChanged() {
			return value;
		}

		public float getBuffering() {
			return value;
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<IVLCVout.Callback> callbacks = new ArrayList<>();
	private EventListener listener;
	private Media media;
	private int state = Media.State.Stopped;
	// the clock's reading at time 0 while playing
	private long startedAt;
	// the time while not playing
	private long time;

	private final IVLCVout vout = new IVLCVout() {
		// Nothing is drawn here, unlike libVLC, which renders video into this surface.
		public void setVideoView(SurfaceView videoSurfaceView) {
		}

		public void addCallback(Callback callback) {
			callbacks.add(callback);
		}

		public void attachViews() {
			for (Callback callback : callbacks) {
				callback.onSurfacesCreated(this);
			}
		}

		public void setWindowSize(int width, int height) {
		}
	};

	private final Runnable opened = new Runnable() {
		public void run() {
			// Every media reports the same static length, unlike libVLC, which takes it from the
			// media itself.
			send(Event.LengthChanged, length);
			send(Event.Buffering, 100);
			start();
		}
	};

	private final Runnable tick = new Runnable() {
		public void run() {
			long now = getTime();
			if (length > 0 && now >= length) {
				stop();
				send(Event.EndReached, 0);
				return;
			}
			send(Event.TimeChanged, now);
			handler.postDelayed(this, TICK);
		}
	};

	/**
	 * The LibVLC instance is ignored, while libVLC builds its native player on it.
	 */
	public MediaPlayer(LibVLC libVLC) {
	}

	public void setEventListener(EventListener listener) {
		this.listener = listener;
	}

	public IVLCVout getVLCVout() {
		return vout;
	}

	public void setMedia(Media media) {
		stop();
		this.media = media;
	}

	public void play() {
		if (state == Media.State.Paused) {
			start();
		} else if (state == Media.State.Stopped && media != null) {
			state = Media.State.Opening;
			send(Event.Opening, 0);
			handler.postDelayed(opened, OPEN_TIME);
		}
	}

	private void start() {
		state = Media.State.Playing;
		startedAt = SystemClock.uptimeMillis() - time;
		send(Event.Playing, 0);
		handler.postDelayed(tick, TICK);
	}

	public void pause() {
		if (state == Media.State.Playing) {
			time = getTime();
			state = Media.State.Paused;
			handler.removeCallbacks(tick);
			send(Event.Paused, 0);
		}
	}

	public void stop() {
		if (state != Media.State.Stopped) {
			handler.removeCallbacks(opened);
			handler.removeCallbacks(tick);
			state = Media.State.Stopped;
			time = 0;
			send(Event.Stopped, 0);
		}
	}

	/**
	 * Only stops and drops the listener, while libVLC also frees the native player.
	 */
	public void release() {
		stop();
		listener = null;
	}

	public boolean isPlaying() {
		return state == Media.State.Playing;
	}

	public int getPlayerState() {
		return state;
	}

	public boolean isSeekable() {
		return length > 0 && state != Media.State.Stopped;
	}

	public long getTime() {
		return state == Media.State.Playing ? SystemClock.uptimeMillis() - startedAt : time;
	}

	public void setTime(long time) {
		if (isSeekable()) {
			this.time = time;
			startedAt = SystemClock.uptimeMillis() - time;
			send(Event.TimeChanged, time);
		}
	}

	private void send(final int type, final long value) {
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onEvent(new Event(type, value));
				}
			}
		});
	}
}
