/*
 * Stand-in for libVLC's Media: the address of what MediaPlayer plays. See MediaPlayer.
 */
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
	/**
	 * libVLC also has NothingSpecial, Ended and Error.
	 */
	public static class State {
		public static final int Opening = 1;
		public static final int Playing = 3;
		public static final int Paused = 4;
		public static final int Stopped = 5;
	}

	public final Uri uri;

	public Media(LibVLC libVLC, Uri uri) {
		this.uri = uri;
	}
}
