/*
 * Base activity that adds a short tap vibration and picks its theme from the stored bcc
 * preference.
 */
package app.alert;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;

import app.alert.device.PinkPrefsActivity;
import altelix.app.battery.charge.notification.R;

public class VibratingThemedActivity extends PinkPrefsActivity{

	public void vibrateTap() {
		final Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 10 milliseconds.
		v.vibrate(10);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bcc true picks DarkTheme; false or unset picks LightTheme, since getBcc defaults to
        // false.
        setTheme(getBcc() ? R.style.DarkTheme : R.style.LightTheme);
    }
}
