/*
 * Runs a draggable overlay window on top of other apps, inflated from dialog_game_mode and added
 * to the WindowManager in onCreate. touchListener moves the whole overlay by rewriting
 * layoutParams.x and y. Two child layouts act as buttons: one stops this service, and the other
 * also turns off the "nGameMode" preference, cancels the AlarmReceiver alarm and restarts
 * BatteryManageService when it is not running. Stopping the service leads to onDestroy, which
 * removes the overlay, and a failed addView stops the service straight away.
 */
package altelix.app.battery.charge.notification.common;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import altelix.app.battery.charge.notification.BatteryManageService;
import altelix.app.battery.charge.notification.R;

//게임 모드 - 터치 서비스
public class AlwaysTopTouchService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public View layoutView;
    public WindowManager.LayoutParams layoutParams;
    public WindowManager windowManager;

    /**
     * Finger and overlay positions are captured on ACTION_DOWN. Each move is measured from these,
     * not from the previous move event.
     */
    public float touchStartRawX;
    public float touchStartRawY;
    public int viewStartX;
    public int viewStartY;

    /**
     * Becomes true once the finger is 5 px or more from its ACTION_DOWN point on either axis, and
     * is reset to false when a move stays closer than that.
     */
    public boolean dragged = false;

    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dragged = false;
                    touchStartRawX = motionEvent.getRawX();
                    touchStartRawY = motionEvent.getRawY();
                    viewStartX = layoutParams.x;
                    viewStartY = layoutParams.y;
                    break;
                case MotionEvent.ACTION_UP:

                    if (dragged) {

                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    dragged = true;
                    // Raw coordinates are screen-based, so the delta stays correct while the
                    // window moves under the finger. Example: with the overlay at (100, 200), a
                    // finger moving 30 px right and 10 px up gives dx = 30 and dy = -10, and the
                    // overlay goes to (130, 190).
                    int dx = (int)(motionEvent.getRawX() - touchStartRawX);
                    int dy = (int)(motionEvent.getRawY() - touchStartRawY);

                    // Moves of up to 4 px on both axes are treated as jitter and do not reposition
                    // the overlay.
                    if (-5 < dx && dx < 5 && -5 < dy && dy < 5) {
                        dragged = false;
                    } else {
                        layoutParams.x = viewStartX + dx;
                        layoutParams.y = viewStartY + dy;
                        windowManager.updateViewLayout(layoutView, layoutParams);
                    }
                    break;
                default:
                    break;
            }
            // Returning true consumes every event on the root view, so a DOWN keeps delivering the
            // MOVE and UP events this drag logic relies on.
            return true;
        }
    };

    /**
     * Matches by fully qualified class name, so renaming or moving BatteryManageService requires
     * updating this string. Any error counts as not running.
     */
    public boolean isServiceRunning() {
        boolean isServiceFound = false;
        try {

            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
            {
                if ("altelix.app.battery.charge.notification.BatteryManageService".equals(service.service.getClassName()))
                    isServiceFound = true;
            }
        } catch(Exception e) { }

        return isServiceFound;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {

            LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            layoutView = inflater.inflate( R.layout.dialog_game_mode, null );
            layoutView.setOnTouchListener(touchListener);

            LinearLayout endGameLayout = layoutView.findViewById(R.id.linearLayout3);
            endGameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent removeTouchServiceIntent =
                            new Intent(getApplicationContext(), AlwaysTopTouchService.class);

                    stopService(removeTouchServiceIntent);
                }
            });

            LinearLayout noMoreTodayLayout = layoutView.findViewById(R.id.linearLayout4);
            noMoreTodayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences prefs = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putBoolean("nGameMode", false);
                    edit.apply();

                    Intent removeTouchServiceIntent =
                            new Intent(getApplicationContext(), AlwaysTopTouchService.class);

                    stopService(removeTouchServiceIntent);

                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                    Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
                    // Request code 2018 and an intent for AlarmReceiver must match the
                    // PendingIntent used when the alarm was set, or cancel matches nothing.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                            2018, intent, 0);
                    alarmManager.cancel(pendingIntent);


                    if (!isServiceRunning()) { //해제 전 앱 죽었으면
                        Intent runAlertServiceIntent =
                                new Intent(getApplicationContext(), BatteryManageService.class);

                        startService(runAlertServiceIntent);

                    }
                }
            });

            // TYPE_PHONE places the view above other apps. FLAG_NOT_FOCUSABLE keeps key input such
            // as back going to the app underneath. WRAP_CONTENT sizes the window to the layout.
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            // With top-left gravity, x and y are offsets from the screen's top-left corner, which
            // is what the drag arithmetic assumes.
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            windowManager.addView(layoutView, layoutParams);
            
        } catch(Exception e) {
            // Without the overlay, for example when the window is refused, the service ends.
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, and a recreation
        // runs onCreate again, re-adding the overlay.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removed only when addView attached it, which gives the view a parent. Cleared after
        // removal so a second call does not remove the view again.
        if ( layoutView != null && layoutView.getParent() != null ) {
            windowManager.removeView(layoutView);
            layoutView = null;
        }
    }

}
