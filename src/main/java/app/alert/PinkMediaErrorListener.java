/*
 * Error listener that handles nothing; the activity passed to the constructor is not kept.
 */
package app.alert;

import android.media.MediaPlayer;

import altelix.app.battery.charge.notification.PinkMainActivity;

public class PinkMediaErrorListener implements MediaPlayer.OnErrorListener {
	public PinkMediaErrorListener(PinkMainActivity activity) {
	}
	
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false reports the error as unhandled, so MediaPlayer goes on to call its
		// completion listener.
		return false;
    }
};
