/*
 * Timer task that calls the activity's static stopAlertFor directly on the Timer thread, without
 * posting to the UI thread.
 */
package app.alert;

import altelix.app.battery.charge.notification.BatteryPinkStatusAlertActivity;

import java.util.TimerTask;

public class BatteryAlertUpdateTask extends TimerTask {
	public final BatteryPinkStatusAlertActivity activity;

	public BatteryAlertUpdateTask(BatteryPinkStatusAlertActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		BatteryPinkStatusAlertActivity.stopAlertFor(activity); 
	}	
}
