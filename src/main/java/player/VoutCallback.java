/*
 * Reports the screen's pixel size to libvlc's video output when its surfaces are created. Nothing
 * needs doing when they are destroyed.
 */
package player;

import android.util.DisplayMetrics;

import com.GalriNor.code.PlayerActivity;

import org.videolan.libvlc.interfaces.IVLCVout;

/**
 * Gives the video output the window size once its surfaces exist.
 */
public class VoutCallback implements IVLCVout.Callback {
	private PlayerActivity activity;
	/**
	 * This is the output that gets sized, not the one passed to the callbacks.
	 */
	private IVLCVout vout;

	public VoutCallback(PlayerActivity activity, IVLCVout vout) {
		this.activity = activity;
		this.vout = vout;
	}

	@Override
	public void onSurfacesCreated(IVLCVout vlcVout) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		vout.setWindowSize(metrics.widthPixels, metrics.heightPixels);
	}

	@Override
	public void onSurfacesDestroyed(IVLCVout vlcVout) {
	}
}
