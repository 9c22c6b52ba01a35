/*
 * Stand-in for libVLC's LibVLC, so that the app builds and runs here without the native
 * libraries, which are built for Android devices. It holds no engine; see MediaPlayer.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {
	public LibVLC(Context context, List<String> options) {
	}

	/**
	 * Discarded here, while libVLC uses it for HTTP.
	 */
	public void setUserAgent(String name, String http) {
	}

	public void release() {
	}
}
