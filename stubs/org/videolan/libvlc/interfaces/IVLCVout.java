/*
 * Stand-in for libVLC's video output interface. See MediaPlayer.
 */
package org.videolan.libvlc.interfaces;

import android.view.SurfaceView;

/**
 * libVLC's interface also has detachViews and removeCallback.
 */
public interface IVLCVout {
	interface Callback {
		void onSurfacesCreated(IVLCVout vlcVout);

		void onSurfacesDestroyed(IVLCVout vlcVout);
	}

	void setVideoView(SurfaceView videoSurfaceView);

	void addCallback(Callback callback);

	void attachViews();

	void setWindowSize(int width, int height);
}
