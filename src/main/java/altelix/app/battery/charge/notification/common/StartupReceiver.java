/*
 * On each received broadcast, starts BatteryManageService at once and, 60 seconds later through a
 * Handler, schedules the ServiceAlarmReceiver check for 30 minutes after that. The first check
 * therefore comes about 31 minutes after the broadcast.
 */
package altelix.app.battery.charge.notification.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import altelix.app.battery.charge.notification.BatteryManageService;

public class StartupReceiver extends BroadcastReceiver {

    /**
     * Holds the receiver's context for the delayed runnable, and is overwritten on every
     * broadcast.
     */
    public Context savedContext;

    /**
     * Builds the same PendingIntent as ConnectReceiver (request code 2010, ServiceAlarmReceiver),
     * so this alarm replaces any one pending from there. The delay is 1,800,000 ms, and any
     * failure, such as a null AlarmManager, is swallowed.
     */
    public final void scheduleServiceAlarm(Context context) {
        try{
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent activeIntent = new Intent(context, ServiceAlarmReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    2010, activeIntent, 0);

            long nowTime = System.currentTimeMillis();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nowTime + (1 * 1000 * 60 * 30), pendingIntent);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, nowTime + (1 * 1000 * 60 * 30), pendingIntent);
            }

        } catch(Exception e) { }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            savedContext = context;
            //부팅이 끝남
            //1. Service 작동
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent runAlertServiceIntent =
                        new Intent(context, BatteryManageService.class);

                context.startForegroundService(runAlertServiceIntent);
            } else {
                Intent runAlertServiceIntent =
                        new Intent(context, BatteryManageService.class);

                context.startService(runAlertServiceIntent);
            }

            // new Handler() binds to the thread calling onReceive, normally the main thread, which
            // runs the scheduling 60 s later.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //2. Schedule a task of knowing whether a service failed to operate
                    scheduleServiceAlarm(savedContext);
                }
            }, 60 * 1000); //Wait 60 seconds

        } catch(Exception e) { }
    }
}
