/*
 * Starts BatteryManageService when the broadcast arrives and schedules an exact wake-up alarm to
 * ServiceAlarmReceiver 30 minutes later, which restarts the service if it has stopped by then.
 */
package altelix.app.battery.charge.notification.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import altelix.app.battery.charge.notification.BatteryManageService;

public class ConnectReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent runAlertServiceIntent =
                        new Intent(context, BatteryManageService.class);

                // From Android O, a service started from the background must be started as a
                // foreground service, and it then has to call startForeground shortly after.
                context.startForegroundService(runAlertServiceIntent);
            } else {
                Intent runAlertServiceIntent =
                        new Intent(context, BatteryManageService.class);

                context.startService(runAlertServiceIntent);
            }

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent activeIntent = new Intent(context, ServiceAlarmReceiver.class);
            // Request code 2010 with this intent builds the same PendingIntent StartupReceiver
            // builds, so each scheduling replaces the pending alarm instead of adding another.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    2010, activeIntent, 0);

            long nowTime = System.currentTimeMillis();
            if (alarmManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 1 * 1000 * 60 * 30 is 1,800,000 ms, or 30 minutes. The AllowWhileIdle
                    // variant can fire during Doze.
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nowTime + (1 * 1000 * 60 * 30), pendingIntent);
                } else {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, nowTime + (1 * 1000 * 60 * 30), pendingIntent);
                }
            }
        } catch(Exception ex) { }
    }
}
