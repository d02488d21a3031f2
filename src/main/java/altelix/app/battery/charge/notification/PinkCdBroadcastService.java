/*
 * Once created, waits the number of minutes stored under "nTrickleTimes" and then sends the
 * countdown_br broadcast a single time. If setting up the timer throws, it broadcasts at once
 * instead. Destroying the service cancels a countdown that has not finished.
 */
package altelix.app.battery.charge.notification;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

public class PinkCdBroadcastService extends Service {
   public Intent countdownIntent = new Intent("altelix.app.battery.charge.notification.countdown_br");
   public CountDownTimer countDownTimer = null;
   public PinkCdBroadcastService() {
   }

   @Override
   public IBinder onBind(Intent intent) {
      // Returning null means clients cannot bind to this service; it is only started.
      return null;
   }
   @Override
   public void onCreate() {
      super.onCreate();
      try {
         Log.i("CBS", "Starting timer...");
         SharedPreferences prefs = this.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
         // Converts minutes to milliseconds: the default 5 gives 300000 ms. onTick is empty
         // because only the end of the countdown matters.
         int countdownMillis = prefs.getInt("nTrickleTimes", 5) * 60 * 1000;
         this.countDownTimer = new CountDownTimer(countdownMillis, 1000L) {
            @Override
            public void onTick(long l) {}
            @Override
            public void onFinish() {
               PinkCdBroadcastService.this.sendBroadcast(PinkCdBroadcastService.this.countdownIntent);
            }
         };
         this.countDownTimer.start();
      }
      catch(Exception ex) {
         this.countDownTimer = null;
         this.sendBroadcast(this.countdownIntent);
      }
   }
   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      return super.onStartCommand(intent, flags, startId);
   }

   @Override
   public void onDestroy() {
      this.countDownTimer.cancel();
      super.onDestroy();
   }
}
