/*
 * Restarts the battery management service after the phone boots. One minute later it arms a single
 * exact wake-up alarm 30 minutes ahead, delivered to ServiceAlarmReceiver. The boot context is
 * kept in a field so the delayed runnable can reach it. Failures other than IllegalStateException
 * are written to the Crashlytics log rather than thrown.
 */
package altelix.app.battery.charge.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import altelix.app.battery.charge.notification.common.ServiceAlarmReceiver;

import java.util.Arrays;

public class BootStart extends BroadcastReceiver {

    public FirebaseCrashlytics crashlytics; //크래쉬로그를 기록하기위한 선언

    public Context context;

    @Override
    public void onReceive(Context context, Intent intent) {

            this.context = context;

            // Only the boot-completed action is handled.
            if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){

                try{

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent startSvc = new Intent(context, BatteryManageService.class);
                        context.startForegroundService(startSvc);
                    }else {
                        Intent startSvc = new Intent(context, BatteryManageService.class);
                        context.startService(startSvc);
                    }

                    // The Handler is bound to the thread running onReceive, so the alarm is armed
                    // there after 60000 ms.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scheduleAlarm(BootStart.this.context);
                        }
                    }, 60000);

                }catch(IllegalStateException isex){}catch(Exception e){
                    // IllegalStateException is swallowed without a trace; any other exception is
                    // logged with its message and stack trace.
                    crashlytics = FirebaseCrashlytics.getInstance();
                    StringBuilder errorScan = new StringBuilder();
                    errorScan.append("BootStart:onReceive:휴대폰 전원을 켠 후 startForeground()를 5초이내에 호출하지 못했습니다.\n");
                    errorScan.append(e.getMessage()+"\n"+Arrays.toString(e.getStackTrace()));
                    crashlytics.log(errorScan.toString());
                }

            }
    }

    public final void scheduleAlarm(Context context){

        try {

            Intent intent = new Intent(context, ServiceAlarmReceiver.class);

            // The fixed request code 2010 with no flags means repeated calls reuse one
            // PendingIntent, so a new alarm replaces the previous one.
            PendingIntent sender = PendingIntent.getBroadcast(context, 2010, intent, 0);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            long firstTime = System.currentTimeMillis();
            // 30*60*1000 = 1,800,000 ms. The alarm fires once at now plus this interval and does
            // not repeat by itself.
            long intervalTime = 30*60*1000;          //30분

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 this call still fires while the device dozes.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, firstTime + intervalTime, sender);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, firstTime + intervalTime, sender);
            }


        }catch(Exception e){
            crashlytics = FirebaseCrashlytics.getInstance();
            StringBuilder errorScan = new StringBuilder();
            errorScan.append("alarmManager호출 오류\n");
            errorScan.append(e.getMessage()+"\n"+Arrays.toString(e.getStackTrace()));
            crashlytics.log(errorScan.toString());
        }

    }

}
