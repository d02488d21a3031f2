/*
 * Timer task that calls finish on the held activity when it fires, running on the Timer's own
 * thread.
 */
package app.alert;

import altelix.app.battery.charge.notification.PluginNotiPinkActivity;

import java.util.TimerTask;

public class PluginFinishTask extends TimerTask {
	public final PluginNotiPinkActivity activity;
	
	public PluginFinishTask(PluginNotiPinkActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.finish();
	}
}
