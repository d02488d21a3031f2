package app.alert;

import altelix.app.battery.charge.notification.BatteryPinkStatusAlertActivity;

import java.util.TimerTask;

public class BatteryAlertFieldTask extends TimerTask {
	public final BatteryPinkStatusAlertActivity activity;

	public BatteryAlertFieldTask(BatteryPinkStatusAlertActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Runs on the Timer thread, so fadeImage is handed to the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.fadeImage(activity.redImage);
			}
		});
	}	
}
