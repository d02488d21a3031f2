/*
 * Runs as a long-lived started service with one receiver for battery, power, headset, screen-on
 * and a custom countdown broadcast. It turns them into a persistent status notification, a
 * home-screen widget refresh, and charge-complete, plug-in, low-battery and battery-health alerts.
 * Each battery-changed broadcast first copies its extras into the public battery fields through
 * updateBatteryState, and the later steps read those fields rather than the intent. State that
 * outlasts one broadcast lives in the "PNK_PREF" preferences: it is read directly and written only
 * through PrefSaveTask, and nIsAlarm serves as the once-per-charge alert flag. When the task is
 * removed or the service is destroyed, scheduleAlarm queues a broadcast to ServiceAlarmReceiver
 * three seconds ahead.
 */
package altelix.app.battery.charge.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.alert.device.PinkPrefsActivity;
import app.battery.tasks.BatteryLogTask;
import app.battery.tasks.PrefSaveTask;
import app.util.AppUtils;

import altelix.app.battery.charge.notification.common.ServiceAlarmReceiver;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Most alert builders take only a Context and read batteryPercent and the other public fields from
 * this instance. An alert therefore shows whatever the latest updateBatteryState call stored, not
 * a value passed in, and the receiver and the delayed disconnect log share these fields.
 */
public class BatteryManageService extends Service
{
    /**
     * Context of the latest broadcast, stored at the start of onReceive. onDestroy and the
     * one-second delayed disconnect log both read it, so it stays null until the first broadcast
     * arrives.
     */
    public Context appContext;
    /**
     * Looked up again by showStatusNotification and onDestroy each time they run, instead of being
     * fetched once when the service is created.
     */
    public NotificationManager notificationManager;
    /**
     * Custom view built by buildNotificationViews and attached to the status notification. A style
     * preference of 2 or more skips both build branches, so the view from an earlier build is
     * reused, or null when none was built.
     */
    public RemoteViews notificationViews;
    /**
     * EXTRA_PLUGGED from the last intent that updateBatteryState accepted, 0 when the extra is
     * missing. The connection tests compare it to the AC, USB and wireless constants.
     */
    public int plugType;
    /**
     * EXTRA_STATUS from the last accepted intent, BATTERY_STATUS_UNKNOWN when missing. The
     * CHARGING and FULL values drive the charge-complete branches.
     */
    public int chargeStatus;
    /**
     * Maximum level reported by the intent, defaulting to 100. It is the divisor that turns
     * batteryLevel into batteryPercent.
     */
    public int batteryScale;
    /**
     * Raw EXTRA_LEVEL, not scaled. The detailed status view prints this value with a percent sign,
     * while the widget, the gauge view and the icon use batteryPercent.
     */
    public int batteryLevel;
    /**
     * Temperature as reported, in tenths of a degree Celsius, for example 325 for 32.5 degrees.
     * buildNotificationViews divides this field itself by ten when it builds the detailed view.
     */
    public int batteryTemperature;
    /**
     * EXTRA_HEALTH value, or -1 when missing. updateBatteryState passes only the overheat,
     * over-voltage and cold values on to showDangerAlert.
     */
    public int batteryHealth;
    /**
     * Scaled charge: level times 100 divided by scale, in integer arithmetic. Level 37 on a scale
     * of 60 gives 3700 / 60 = 61, and on the usual scale of 100 it equals the level.
     */
    public int batteryPercent;
    /**
     * Set to "FU" when the charge was above 99 percent at disconnection and to "NO" otherwise. The
     * delayed log runnable reads it one second later.
     */
    public String chargeType = "";
    /**
     * Holds the reading in volts after updateBatteryState divides the millivolt extra by 1000, so
     * 4200 becomes 4.2. A missing extra leaves -1, because only positive values are divided.
     */
    public double batteryVoltage;

    /**
     * Binding is refused with an exception, so clients can only start this service, never bind to
     * it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // From Android 8 on, the status notification is shown at creation with level 0, so
        // showStatusNotification calls startForeground before any battery broadcast has arrived.
        // Later broadcasts replace it with the real level, and creation itself registers no
        // receiver.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O)
        {
            showStatusNotification(getApplicationContext(), 0, false);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        registerBatteryReceiver();

        // START_STICKY asks the system to recreate the service after it is killed. onStartCommand
        // then runs again and registers the receiver anew.
        return START_STICKY;
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }


    /**
     * When the app's task is removed, the receiver is registered again, replacing any earlier
     * registration, and a broadcast to ServiceAlarmReceiver is scheduled three seconds ahead.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        registerBatteryReceiver();

        super.onTaskRemoved(rootIntent);

        scheduleAlarm(BatteryManageService.this);
    }


    @Override
    public void onDestroy()
    {
        try
        {
            unregisterReceiver(batteryReceiver);
            // appContext is the context last passed to onReceive. Notification 1007 is the id the
            // pre-Android 8 status notification uses. Any exception in this block is swallowed, so
            // super.onDestroy and the alarm still run.
            notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
            {
                notificationManager.cancel(1007);
            }
        }
        catch (Exception e)
        {
        }

        super.onDestroy();

        // scheduleAlarm runs after super.onDestroy, so every destroy queues a broadcast to
        // ServiceAlarmReceiver three seconds ahead.
        scheduleAlarm(BatteryManageService.this);
    }

    public final void registerBatteryReceiver()
    {
        IntentFilter stIntentFilter = new IntentFilter();

        stIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        stIntentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        stIntentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        stIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        stIntentFilter.addAction("altelix.app.battery.charge.notification.countdown_br");
	stIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // A registration left by an earlier call is dropped first, so each broadcast reaches the
        // receiver once.
        try
        {
            unregisterReceiver(batteryReceiver);
        }
        catch (IllegalArgumentException e)
        {
        }
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so this registration delivers the current
        // battery state to onReceive at once. The fields are filled without waiting for the next
        // change, and the registration lives on the service context that onDestroy unregisters
        // from.
        registerReceiver(batteryReceiver, stIntentFilter);
    }

    // 배터리 상태 변화를 BroadcastReceiver 동작한다.
    public final BroadcastReceiver batteryReceiver = new BroadcastReceiver()
    {
        // Dispatches on the action. The countdown action and battery-changed are tested
        // independently, power connected and disconnected hang off the battery-changed else-chain,
        // and headset plug is a further separate test. notifyLowBattery then runs for every
        // action, and each equals is guarded by a null check, so an intent with no action reaches
        // only notifyLowBattery.
        @Override
        public void onReceive(final Context context, Intent intent)
        {
            // Saved for later use outside this call: onDestroy and the delayed disconnect log read
            // it.
            appContext = context;
            String action = intent.getAction();
            //카운트다운
            if (action != null && action.equals("altelix.app.battery.charge.notification.countdown_br"))
            {
                context.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);

                try
                {
		    // Writing "" to fullStartDt clears the stored full-charge start time when the
		    // countdown ends. The fast-mode branch below writes a new time only while this key is
		    // empty.
		    new PrefSaveTask(context, "fullStartDt").execute("");
		    // The flag is set before the alert, so the next battery-changed broadcast sees it and
		    // skips the charge-complete branches.
		    saveFlagOne(context);
		    notifyTrickleFullAndStop(context);
                } 
                catch (Exception e)
                {
                    // If any step in the try throws, the flag and the alert are attempted once
                    // more. An exception from that retry is not caught here.
                    saveFlagOne(context);
                    notifyTrickleFullAndStop(context);
                }
            }
            //배터리

            if (action != null && action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                //배터리 업데이트
                updateBatteryState(context, intent);
                // All reads below use the "PNK_PREF" file, and writes go through PrefSaveTask. A
                // value written on one broadcast is read back on a later one.
                SharedPreferences stPreferences = context.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
                // The ibw flag gates the widget refresh. When it is false, no AppWidgetManager
                // work is done at all.
                boolean widgetPresent = stPreferences.getBoolean("ibw", false);
                if (widgetPresent) {
                    // The widget uses the scaled percentage, so it agrees with the status icon
                    // rather than the raw level.
                    int ratio = batteryPercent;

                    // The update targets every instance of BatteryWidget through its
                    // ComponentName. The RemoteViews is built fresh, and each branch below sets
                    // all ten bars, so nothing depends on the widget's previous state.
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(BatteryManageService.this);
                    ComponentName widgetComponent = new ComponentName(context, BatteryWidget.class);
                    RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.battery_widget);

                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(String.valueOf(ratio));
                    stringBuilder.append("%");

                    rv.setTextViewText(R.id.widget_ratioTxt, stringBuilder.toString());

                    try {
                        // Filled bars equal ratio / 10 + 1, capped at ten: 0 to 9 lights bar 1
                        // only, 45 lights bars 1 to 5, 85 lights 1 to 9, and 90 or more lights all
                        // ten. Each branch first paints a block of bars pink, then paints the bars
                        // above the level with the empty image.
                        if (ratio < 10) {
                            setLowerBarsPink(rv);
                            rv.setImageViewResource(R.id.widet_bar10, R.drawable.battery_widget_empty_xml);
                            rv.setImageViewResource(R.id.widet_bar9, R.drawable.battery_widget_empty_xml);
                            rv.setImageViewResource(R.id.widet_bar8, R.drawable.battery_widget_empty_xml);
                            rv.setImageViewResource(R.id.widet_bar7, R.drawable.battery_widget_empty_xml);
                            rv.setImageViewResource(R.id.widet_bar6, R.drawable.battery_widget_empty_xml);
                            rv.setImageViewResource(R.id.widet_bar5, R.drawable.battery_widget_empty_xml);
                            rv.setImageViewResource(R.id.widet_bar4, R.drawable.battery_widget_empty_xml);
                            rv.setImageViewResource(R.id.widet_bar3, R.drawable.battery_widget_empty_xml);
                            rv.setImageViewResource(R.id.widet_bar2, R.drawable.battery_widget_empty_xml);
                        } else if (ratio < 20) {
                            setLowerBarsPink(rv);
                            rv.setImageViewResource(R.id.widet_bar10, R.drawable.battery_widget_empty_xml);
                            rv.setImageViewResource(R.id.widet_bar9, R.drawable.battery_widget_empty_xml);
                            rv.setImageViewResource(R.id.widet_bar8, R.drawable.battery_widget_empty_xml);
                            rv.setImageViewResource(R.id.widet_bar7, R.drawable.battery_widget_empty_xml);
                            rv.setImageViewResource(R.id.widet_bar6, R.drawable.battery_widget_empty_xml);
                            rv.setImageViewResource(R.id.widet_bar5, R.drawable.battery_widget_empty_xml);
                            rv.setImageViewResource(R.id.widet_bar4, R.drawable.battery_widget_empty_xml);
                            rv.setImageViewResource(R.id.widet_bar3, R.drawable.battery_widget_empty_xml);
                        } else if (ratio < 30) {
                            setLowerBarsPink(rv);
                            rv.setImageViewResource(R.id.widet_bar10, R.drawable.battery_widget_empty_xml);
                            rv.setImageViewResource(R.id.widet_bar9, R.drawable.battery_widget_empty_xml);
                            rv.setImageViewResource(R.id.widet_bar8, R.drawable.battery_widget_empty_xml);
                            rv.setImageViewResource(R.id.widet_bar7, R.drawable.battery_widget_empty_xml);
                            rv.setImageViewResource(R.id.widet_bar6, R.drawable.battery_widget_empty_xml);
                            rv.setImageViewResource(R.id.widet_bar5, R.drawable.battery_widget_empty_xml);
                            rv.setImageViewResource(R.id.widet_bar4, R.drawable.battery_widget_empty_xml);
                        } else if (ratio < 40) {
                            setLowerBarsPink(rv);
                            rv.setImageViewResource(R.id.widet_bar10, R.drawable.battery_widget_empty_xml);
                            rv.setImageViewResource(R.id.widet_bar9, R.drawable.battery_widget_empty_xml);
                            rv.setImageViewResource(R.id.widet_bar8, R.drawable.battery_widget_empty_xml);
                            rv.setImageViewResource(R.id.widet_bar7, R.drawable.battery_widget_empty_xml);
                            rv.setImageViewResource(R.id.widet_bar6, R.drawable.battery_widget_empty_xml);
                            rv.setImageViewResource(R.id.widet_bar5, R.drawable.battery_widget_empty_xml);
                        } else if (ratio < 50) {
                            setUpperBarsPink(rv);
                            rv.setImageViewResource(R.id.widet_bar10, R.drawable.battery_widget_empty_xml);
                            rv.setImageViewResource(R.id.widet_bar9, R.drawable.battery_widget_empty_xml);
                            rv.setImageViewResource(R.id.widet_bar8, R.drawable.battery_widget_empty_xml);
                            rv.setImageViewResource(R.id.widet_bar7, R.drawable.battery_widget_empty_xml);
                            rv.setImageViewResource(R.id.widet_bar6, R.drawable.battery_widget_empty_xml);
                        } else if (ratio < 60) {
                            setUpperBarsPink(rv);
                            rv.setImageViewResource(R.id.widet_bar10, R.drawable.battery_widget_empty_xml);
                            rv.setImageViewResource(R.id.widet_bar9, R.drawable.battery_widget_empty_xml);
                            rv.setImageViewResource(R.id.widet_bar8, R.drawable.battery_widget_empty_xml);
                            rv.setImageViewResource(R.id.widet_bar7, R.drawable.battery_widget_empty_xml);
                        } else if (ratio < 70) {
                            setUpperBarsPink(rv);
                            rv.setImageViewResource(R.id.widet_bar10, R.drawable.battery_widget_empty_xml);
                            rv.setImageViewResource(R.id.widet_bar9, R.drawable.battery_widget_empty_xml);
                            rv.setImageViewResource(R.id.widet_bar8, R.drawable.battery_widget_empty_xml);
                        } else if (ratio < 80) {
                            setBarsPink(rv);
                            rv.setImageViewResource(R.id.widet_bar10, R.drawable.battery_widget_empty_xml);
                            rv.setImageViewResource(R.id.widet_bar9, R.drawable.battery_widget_empty_xml);
                        } else if (ratio < 90) {
                            setBarsPink(rv);
                            rv.setImageViewResource(R.id.widet_bar10, R.drawable.battery_widget_empty_xml);
                        } else if (ratio < 95 || ratio >= 95) {
                            setBarsPink(rv);
                        }
                    } catch (Exception e2) {
                        // A failure while setting images is printed, and the widget is still
                        // pushed with whatever was set before the failure.
                        e2.printStackTrace();
                    }
                    appWidgetManager.updateAppWidget(widgetComponent, rv);
                }

                // Target percentage for the charge alert, 100 when unset.
                int targetLevel = stPreferences.getInt("nBatteryLevel", 100);
                // nIsAlarm is the once-per-charge flag. saveFlagOne writes "1" after an alert, and
                // the branches below write "0" when the level moves off the target or no charger
                // is reported.
                boolean isAlarm = stPreferences.getBoolean("nIsAlarm", false);

                // Either condition counts as connected.
                if(plugType == BatteryManager.BATTERY_PLUGGED_AC || plugType == BatteryManager.BATTERY_PLUGGED_USB || plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS || chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING){ // 플러그 or 충전
                    if(!isAlarm){
                        // bfcm selects fast-charging mode, in which reaching 100 starts the
                        // countdown service instead of alerting at once.
                        boolean fastChargingMode = stPreferences.getBoolean("bfcm", false);
                        if(fastChargingMode){
                            // Both conditions must hold: the battery is full (above 99 percent or
                            // FULL status) and the target is exactly 100. With any lower target
                            // this branch is skipped and the trickle branch below applies.
                            if((batteryPercent > 99 || chargeStatus == BatteryManager.BATTERY_STATUS_FULL) && targetLevel == 100){
                                try{
                                    // The full-charge start time is written only while the stored
                                    // value is empty, so repeated full broadcasts keep the first
                                    // time. The countdown action or a fast-mode disconnect clears
                                    // it again.
                                    String fullStartDt = stPreferences.getString("fullStartDt", "");
                                    if("".equals(fullStartDt)) {
                                        new PrefSaveTask(context, "fullStartDt").execute(
                                                AppUtils.instance.currentTime("yyyy-MM-dd HH:mm:ss")
                                        );
                                    }

                                    // PinkCdBroadcastService is started on every battery-changed
                                    // broadcast that meets the full condition while the flag is
                                    // clear. The countdown handler and the disconnect handler both
                                    // stop it.
                                    Intent serviceIntent = new Intent(context, PinkCdBroadcastService.class) ;
                                    context.startService(serviceIntent);
                                }catch(Exception e){
                                    saveFlagOne(context);
                                    notifyFullyCharged(context);
                                }

                            }else if((plugType == BatteryManager.BATTERY_PLUGGED_AC || plugType == BatteryManager.BATTERY_PLUGGED_USB || plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS)
                                    && chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING && batteryPercent == targetLevel && targetLevel < 100){ //트리클충전
			        // Reached when the plug type is AC, USB or wireless, the status is still
			        // CHARGING, and the percent equals a target below 100. With a target of 80,
			        // the broadcast at exactly 80 percent alerts, while 79 and 81 do not.
			        saveFlagOne(context);
			        notifyTrickleFull(context);
                            }
                        } else { //일반모드
                            // In normal mode any full reading alerts, whatever the target.
                            if((chargeStatus == BatteryManager.BATTERY_STATUS_FULL)|| (batteryPercent > 99)){
                                saveFlagOne(context);
                                notifyFullyCharged(context);

                            }else if((plugType == BatteryManager.BATTERY_PLUGGED_AC || plugType == BatteryManager.BATTERY_PLUGGED_USB || plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS)
                                    && chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING && batteryPercent == targetLevel && targetLevel < 100){ //트리클충전
                                // Same exact-target test as in fast mode, but it shows the
                                // fully-charged alert instead of the trickle one.
                                saveFlagOne(context);
                                notifyFullyCharged(context);
                            } else if(chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING){
                                // The two comparisons together mean the percent differs from the
                                // target. Below 100, for example at 79 or 81 with a target of 80,
                                // nIsAlarm is written "0".
                                if((batteryPercent > targetLevel || batteryPercent < targetLevel) && batteryPercent < 100){
                                    new PrefSaveTask(context, "nIsAlarm").execute("0");
                                }
                            }
                        }
                    } else {

                        // With the flag already set, a charging reading that has moved off the
                        // target and is still under 100 clears it. A later reading that lands on
                        // the target again can then alert once more.
                        if(chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING){
                            if((batteryPercent > targetLevel || batteryPercent < targetLevel) && batteryPercent < 100){
                                new PrefSaveTask(context, "nIsAlarm").execute("0");
                            }
                        }
                    }
                }else{ // 비플러그시

                    // When no charger is reported and the battery is discharging or not charging,
                    // a set flag is cleared so the next connection can alert.
                    if((chargeStatus == BatteryManager.BATTERY_STATUS_DISCHARGING
                            || chargeStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING) && isAlarm){
                        new PrefSaveTask(context, "nIsAlarm").execute("0");
                    }

                }

                // Before Android 8 the status notification is optional and follows enableNoti.
                // Passing true for isResetView lets showStatusNotification post notification 1007.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    boolean bNoti = stPreferences.getBoolean("enableNoti", false);
                    if (batteryPercent >= 0 && bNoti) {
                        showStatusNotification(context, batteryPercent, true);
                    }

                } else {
                    // From Android 8 on, it is refreshed on every battery change without a
                    // preference check, because showStatusNotification calls startForeground on
                    // these releases.
                    if (batteryPercent >= 0) {

                        showStatusNotification(context, batteryPercent, true);
                    }
                }

            } else if (action != null && action.equals(Intent.ACTION_POWER_CONNECTED)) {


                // checkBatteryAlarm reads this intent into the fields again. Any intent without
                // EXTRA_PRESENT set to true leaves the fields as the last battery-changed
                // broadcast set them, so the logged rate below comes from that reading.
                checkBatteryAlarm(context, intent);
                // The connection time, in the "yyyy-MM-dd HH:mm:ss" pattern, and the percent held
                // at that moment are stored under logStartDt and logStartRate.
                String startDt = AppUtils.instance.currentTime("yyyy-MM-dd HH:mm:ss");
                new PrefSaveTask(context, "logStartDt").execute(startDt);
                new PrefSaveTask(context, "logStartRate").execute(String.valueOf(batteryPercent));

            } else if (action != null && action.equals(Intent.ACTION_POWER_DISCONNECTED)) {

                // Disconnection writes "0" to both nIsAlarm and isc, re-arming the charge alerts
                // and the isc check in the notify methods for the next charge.
                new PrefSaveTask(context, "nIsAlarm").execute("0");
                new PrefSaveTask(context, "isc").execute("0");

                // A percent above 99 counts as a full charge in the log, so 100 gives "FU" and 99
                // gives "NO".
                chargeType = batteryPercent > 99 ? "FU" : "NO";
                // The no-argument Handler posts to the looper of the thread running onReceive,
                // which for this registration is the main thread.
                final Handler handler = new Handler();
                final Runnable r = new Runnable() {
                    public void run() {
                        // batteryPercent and chargeType are read when the runnable runs one second
                        // later, so a broadcast handled within that second changes what is logged.
                        new BatteryLogTask(BatteryManageService.this.appContext, "NONPLUG").execute(String.valueOf(batteryPercent), "CHARGE", chargeType);
                    }
                };

                // The log is delayed by 1000 ms after the disconnection.
                handler.postDelayed(r, 1000);

                SharedPreferences stPreferences = context.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);

                // 빠른모드
                boolean fastChargingMode = stPreferences.getBoolean("bfcm", false);
                // Leaving fast mode clears the start time, turns bfcm off, shows the fast-mode
                // screen and stops the countdown service.
                if (fastChargingMode) {
                    new PrefSaveTask(context, "fullStartDt").execute("");
                    new PrefSaveTask(context, "bfcm").execute("0");

                    // From Android 10, an activity cannot simply be started from the background. A
                    // high-importance notification with a full-screen intent carries it instead,
                    // while older releases start PinkMainActivity directly.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {

                        // currentTimeMillis % 10000 yields an id from 0 to 9999; for example
                        // 1700000012345 gives 2345. It doubles as the PendingIntent request code,
                        // so alerts at different times get separate PendingIntents.
                        int notificationId = (int) (System.currentTimeMillis() % 10000);
                        Intent i = new Intent(context, PinkMainActivity.class);
                        i.putExtra("action", "fastMode");
                        i.putExtra("NOTIFICATION_ID", notificationId);
                        // CLEAR_TOP with SINGLE_TOP lets an existing PinkMainActivity at the top
                        // receive the intent instead of a new copy being created.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent
                        // that has the same request code, rather than keeping the old ones.
                        PendingIntent pt = PendingIntent.getActivity(context, notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);
                        String CHANNEL_ID = "channel-complete";
                        String CHANNEL_NAME = context.getResources().getString(R.string.cont_44);;
                        // createNotificationChannel may be called on every alert; for an existing
                        // id it does not reset the importance the user has chosen.
                        // channel-complete is shared with the fully-charged and trickle alerts.
                        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH); // Android 8+
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);

                        builder.setContentText(context.getResources().getString(R.string.content_txt_38));
                        builder.setAutoCancel(false);

                        builder.setPriority(NotificationCompat.PRIORITY_HIGH);        // Android 7-
                        builder.setCategory(NotificationCompat.CATEGORY_REMINDER);    // Android 7-
                        builder.setSmallIcon(R.drawable.push_icon); // 알림 아이콘
                        // Passing true for highPriority requests the full-screen launch of
                        // PinkMainActivity with action "fastMode".
                        builder.setFullScreenIntent(pt, true);
                        Notification notification = builder.build();
                        // FLAG_NO_CLEAR keeps this alert through clear-all, and
                        // setAutoCancel(false) keeps it after a tap, unlike the auto-cancelling
                        // alerts elsewhere.
                        notification.flags |= Notification.FLAG_NO_CLEAR;

                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.createNotificationChannel(channel);
                        notificationManager.notify(notificationId, notification);

                    } else {

                        // Before Android 10 the activity is started directly. NEW_TASK is required
                        // because the context is not an activity.
                        Intent i = new Intent(context, PinkMainActivity.class);
                        i.putExtra("action", "fastMode");
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }

                    // The countdown service is stopped whenever fast mode was on, whether or not
                    // it was running.
                    Intent serviceIntent = new Intent(context, PinkCdBroadcastService.class) ;
                    context.stopService(serviceIntent);
                }

                // powOff enables a separate alert on every disconnection, independent of fast
                // mode, so both alerts can fire for one disconnection.
                boolean isPowOff = stPreferences.getBoolean("powOff", false);

                if (isPowOff) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {

                        int notificationId = (int) (System.currentTimeMillis() % 10000);
                        Intent i = new Intent(context, PinkMainActivity.class);
                        i.putExtra("action", "poweroff");
                        i.putExtra("NOTIFICATION_ID", notificationId);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PendingIntent pt = PendingIntent.getActivity(context, notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);
                        // channel-poweroff is used only by this alert. It auto-cancels, unlike the
                        // fast-mode alert.
                        String CHANNEL_ID = "channel-poweroff";
                        String CHANNEL_NAME = context.getResources().getString(R.string.cont_44);;
                        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH); // Android 8+
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);

                        builder.setContentText(context.getResources().getString(R.string.cont_29));
                        builder.setAutoCancel(true); // 자동삭제

                        builder.setPriority(NotificationCompat.PRIORITY_HIGH);        // Android 7-
                        builder.setCategory(NotificationCompat.CATEGORY_REMINDER);    // Android 7-
                        builder.setSmallIcon(R.drawable.push_icon); // 알림 아이콘
                        builder.setFullScreenIntent(pt, true);
                        Notification notification = builder.build();

                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.createNotificationChannel(channel);
                        notificationManager.notify(notificationId, notification);

                    } else {

                        Intent i = new Intent(context, PinkMainActivity.class);
                        i.putExtra("action", "poweroff");
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }
                }
            }
            /**
             * 이어폰 연결/해제
             */
            if (action != null && action.equals(Intent.ACTION_HEADSET_PLUG)) {

                // A missing extra gives -1, which matches no case, so nothing is written.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0: // 이어폰잭 해제
                        new PrefSaveTask(context, "nHeadSetPlug").execute("0");
                        break;
                    case 1: // 이어폰잭 연결
                        new PrefSaveTask(context, "nHeadSetPlug").execute("1");
                        break;
                }
            }

            /**
             * 배터리 부족 알림
             */
            notifyLowBattery(context, intent);
        }
    };

    /**
     * 충전기 연결 시 충전완료 알림을 설정한다.
     */
    public final void checkBatteryAlarm(Context context, Intent intent){

        // Decides what to show when a charger is connected, and does nothing once nIsAlarm is set.
        // With cableOn on and autoExecMode off, it alerts fully charged at the target, or when
        // full without relCharging, and otherwise shows the plug-in screen. With autoExecMode on,
        // it shows the plug-in reminder unless the battery is full without relCharging, in which
        // case it alerts fully charged. Every exception is swallowed by this try.
        try {
            // The fields are refreshed from this intent first, so batteryPercent below reflects it
            // when the intent carries EXTRA_PRESENT.
            updateBatteryState(context, intent);

            SharedPreferences stPreferences = context.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
            boolean isAlarm = stPreferences.getBoolean("nIsAlarm", false);
            boolean cableOn = stPreferences.getBoolean("cableOn", false);
            boolean autoExecMode = stPreferences.getBoolean("autoExecMode", false);

            // A set flag means an alert for this charge has already gone out, so a reconnection
            // does nothing more.
            if (!isAlarm) {
                if (cableOn) {

                    if (!autoExecMode) {

                        int targetLevel = stPreferences.getInt("nBatteryLevel", 100);
                        boolean relCharging = stPreferences.getBoolean("nrelCharging", false);

                        // Entered when relCharging is on or the battery is at 99 percent or below.
                        // A full battery without relCharging goes to the else branch and alerts
                        // fully charged.
                        if(relCharging || batteryPercent <= 99){
                            // Plugging in exactly at the target, say 80 with a target of 80,
                            // counts as complete at once.
                            if (batteryPercent == targetLevel) {
                                saveFlagOne(context);
                                notifyFullyCharged(context);
                            } else {

                                // Otherwise the plug-in screen, PluginNotiPinkActivity, is shown
                                // with action "start" and the current percent as ratio.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {

                                    int notificationId = (int) (System.currentTimeMillis() % 10000);
                                    Intent i = new Intent(context, PluginNotiPinkActivity.class);
                                    i.putExtra("action", "start");
                                    i.putExtra("ratio", batteryPercent);
                                    i.putExtra("NOTIFICATION_ID", notificationId);
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    PendingIntent fullScreenIntent = PendingIntent.getActivity(context, notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);
                                    String CHANNEL_ID = "channel-plugin";
                                    String CHANNEL_NAME = context.getResources().getString(R.string.cont_44);;

                                    // channel-plugin is shared with notifyPluginReminder.
                                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH); // Android 8+

                                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);

                                    builder.setContentText(context.getResources().getString(R.string.info_contents_txt_3));
                                    builder.setAutoCancel(true); // 자동삭제

                                    builder.setPriority(NotificationCompat.PRIORITY_HIGH);        // Android 7-
                                    builder.setCategory(NotificationCompat.CATEGORY_REMINDER);    // Android 7-

                                    builder.setSmallIcon(R.drawable.push_icon); // 알림 아이콘
                                    builder.setFullScreenIntent(fullScreenIntent, true);

                                    Notification notification = builder.build();

                                    // The Timer task captures the manager and the built
                                    // notification, so both must be final or effectively final.
                                    final NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                                    mNotifyManager.createNotificationChannel(channel); // Android 8+

                                    // The notification is posted from a Timer thread one second
                                    // later. The task cancels its own Timer after posting, so the
                                    // timer thread ends.
                                    final Timer notificationTimer = new Timer();

                                    TimerTask timerTask = new TimerTask() {
                                        @Override
                                        public void run() {
                                            mNotifyManager.notify(notificationId, notification);
                                            notificationTimer.cancel();
                                        }
                                    };

                                    notificationTimer.schedule(timerTask, 1000);

                                } else {

                                    Intent i = new Intent(context, PluginNotiPinkActivity.class);
                                    i.putExtra("action", "start");
                                    i.putExtra("ratio", batteryPercent);
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(i);
                                }

                            }
                        } else {
                            // Reached when relCharging is off and the percent is 100 or more.
                            saveFlagOne(context);
                            notifyFullyCharged(context);
                        }

                    } else {
                        // With both cableOn and autoExecMode on, the plug-in reminder is shown
                        // whatever the level.
                        notifyPluginReminder(context);
                    }

                } else {
                    // Without cableOn and without autoExecMode, there is nothing to show on
                    // connection.
                    if (!autoExecMode) {
                        return;
                    }

                    boolean relCharging = stPreferences.getBoolean("nrelCharging", false);
                    // Full without relCharging alerts fully charged; anything else gets the
                    // plug-in reminder.
                    if (!relCharging && batteryPercent > 99) {
                        saveFlagOne(context);
                        notifyFullyCharged(context);
                    } else {
                        notifyPluginReminder(context);
                    }
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * 충전완료 알림 발송
     */
    public final void notifyFullyCharged(Context context)
    {
        // Alerts that charging is complete by showing PinkMainActivity with action "fulled" and
        // the current batteryPercent. Nothing is shown while isc is true, and exceptions are
        // swallowed.
        try
        {
            SharedPreferences stPreferences = context.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);

            // isc is read as false when absent, and the disconnect handler writes "0" to it.
            if (!stPreferences.getBoolean("isc", false))
            {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
                {
                    int notificationId = (int) (System.currentTimeMillis() % 10000);
                    Intent i = new Intent(context, PinkMainActivity.class);
                    i.putExtra("ratio", batteryPercent);
                    i.putExtra("action", "fulled");
                    i.putExtra("NOTIFICATION_ID", notificationId);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pt = PendingIntent.getActivity(context, notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);
                    // channel-complete, the same channel as the fast-mode and trickle alerts.
                    String CHANNEL_ID = "channel-complete";
                    String CHANNEL_NAME = context.getResources().getString(R.string.cont_44);;
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH); // Android 8+
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);

                    // The text resource is the same one the trickle alerts use; only the action
                    // extra differs.
                    builder.setContentText(context.getResources().getString(R.string.info_contents_txt_5));
                    builder.setAutoCancel(true); // 자동삭제

                    builder.setPriority(NotificationCompat.PRIORITY_HIGH);        // Android 7-
                    builder.setCategory(NotificationCompat.CATEGORY_REMINDER);    // Android 7-
                    builder.setSmallIcon(R.drawable.push_icon); // 알림 아이콘
                    builder.setFullScreenIntent(pt, true);
                    Notification notification = builder.build();

                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.createNotificationChannel(channel);
                    notificationManager.notify(notificationId, notification);

                } else {

                    // Same extras without NOTIFICATION_ID, since no notification exists on this
                    // path.
                    Intent i = new Intent(context, PinkMainActivity.class);
                    i.putExtra("ratio", batteryPercent);
                    i.putExtra("action", "fulled");
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);

                }
            }

        }
        catch (Exception e)
        {
        }
    }

    // 트리클 충전 완료 알림 후 카운트다운 서비스를 중지한다.
    public final void notifyTrickleFullAndStop(Context context)
    {
	// Sends the trickle-full alert with action "TRICKLE_FULL" unless isc is true, then stops
	// PinkCdBroadcastService. It has no try of its own, so an exception reaches the countdown
	// handler, which retries this method once.
	SharedPreferences stPreferences = context.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
        if (!stPreferences.getBoolean("isc",false)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                int notificationId = (int) (System.currentTimeMillis() % 10000);
                Intent i = new Intent(context, PinkMainActivity.class);
                i.putExtra("ratio", batteryPercent);
                i.putExtra("action", "TRICKLE_FULL");
                i.putExtra("NOTIFICATION_ID", notificationId);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pt = PendingIntent.getActivity(context, notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);
                String CHANNEL_ID = "channel-complete";
                String CHANNEL_NAME = context.getResources().getString(R.string.cont_44);;
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH); // Android 8+
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);

                builder.setContentText(context.getResources().getString(R.string.info_contents_txt_5));
                builder.setAutoCancel(true); // 자동삭제

                builder.setPriority(NotificationCompat.PRIORITY_HIGH);        // Android 7-
                builder.setCategory(NotificationCompat.CATEGORY_REMINDER);    // Android 7-
                builder.setSmallIcon(R.drawable.push_icon); // 알림 아이콘
                builder.setFullScreenIntent(pt, true);
                Notification notification = builder.build();

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(channel);
                notificationManager.notify(notificationId, notification);

            } else {
                Intent i = new Intent(context, PinkMainActivity.class);
                i.putExtra("ratio", batteryPercent);
                i.putExtra("action", "TRICKLE_FULL");
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }
	// The stop request sits outside the isc check, so the countdown service is stopped whether or
	// not an alert was shown.
	Intent serviceIntent = new Intent(context, PinkCdBroadcastService.class);
        context.stopService(serviceIntent);
    }

    // 트리클 충전 완료 알림
    public final void notifyTrickleFull(Context context)
    {
        // Posts the same trickle-full alert as notifyTrickleFullAndStop but leaves the countdown
        // service running. Fast mode calls it when charging reaches a target below 100, and
        // exceptions are swallowed.
        try {
            SharedPreferences stPreferences = context.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
            if (!stPreferences.getBoolean("isc",false)) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    int notificationId = (int) (System.currentTimeMillis() % 10000);
                    Intent i = new Intent(context, PinkMainActivity.class);
                    i.putExtra("ratio", batteryPercent);
                    i.putExtra("action", "TRICKLE_FULL");
                    i.putExtra("NOTIFICATION_ID", notificationId);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pt = PendingIntent.getActivity(context, notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);
                    String CHANNEL_ID = "channel-complete";
                    String CHANNEL_NAME = context.getResources().getString(R.string.cont_44);;
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH); // Android 8+
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);

                    builder.setContentText(context.getResources().getString(R.string.info_contents_txt_5));
                    builder.setAutoCancel(true); // 자동삭제

                    builder.setPriority(NotificationCompat.PRIORITY_HIGH);        // Android 7-
                    builder.setCategory(NotificationCompat.CATEGORY_REMINDER);    // Android 7-
                    builder.setSmallIcon(R.drawable.push_icon); // 알림 아이콘
                    builder.setFullScreenIntent(pt, true);
                    Notification notification = builder.build();

                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.createNotificationChannel(channel);
                    notificationManager.notify(notificationId, notification);

                } else {
                    Intent i = new Intent(context, PinkMainActivity.class);
                    i.putExtra("ratio", batteryPercent);
                    i.putExtra("action", "TRICKLE_FULL");
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            }
        } catch(Exception e) {
        }
    }

    // 충전기 연결 알림
    public final void notifyPluginReminder(Context context) {
        // Reminds the user about the charger by opening PinkMainActivity without an action extra.
        // On Android 10 and later it posts on channel-plugin after a one-second Timer delay. No
        // isc or flag check is made here, so every call shows it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            int notificationId = (int) (System.currentTimeMillis() % 10000);
            Intent i = new Intent(context, PinkMainActivity.class);
            // NOTIFICATION_ID is the only extra, so PinkMainActivity receives no action.
            i.putExtra("NOTIFICATION_ID", notificationId);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent fullScreenIntent = PendingIntent.getActivity(context, notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);
            String CHANNEL_ID = "channel-plugin";
            String CHANNEL_NAME = context.getResources().getString(R.string.cont_44);;

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH); // Android 8+

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);

            builder.setContentText(context.getResources().getString(R.string.info_contents_txt_3));
            builder.setAutoCancel(true); // 자동삭제

            builder.setPriority(NotificationCompat.PRIORITY_HIGH);        // Android 7-
            builder.setCategory(NotificationCompat.CATEGORY_REMINDER);    // Android 7-

            builder.setSmallIcon(R.drawable.push_icon); // 알림 아이콘
            builder.setFullScreenIntent(fullScreenIntent, true);

            Notification notification = builder.build();

            final NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            mNotifyManager.createNotificationChannel(channel); // Android 8+

            // Same one-shot Timer pattern as the plug-in alert: notify after 1000 ms, then cancel
            // the Timer to end its thread.
            final Timer notificationTimer = new Timer();

            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    mNotifyManager.notify(notificationId, notification);
                    notificationTimer.cancel();
                }
            };

            notificationTimer.schedule(timerTask, 1000);

        } else {
            Intent i = new Intent(context, PinkMainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }



    /**
     * 저장된 배터리 상태플래그를 1로 설정한다.
     */
    public final void saveFlagOne(Context context)
    {
        // Writes "1" to nIsAlarm, the flag each charge-alert path checks before alerting again.
        // Callers set it before showing the alert.
        new PrefSaveTask(context, "nIsAlarm").execute("1");
    }

    /**
     * Writes "0" under any key. updateBatteryState uses it to re-arm the low-battery flags.
     */
    public final void saveFlagZero(Context context, String key)
    {
        new PrefSaveTask(context, key).execute("0");
    }


    /**
     * Logs a CAUTION entry and then alerts about a dangerous battery health. The notification text
     * joins a heading resource and the health text with " | ". On Android 10 and later it posts
     * three seconds later from a Timer; earlier releases start PinkMainActivity at once with
     * action "dangerAlert". No repeat flag is kept here, so each update that passes a danger
     * health calls it again.
     */
    public final void showDangerAlert(Context context, int batteryhs){

        try {
            String healthText = "";
            String cautionCode = "";

            // Overheat, over-voltage and cold are logged as OH, OV
            // and CO. Any other value leaves both strings empty but still logs and notifies.
            if (batteryhs == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
                healthText = context.getResources().getString(R.string.content_txt_64);
                cautionCode = "OH";
            } else if (batteryhs == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
                healthText = context.getResources().getString(R.string.content_txt_65);
                cautionCode = "OV";
            } else if (batteryhs == BatteryManager.BATTERY_HEALTH_COLD) {
                healthText = context.getResources().getString(R.string.content_txt_66);
                cautionCode = "CO";
            }

            // The log is written before any alert is built, so it is recorded even if building the
            // notification throws.
            new BatteryLogTask(context, "CAUTION").execute(healthText, "CAUTION", cautionCode);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                int notificationId = (int) (System.currentTimeMillis() % 10000);
                Intent i = new Intent(context, PinkMainActivity.class);
                // The health constant travels to the activity as batteryhs.
                i.putExtra("action", "dangerAlert");
                i.putExtra("batteryhs", batteryhs);
                i.putExtra("NOTIFICATION_ID", notificationId);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent fullScreenIntent = PendingIntent.getActivity(context, notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);

                String CHANNEL_ID = "channel-danger-alert";
                String CHANNEL_NAME = context.getResources().getString(R.string.cont_44);;

                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH); // Android 8+

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);

                builder.setContentText(context.getResources().getString(R.string.content_txt_67) + " | " + healthText);
                builder.setAutoCancel(true); // 자동삭제

                builder.setPriority(NotificationCompat.PRIORITY_HIGH);        // Android 7-
                builder.setCategory(NotificationCompat.CATEGORY_REMINDER);    // Android 7-

                builder.setSmallIcon(R.drawable.push_icon); // 알림 아이콘
                builder.setFullScreenIntent(fullScreenIntent, true);

                Notification notification = builder.build();

                final NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                if (mNotifyManager != null) {
                    mNotifyManager.createNotificationChannel(channel); // Android 8+
                }


                final Timer notificationTimer = new Timer();

                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        mNotifyManager.notify(notificationId, notification);
                        notificationTimer.cancel();
                    }
                };

                // A 3000 ms delay before the alert is posted; the task then cancels its Timer.
                notificationTimer.schedule(timerTask, 3000);


            } else {

                // This direct start adds only NEW_TASK, without the CLEAR_TOP and SINGLE_TOP flags
                // the other direct starts use.
                Intent i = new Intent(context, PinkMainActivity.class);
                i.putExtra("action", "dangerAlert");
                i.putExtra("batteryhs", batteryhs);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }


        } catch (Exception e) {
        }
    }

    /**
     * 배터리 부족 알림
     */
    public void notifyLowBattery(Context context, Intent intent) {

        // Level and status come straight from the intent rather than from the fields. A missing
        // status defaults to UNKNOWN, so intents without a status extra never pass the discharging
        // test.
        int nlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0); //잔량
        int nchargeStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

        // 방전시에만 알림을 발생시킨다.
        if (nchargeStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING || nchargeStatus == BatteryManager.BATTERY_STATUS_DISCHARGING) {

            SharedPreferences stPreferences = context.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
            // A lowsel above 0 selects a single custom level; 0 selects the fixed steps at 30, 25,
            // 20, 15, 10, 7, 5 and 2.
            int lowsel = stPreferences.getInt("lowsel", 0);

            if (lowsel > 0) {
                // nClvl defaults to 10 here, and the level must equal it exactly, so a drop from
                // 11 to 9 in one broadcast skips the alert.
                int customLevel = stPreferences.getInt("nClvl", 10);
                if (customLevel == nlevel) {

                    // The alert is suppressed while nTCust already equals the level.
                    // updateBatteryState writes "0" back once the level rises above the custom
                    // level.
                    int nTCust = stPreferences.getInt("nTCust", 0);
                    if (nTCust != nlevel) {

                        // Android 10 and later use a full-screen notification on
                        // channel-battery-low, a channel shared with notifyTts. Older releases
                        // start PinkMainActivity directly with the same extras.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                            int notificationId = (int) (System.currentTimeMillis() % 10000);
                            Intent i = new Intent(context, PinkMainActivity.class);
                            i.putExtra("ratio", nlevel);
                            i.putExtra("action", "tts");
                            // sType "LOW" is sent for the custom level, whatever its value.
                            i.putExtra("sType", "LOW");
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra("NOTIFICATION_ID", notificationId);
                            PendingIntent fullScreenIntent = PendingIntent.getActivity(context, notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);
                            String CHANNEL_ID = "channel-battery-low";
                            String CHANNEL_NAME = context.getResources().getString(R.string.cont_44);

                            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH); // Android 8+

                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);

                            builder.setContentText(context.getResources().getString(R.string.content_txt_25));
                            builder.setAutoCancel(true); // 자동삭제

                            builder.setPriority(NotificationCompat.PRIORITY_HIGH);        // Android 7-
                            builder.setCategory(NotificationCompat.CATEGORY_REMINDER);    // Android 7-

                            builder.setSmallIcon(R.drawable.push_icon); // 알림 아이콘
                            builder.setFullScreenIntent(fullScreenIntent, true);

                            Notification notification = builder.build();

                            NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                            if (mNotifyManager != null) {
                                mNotifyManager.createNotificationChannel(channel); // Android 8+
                            }

                            mNotifyManager.notify(notificationId, notification);

                        } else {

                            Intent i = new Intent(context, PinkMainActivity.class);
                            i.putExtra("ratio", nlevel);
                            i.putExtra("action", "tts");
                            i.putExtra("sType", "LOW");
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        }


                    }
                }

            } else {

                // Each fixed step maps to a severity: 30 and 25 to FIRST_LOW, 20 and 15 to LOW, 10
                // and 7 to VERY_LOW, and 5 and 2 to VERY_VERY_LOW. Levels between steps, such as
                // 24, match no case and produce nothing.
                switch (nlevel) {
                    case 30:
                    case 25: {
                        notifyTts(context, "FIRST_LOW", nlevel);
                    }
                    break;

                    case 20:
                    case 15: {
                        notifyTts(context, "LOW", nlevel);
                    }
                    break;

                    case 10:
                    case 7: {
                        notifyTts(context, "VERY_LOW", nlevel);
                    }
                    break;

                    case 5:
                    case 2: {
                        notifyTts(context, "VERY_VERY_LOW", nlevel);
                    }
                    break;
                }

            }

        }
    }

    /**
     * 배터리 상태정보 멤버변수에 갱신한다.
     */
    public final void updateBatteryState(Context context, Intent intent)
    {
        // Copies the intent's battery extras into the fields. It then re-arms the low-battery
        // flags once the level has risen past them, and raises a health alert when needed.
        boolean isPresent = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
        // An intent whose EXTRA_PRESENT is missing or false returns before any field changes. The
        // fields keep the previous reading, and no flag or health check runs.
        if (isPresent == false) return;

        // Defaults used when an extra is missing: 0 for plug type and level, UNKNOWN for status,
        // 100 for scale, and -1 for temperature, health and voltage.
        plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        chargeStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS,BatteryManager.BATTERY_STATUS_UNKNOWN);
        batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        batteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
        batteryHealth = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
        // Voltage arrives as an int in millivolts and is stored in the double field before
        // conversion.
        batteryVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);

        int nBatteryLevel = batteryLevel;

        // Integer division truncates, so level 199 on a scale of 200 gives 19900 / 200 = 99, not
        // 99.5.
        batteryPercent = nBatteryLevel * 100 / batteryScale;

        // Positive readings are converted to volts, so 3850 becomes 3.85. A value of -1 from a
        // missing extra is left unchanged.
        if (batteryVoltage > 0){
            batteryVoltage = batteryVoltage / 1000.0;
        }

        // The low-battery flags are re-armed only when PinkPrefsActivity.hasLowBatteryMode returns
        // true for these preferences.
        SharedPreferences stPreferences = context.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);

        // 잔량이 다시 올라가면 해당 단계의 알림 플래그를 초기화한다.
        if(PinkPrefsActivity.hasLowBatteryMode(stPreferences)){
            // With a custom level, nTCust is reset once the level is above nClvl, which defaults
            // to 5 in this check.
            int lowsel = stPreferences.getInt("lowsel", 0);
            if(lowsel > 0){
                int customLevel = stPreferences.getInt("nClvl", 5);
                // The comparison is strict: at level 5 with nClvl 5 the flag stays, and at 6 it is
                // cleared.
                if(nBatteryLevel > customLevel){
                    int nTCust = stPreferences.getInt("nTCust", 0);
                    if(nTCust > 0) {
                        saveFlagZero(context, "nTCust");
                    }

                }
            } else{
                // Each flag key belongs to one step: Int8 to 30, Int7 to 25, Int4 to 20, Int3 to
                // 15, Int2 to 10, Int1 to 7, Int5 to 5 and Int6 to 2. These match the keys
                // notifyTts reads.
                int tts20 = stPreferences.getInt("nTtsModeInt4", 0);
                int tts15 = stPreferences.getInt("nTtsModeInt3", 0);
                int tts10 = stPreferences.getInt("nTtsModeInt2", 0);
                int tts7 = stPreferences.getInt("nTtsModeInt1", 0);

                int tts5 = stPreferences.getInt("nTtsModeInt5", 0);
                int tts2 = stPreferences.getInt("nTtsModeInt6", 0);
                int tts25 = stPreferences.getInt("nTtsModeInt7", 0);
                int tts30 = stPreferences.getInt("nTtsModeInt8", 0);

                // The else-if chain clears at most one flag per update: the highest step below the
                // current level whose flag is set. At level 40 with the 30 and 25 flags both set,
                // this update clears nTtsModeInt8 and the next one clears nTtsModeInt7.
                if(nBatteryLevel > 30 && tts30 > 0){
                    saveFlagZero(context, "nTtsModeInt8");
                }else if(nBatteryLevel > 25 && tts25 > 0){
                    saveFlagZero(context, "nTtsModeInt7");
                }else if(nBatteryLevel > 20 && tts20 > 0){
                    saveFlagZero(context, "nTtsModeInt4");
                }else if(nBatteryLevel > 15 && tts15 > 0){
                    saveFlagZero(context, "nTtsModeInt3");
                }else if(nBatteryLevel > 10 && tts10 > 0){
                    saveFlagZero(context, "nTtsModeInt2");
                }else if(nBatteryLevel > 7 && tts7 > 0){
                    saveFlagZero(context, "nTtsModeInt1");
                }else if(nBatteryLevel > 5 && tts5 > 0){
                    saveFlagZero(context, "nTtsModeInt5");
                }else if(nBatteryLevel > 2 && tts2 > 0){
                    saveFlagZero(context, "nTtsModeInt6");
                }
            }

        }

        // A nBatteryStatusCautionAlert of 2 or more turns the health alert off; 0 and 1, and the
        // default, keep it on.
        int cautionAlertMode = context.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE).getInt("nBatteryStatusCautionAlert", 0);
        if(cautionAlertMode < 2){
            int dangerHealth = 0;
            // Only the three health states that showDangerAlert handles are passed on. Every other
            // health leaves dangerHealth at 0.
            switch (batteryHealth) {
                case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                    dangerHealth = BatteryManager.BATTERY_HEALTH_OVERHEAT;
                    break;
                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                    dangerHealth = BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE;
                    break;
                case BatteryManager.BATTERY_HEALTH_COLD:
                    dangerHealth = BatteryManager.BATTERY_HEALTH_COLD;
                    break;
            }

            // The three health constants are all positive, so a dangerHealth above 0 means one of
            // them matched.
            if (dangerHealth > 0) {
                showDangerAlert(context, dangerHealth);
            }

        }
    }

    /**
     * Shows a spoken-alert screen for a fixed low-battery step when that severity is enabled and
     * the step has not been flagged. stype and batteryLevel must form one of the eight pairs
     * notifyLowBattery sends; any other pair leaves isLevel false and shows nothing.
     */
    public final void notifyTts(Context context, String stype, int batteryLevel)
    {

        boolean isLevel = false;
        SharedPreferences stPreferences = context.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);

        String type = "";

        // Each severity has its own enable switch, all off by default: FIRST_LOW reads
        // nTTSModeFirstBattery, LOW nTTSModeLowBattery, VERY_LOW nTTSModeVeryLowBattery, and
        // VERY_VERY_LOW nTTSModeVeryVeryLowBattery.
        boolean bFB = stPreferences.getBoolean("nTTSModeFirstBattery", false);
        boolean bLB = stPreferences.getBoolean("nTTSModeLowBattery", false);
        boolean bVLB = stPreferences.getBoolean("nTTSModeVeryLowBattery", false);
        boolean bVVLB = stPreferences.getBoolean("nTTSModeVeryVeryLowBattery", false);




        // For each pair, the matching nTtsModeInt flag is compared to the level itself. A stored
        // 30 for the 30 step suppresses the alert, while 0 or any other value lets it through, and
        // this method does not write the flag.
        if("FIRST_LOW".equals(stype) && batteryLevel == 30){
            if(bFB){

                int nFlag = stPreferences.getInt("nTtsModeInt8", 0);
                if(nFlag != 30){
                    isLevel = true;
                    type = "FIRST_LOW";
                }

            }

        }else if("FIRST_LOW".equals(stype) && batteryLevel == 25){
            if(bFB){

                int nFlag = stPreferences.getInt("nTtsModeInt7", 0);
                if(nFlag != 25){
                    isLevel = true;
                    type = "FIRST_LOW";
                }

            }

        }

        else if("LOW".equals(stype) && batteryLevel == 20){
            if(bLB){

                int nFlag = stPreferences.getInt("nTtsModeInt4", 0);
                if(nFlag != 20){
                    isLevel = true;
                    type = "LOW";
                }

            }

        }else if("LOW".equals(stype) && batteryLevel == 15){
            if(bLB){

                int nFlag = stPreferences.getInt("nTtsModeInt3", 0);
                if(nFlag != 15){
                    isLevel = true;
                    type = "LOW";
                }

            }

        }

        else if("VERY_LOW".equals(stype) && batteryLevel == 10){
            if(bVLB){

                int nFlag = stPreferences.getInt("nTtsModeInt2", 0);
                if(nFlag != 10){
                    isLevel = true;
                    type = "VERY_LOW";
                }

            }

        }else if("VERY_LOW".equals(stype) && batteryLevel == 7){
            if(bVLB){

                int nFlag = stPreferences.getInt("nTtsModeInt1", 0);
                if(nFlag != 7){
                    isLevel = true;
                    type = "VERY_LOW";
                }

            }

        }

        else if("VERY_VERY_LOW".equals(stype) && batteryLevel == 5){
            if(bVVLB){

                int nFlag = stPreferences.getInt("nTtsModeInt5", 0);
                if(nFlag != 5){
                    isLevel = true;
                    type = "VERY_VERY_LOW";
                }

            }

        }else if("VERY_VERY_LOW".equals(stype) && batteryLevel == 2){
            if(bVVLB){

                int nFlag = stPreferences.getInt("nTtsModeInt6", 0);
                if(nFlag != 2){
                    isLevel = true;
                    type = "VERY_VERY_LOW";
                }

            }

        }




        // The level and severity reach PinkMainActivity as ratio, action "tts" and sType, on
        // either path.
        if (isLevel) {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                int notificationId = (int) (System.currentTimeMillis() % 10000);
                Intent i = new Intent(context, PinkMainActivity.class);
                i.putExtra("ratio", batteryLevel);
                i.putExtra("action", "tts");
                // sType carries the severity name, such as "VERY_LOW" for levels 10 and 7.
                i.putExtra("sType", type);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("NOTIFICATION_ID", notificationId);
                PendingIntent fullScreenIntent = PendingIntent.getActivity(context, notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);
                String CHANNEL_ID = "channel-battery-low";
                String CHANNEL_NAME = context.getResources().getString(R.string.cont_44);

                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH); // Android 8+

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);

                builder.setContentText(context.getResources().getString(R.string.content_txt_25));
                // 자동삭제
                builder.setAutoCancel(true);

                builder.setPriority(NotificationCompat.PRIORITY_HIGH);        // Android 7-
                builder.setCategory(NotificationCompat.CATEGORY_REMINDER);    // Android 7-

                builder.setSmallIcon(R.drawable.push_icon); // 알림 아이콘
                builder.setFullScreenIntent(fullScreenIntent, true);

                Notification notification = builder.build();

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(channel); // Android 8+
                notificationManager.notify(notificationId, notification);

            } else {

                Intent i = new Intent(context, PinkMainActivity.class);
                i.putExtra("ratio", batteryLevel);
                i.putExtra("action", "tts");
                i.putExtra("sType", type);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }

        }
    }

    /**
     * 상태바 알림을 다시 세팅한다.
     */
    public void showStatusNotification(Context context, int batteryLevel, boolean isResetView)
    {
        // Refreshes the persistent status notification. From Android 8 on, it builds the
        // notification and calls startForeground with id 2020 whatever isResetView is; earlier, it
        // posts id 1007 only when isResetView is true. batteryLevel chooses the small icon, while
        // the custom view reads the fields, and any exception is swallowed.
        try
        {
            SharedPreferences stPreferences = context.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The custom view is rebuilt first, because both notification paths attach
            // notificationViews.
            buildNotificationViews(stPreferences, context);

            Intent mainIntent = new Intent(context, PinkMainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every refresh,
            // so a tap opens PinkMainActivity.
            PendingIntent in = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) //안드8.0 이상
            {
                String CHANNEL_ID = "channel_bar";
                String CHANNEL_NAME = context.getResources().getString(R.string.content_txt_43);;
                // channel_bar is created with IMPORTANCE_NONE on every refresh; an existing
                // channel keeps the importance it already has.
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_NONE); // Android 8+
                // This lookup uses the service's own getSystemService, while the field above came
                // from the passed context.
                NotificationManager notificationManager2 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager2.createNotificationChannel(channel);

                // The builder uses the service as its context and needs channel_bar to exist,
                // hence the creation just above.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);

                builder.setAutoCancel(false);
                builder.setShowWhen(false);

                // getStyleIcon maps the level to one of 101 numbered icons in the chosen style.
                builder.setSmallIcon(getStyleIcon(batteryLevel)); ; // 알림 아이콘
                builder.setContentIntent(in);
                builder.setContent(notificationViews);
                Notification notification = builder.build();


                notification.flags |= Notification.FLAG_NO_CLEAR;
                // Calling startForeground again with the same id 2020 replaces the shown
                // notification, so each battery change updates it in place.
                startForeground(2020, notification);
            }
            else if (isResetView)
            {
                // The pre-Android 8 path builds with the platform builder and stamps the current
                // time.
                Notification notification = new Notification.Builder(context)
                        .setAutoCancel(false)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(getStyleIcon(batteryLevel))
                        .setContentIntent(in)
                        .setContent(notificationViews).build();
                notification.flags |= Notification.FLAG_NO_CLEAR;
                // Id 1007 is the one onDestroy cancels.
                notificationManager.notify(1007, notification);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * 상태바의 View를 새로 빌드한다.
     */
    public final void buildNotificationViews(SharedPreferences stPreferences, Context context)
    {
        // Chooses the layout by bsd, default 1: below 1 the detailed view with temperature,
        // voltage and level, exactly 1 the ten-bar gauge, and 2 or more builds nothing. It reads
        // the fields rather than parameters.
        int batteryStyleKind = stPreferences.getInt("bsd", 1);
        if (batteryStyleKind < 1)
        {
            // A new RemoteViews on each call, so nothing from the previous build carries over.
            notificationViews = new RemoteViews(context.getPackageName(), R.layout.notification_for_battery);
            notificationViews.setTextViewText(R.id.textView1, context.getString(R.string.content_txt_45));
            notificationViews.setTextViewText(R.id.textView2, context.getString(R.string.content_txt_1));
            notificationViews.setTextViewText(R.id.textView3, context.getString(R.string.content_txt_2));

            try{
                // sbi picks one of 19 background drawables for the indicator; values outside 1 to
                // 19 leave the layout's own background.
                switch (stPreferences.getInt("sbi", 1)) {
                    case 1:
                        notificationViews.setInt(R.id.bindicator,"setBackgroundResource",R.drawable.color_xml_1);
                        break;
                    case 2:
                        notificationViews.setInt(R.id.bindicator,"setBackgroundResource",R.drawable.color_xml_2);
                        break;
                    case 3:
                        notificationViews.setInt(R.id.bindicator,"setBackgroundResource",R.drawable.color_xml_3);
                        break;
                    case 4:
                        notificationViews.setInt(R.id.bindicator,"setBackgroundResource",R.drawable.color_xml_4);
                        break;
                    case 5:
                        notificationViews.setInt(R.id.bindicator,"setBackgroundResource",R.drawable.color_xml_5);
                        break;
                    case 6:
                        notificationViews.setInt(R.id.bindicator,"setBackgroundResource",R.drawable.color_xml_6);
                        break;
                    case 7:
                        notificationViews.setInt(R.id.bindicator,"setBackgroundResource",R.drawable.color_xml_7);
                        break;
                    case 8:
                        notificationViews.setInt(R.id.bindicator,"setBackgroundResource",R.drawable.color_xml_8);
                        break;
                    case 9:
                        notificationViews.setInt(R.id.bindicator,"setBackgroundResource",R.drawable.color_xml_9);
                        break;
                    case 10:
                        notificationViews.setInt(R.id.bindicator,"setBackgroundResource",R.drawable.color_xml_10);
                        break;
                    case 11:
                        notificationViews.setInt(R.id.bindicator,"setBackgroundResource",R.drawable.color_xml_11);
                        break;
                    case 12:
                        notificationViews.setInt(R.id.bindicator,"setBackgroundResource",R.drawable.color_xml_12);
                        break;
                    case 13:
                        notificationViews.setInt(R.id.bindicator,"setBackgroundResource",R.drawable.color_xml_13);
                        break;
                    case 14:
                        notificationViews.setInt(R.id.bindicator,"setBackgroundResource",R.drawable.color_xml_14);
                        break;
                    case 15:
                        notificationViews.setInt(R.id.bindicator,"setBackgroundResource",R.drawable.color_xml_15);
                        break;
                    case 16:
                        notificationViews.setInt(R.id.bindicator,"setBackgroundResource",R.drawable.color_xml_16);
                        break;
                    case 17:
                        notificationViews.setInt(R.id.bindicator,"setBackgroundResource",R.drawable.color_xml_17);
                        break;
                    case 18:
                        notificationViews.setInt(R.id.bindicator,"setBackgroundResource",R.drawable.color_xml_18);
                        break;
                    case 19:
                        notificationViews.setInt(R.id.bindicator,"setBackgroundResource",R.drawable.color_xml_19);
                        break;
                }
            }
            catch (Exception e){
            }

            // Divides the field itself, turning tenths into whole degrees with truncation, so 325
            // becomes 32.
            batteryTemperature /= 10;

            // Fahrenheit is computed from the truncated Celsius value: 32 gives 32 * 1.8 + 32 =
            // 89.6.
            double fahrenheit = (batteryTemperature) * 1.8 + 32;

            // Math.round(x * 10) / 10.0 keeps one decimal, so 32 degrees reads "32℃  89.6℉".
            String temperatureStr = String.valueOf(batteryTemperature)  + "℃" + "  " + String.valueOf((Math.round((fahrenheit)*10)/10.0)) + "℉";

            notificationViews.setTextViewText(R.id.topAreatemTxt, temperatureStr);


            // Colour thresholds apply to the raw batteryLevel: 70 and above green, 21 to 69
            // yellow, below 20 red. Exactly 20 matches none and keeps the layout's colour.
            if (batteryLevel>= 70)
            {
                notificationViews.setTextColor(R.id.batterylevel, getResources().getColor(R.color.battery_gauge_color_green));
            }
            if (20< batteryLevel && batteryLevel< 70)
            {
                notificationViews.setTextColor(R.id.batterylevel, getResources().getColor(R.color.battery_gauge_color_yellow));
            }
            if (batteryLevel< 20)
            {
                notificationViews.setTextColor(R.id.batterylevel, getResources().getColor(R.color.battery_gauge_color_red));
            }
            // Shows the raw level, which equals the percent only on a scale of 100.
            notificationViews.setTextViewText(R.id.batterylevel, batteryLevel + "%");
            // Volts are shown to one decimal, so 4.2 shows as "4.2V".
            notificationViews.setTextViewText(R.id.txt_volt,String.valueOf(Math.round((batteryVoltage)*10)/10.0) + "V");
        }

        else if (batteryStyleKind< 2)
        {
            // A fresh gauge layout on each call, as with the detailed view.
            notificationViews = new RemoteViews(context.getPackageName(), R.layout.view_notification);

            try {
                // bcc chooses the dark background and dark outline; otherwise the first colour
                // drawable and a white outline are used.
                boolean bcc = stPreferences.getBoolean("bcc", false);
                if (bcc) {
                    notificationViews.setInt(R.id.battery_widget_layout, "setBackgroundResource", R.drawable.color_xml_15);
                    notificationViews.setInt(R.id.battery_img_view, "setBackgroundResource", R.drawable.battery_line_dark_small_widet);
                } else {
                    notificationViews.setInt(R.id.battery_widget_layout, "setBackgroundResource", R.drawable.color_xml_1);
                    notificationViews.setInt(R.id.battery_img_view, "setBackgroundResource", R.drawable.battery_line_white_small_widet_xml);
                }
            }catch (Exception e){
            }

            // ratio is the scaled percent from the field, not the level passed to
            // showStatusNotification.
            int ratio = this.batteryPercent;

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(String.valueOf(this.batteryPercent));
            stringBuilder.append("%");

            notificationViews.setTextViewText(R.id.widget_ratioTxt, stringBuilder.toString());



            // The three plug icons are shown under the same connected test the receiver uses.
            // Otherwise they are set INVISIBLE rather than GONE, so the layout keeps their space.
            if(this.plugType == BatteryManager.BATTERY_PLUGGED_AC || this.plugType == BatteryManager.BATTERY_PLUGGED_USB || this.plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS || this.chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING){

                notificationViews.setViewVisibility(R.id.pluginImage, View.VISIBLE);
                notificationViews.setViewVisibility(R.id.pluginImage2, View.VISIBLE);
                notificationViews.setViewVisibility(R.id.pluginImage3, View.VISIBLE);

            }else{

                notificationViews.setViewVisibility(R.id.pluginImage, View.INVISIBLE);
                notificationViews.setViewVisibility(R.id.pluginImage2, View.INVISIBLE);
                notificationViews.setViewVisibility(R.id.pluginImage3, View.INVISIBLE);

            }


            try {
                // Filled bars equal ratio / 10 up to 89, and all ten from 90: 5 shows none, 45
                // shows bars 1 to 4, 85 shows 1 to 8, and 92 shows all ten. Each branch paints a
                // block white, then paints the bars above the level with the empty image, which
                // covers all ten bars.
                if (ratio < 10) {

                    setLowerBarsWhite(notificationViews);
                    notificationViews.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar5, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar4, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar3, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar2, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar1, R.drawable.battery_line_garo_gauge_empty_xml);

                } else if (ratio < 20) {

                    setLowerBarsWhite(notificationViews);
                    notificationViews.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar5, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar4, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar3, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar2, R.drawable.battery_line_garo_gauge_empty_xml);

                } else if (ratio < 30) {

                    setLowerBarsWhite(notificationViews);
                    notificationViews.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar5, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar4, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar3, R.drawable.battery_line_garo_gauge_empty_xml);

                } else if (ratio < 40) {

                    setLowerBarsWhite(notificationViews);
                    notificationViews.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar5, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar4, R.drawable.battery_line_garo_gauge_empty_xml);

                } else if ( ratio < 50 ) {

                    setUpperBarsWhite(notificationViews);
                    notificationViews.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar5, R.drawable.battery_line_garo_gauge_empty_xml);

                } else if (ratio < 60) {

                    setUpperBarsWhite(notificationViews);
                    notificationViews.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_empty_xml);

                } else if (ratio < 70) {

                    setUpperBarsWhite(notificationViews);
                    notificationViews.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_empty_xml);

                } else if (ratio < 80) {

                    setBarsWhite(notificationViews);
                    notificationViews.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);

                } else if (ratio < 90) {

                    setBarsWhite(notificationViews);
                    notificationViews.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);

                } else if (ratio < 95 || ratio >= 95) {

                    // Reached for every ratio of 90 or more, which fills all ten bars.
                    setBarsWhite(notificationViews);
                }

            }catch (Exception e2){
                e2.printStackTrace();
            }

        }

    }

    /**
     * Picks the icon set by sBatteryStatus: 3 the w_ set, 2 the c_ set, 1 the n_ set, and 0 or any
     * other value the b_ set. It reads preferences through the service itself rather than through
     * a passed context.
     */
    public int getStyleIcon(int batteryLevel)
    {
        try
        {

            SharedPreferences stPreferences = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
            int nStyle = stPreferences.getInt("sBatteryStatus",0);

            if(nStyle == 3){
                return getLevelIconW(batteryLevel);
            }
            if(nStyle == 2){
                return getLevelIconB(batteryLevel);
            }
            if(nStyle == 1){
                return getLevelIconC(batteryLevel);
            }
            if(nStyle == 0){
                return getLevelIconA(batteryLevel);
            }
            return getLevelIconA(batteryLevel);
        }
        catch (NullPointerException e)
        {
            // A NullPointerException while reading falls back to the b_ set. Other exceptions
            // propagate to showStatusNotification, which swallows them.
            return getLevelIconA(batteryLevel);
        }
    }

    /**
     * Maps a level from 0 to 100 to the b_ drawable with the same number; any other value,
     * negative or above 100, returns b_0.
     */
    public int getLevelIconA(int batteryLevel)
    {
        switch (batteryLevel)
        {
            case 0:
                return  R.drawable.b_0;
            case 1:
                return R.drawable.b_1;
            case 2:
                return R.drawable.b_2;
            case 3:
                return R.drawable.b_3;
            case 4:
                return R.drawable.b_4;
            case 5:
                return R.drawable.b_5;
            case 6:
                return R.drawable.b_6;
            case 7:
                return R.drawable.b_7;
            case 8:
                return R.drawable.b_8;
            case 9:
                return R.drawable.b_9;
            case 10:
                return R.drawable.b_10;
            case 11:
                return R.drawable.b_11;
            case 12:
                return R.drawable.b_12;
            case 13:
                return R.drawable.b_13;
            case 14:
                return R.drawable.b_14;
            case 15:
                return R.drawable.b_15;
            case 16:
                return R.drawable.b_16;
            case 17:
                return R.drawable.b_17;
            case 18:
                return R.drawable.b_18;
            case 19:
                return R.drawable.b_19;
            case 20:
                return R.drawable.b_20;
            case 21:
                return R.drawable.b_21;
            case 22:
                return R.drawable.b_22;
            case 23:
                return R.drawable.b_23;
            case 24:
                return R.drawable.b_24;
            case 25:
                return R.drawable.b_25;
            case 26:
                return R.drawable.b_26;
            case 27:
                return R.drawable.b_27;
            case 28:
                return R.drawable.b_28;
            case 29:
                return R.drawable.b_29;
            case 30:
                return R.drawable.b_30;
            case 31:
                return R.drawable.b_31;
            case 32:
                return R.drawable.b_32;
            case 33:
                return R.drawable.b_33;
            case 34:
                return R.drawable.b_34;
            case 35:
                return R.drawable.b_35;
            case 36:
                return R.drawable.b_36;
            case 37:
                return R.drawable.b_37;
            case 38:
                return R.drawable.b_38;
            case 39:
                return R.drawable.b_39;
            case 40:
                return R.drawable.b_40;
            case 41:
                return R.drawable.b_41;
            case 42:
                return R.drawable.b_42;
            case 43:
                return R.drawable.b_43;
            case 44:
                return R.drawable.b_44;
            case 45:
                return R.drawable.b_45;
            case 46:
                return R.drawable.b_46;
            case 47:
                return R.drawable.b_47;
            case 48:
                return R.drawable.b_48;
            case 49:
                return R.drawable.b_49;
            case 50:
                return R.drawable.b_50;
            case 51:
                return R.drawable.b_51;
            case 52:
                return R.drawable.b_52;
            case 53:
                return R.drawable.b_53;
            case 54:
                return R.drawable.b_54;
            case 55:
                return R.drawable.b_55;
            case 56:
                return R.drawable.b_56;
            case 57:
                return R.drawable.b_57;
            case 58:
                return R.drawable.b_58;
            case 59:
                return R.drawable.b_59;
            case 60:
                return R.drawable.b_60;
            case 61:
                return R.drawable.b_61;
            case 62:
                return R.drawable.b_62;
            case 63:
                return R.drawable.b_63;
            case 64:
                return R.drawable.b_64;
            case 65:
                return R.drawable.b_65;
            case 66:
                return R.drawable.b_66;
            case 67:
                return R.drawable.b_67;
            case 68:
                return R.drawable.b_68;
            case 69:
                return R.drawable.b_69;
            case 70:
                return R.drawable.b_70;
            case 71:
                return R.drawable.b_71;
            case 72:
                return R.drawable.b_72;
            case 73:
                return R.drawable.b_73;
            case 74:
                return R.drawable.b_74;
            case 75:
                return R.drawable.b_75;
            case 76:
                return R.drawable.b_76;
            case 77:
                return R.drawable.b_77;
            case 78:
                return R.drawable.b_78;
            case 79:
                return R.drawable.b_79;
            case 80:
                return R.drawable.b_80;
            case 81:
                return R.drawable.b_81;
            case 82:
                return R.drawable.b_82;
            case 83:
                return R.drawable.b_83;
            case 84:
                return R.drawable.b_84;
            case 85:
                return R.drawable.b_85;
            case 86:
                return R.drawable.b_86;
            case 87:
                return R.drawable.b_87;
            case 88:
                return R.drawable.b_88;
            case 89:
                return R.drawable.b_89;
            case 90:
                return R.drawable.b_90;
            case 91:
                return R.drawable.b_91;
            case 92:
                return R.drawable.b_92;
            case 93:
                return R.drawable.b_93;
            case 94:
                return R.drawable.b_94;
            case 95:
                return R.drawable.b_95;
            case 96:
                return R.drawable.b_96;
            case 97:
                return R.drawable.b_97;
            case 98:
                return R.drawable.b_98;
            case 99:
                return R.drawable.b_99;
            case 100:
                return R.drawable.b_100;
            default:
                return  R.drawable.b_0;

        }
    }

    /**
     * Same mapping onto the c_ drawables, returning c_0 for values outside 0 to 100.
     */
    public int getLevelIconB(int batteryLevel)
    {
        switch (batteryLevel)
        {
            case 0:
                return  R.drawable.c_0;
            case 1:
                return R.drawable.c_1;
            case 2:
                return R.drawable.c_2;
            case 3:
                return R.drawable.c_3;
            case 4:
                return R.drawable.c_4;
            case 5:
                return R.drawable.c_5;
            case 6:
                return R.drawable.c_6;
            case 7:
                return R.drawable.c_7;
            case 8:
                return R.drawable.c_8;
            case 9:
                return R.drawable.c_9;
            case 10:
                return R.drawable.c_10;
            case 11:
                return R.drawable.c_11;
            case 12:
                return R.drawable.c_12;
            case 13:
                return R.drawable.c_13;
            case 14:
                return R.drawable.c_14;
            case 15:
                return R.drawable.c_15;
            case 16:
                return R.drawable.c_16;
            case 17:
                return R.drawable.c_17;
            case 18:
                return R.drawable.c_18;
            case 19:
                return R.drawable.c_19;
            case 20:
                return R.drawable.c_20;
            case 21:
                return R.drawable.c_21;
            case 22:
                return R.drawable.c_22;
            case 23:
                return R.drawable.c_23;
            case 24:
                return R.drawable.c_24;
            case 25:
                return R.drawable.c_25;
            case 26:
                return R.drawable.c_26;
            case 27:
                return R.drawable.c_27;
            case 28:
                return R.drawable.c_28;
            case 29:
                return R.drawable.c_29;
            case 30:
                return R.drawable.c_30;
            case 31:
                return R.drawable.c_31;
            case 32:
                return R.drawable.c_32;
            case 33:
                return R.drawable.c_33;
            case 34:
                return R.drawable.c_34;
            case 35:
                return R.drawable.c_35;
            case 36:
                return R.drawable.c_36;
            case 37:
                return R.drawable.c_37;
            case 38:
                return R.drawable.c_38;
            case 39:
                return R.drawable.c_39;
            case 40:
                return R.drawable.c_40;
            case 41:
                return R.drawable.c_41;
            case 42:
                return R.drawable.c_42;
            case 43:
                return R.drawable.c_43;
            case 44:
                return R.drawable.c_44;
            case 45:
                return R.drawable.c_45;
            case 46:
                return R.drawable.c_46;
            case 47:
                return R.drawable.c_47;
            case 48:
                return R.drawable.c_48;
            case 49:
                return R.drawable.c_49;
            case 50:
                return R.drawable.c_50;
            case 51:
                return R.drawable.c_51;
            case 52:
                return R.drawable.c_52;
            case 53:
                return R.drawable.c_53;
            case 54:
                return R.drawable.c_54;
            case 55:
                return R.drawable.c_55;
            case 56:
                return R.drawable.c_56;
            case 57:
                return R.drawable.c_57;
            case 58:
                return R.drawable.c_58;
            case 59:
                return R.drawable.c_59;
            case 60:
                return R.drawable.c_60;
            case 61:
                return R.drawable.c_61;
            case 62:
                return R.drawable.c_62;
            case 63:
                return R.drawable.c_63;
            case 64:
                return R.drawable.c_64;
            case 65:
                return R.drawable.c_65;
            case 66:
                return R.drawable.c_66;
            case 67:
                return R.drawable.c_67;
            case 68:
                return R.drawable.c_68;
            case 69:
                return R.drawable.c_69;
            case 70:
                return R.drawable.c_70;
            case 71:
                return R.drawable.c_71;
            case 72:
                return R.drawable.c_72;
            case 73:
                return R.drawable.c_73;
            case 74:
                return R.drawable.c_74;
            case 75:
                return R.drawable.c_75;
            case 76:
                return R.drawable.c_76;
            case 77:
                return R.drawable.c_77;
            case 78:
                return R.drawable.c_78;
            case 79:
                return R.drawable.c_79;
            case 80:
                return R.drawable.c_80;
            case 81:
                return R.drawable.c_81;
            case 82:
                return R.drawable.c_82;
            case 83:
                return R.drawable.c_83;
            case 84:
                return R.drawable.c_84;
            case 85:
                return R.drawable.c_85;
            case 86:
                return R.drawable.c_86;
            case 87:
                return R.drawable.c_87;
            case 88:
                return R.drawable.c_88;
            case 89:
                return R.drawable.c_89;
            case 90:
                return R.drawable.c_90;
            case 91:
                return R.drawable.c_91;
            case 92:
                return R.drawable.c_92;
            case 93:
                return R.drawable.c_93;
            case 94:
                return R.drawable.c_94;
            case 95:
                return R.drawable.c_95;
            case 96:
                return R.drawable.c_96;
            case 97:
                return R.drawable.c_97;
            case 98:
                return R.drawable.c_98;
            case 99:
                return R.drawable.c_99;
            case 100:
                return R.drawable.c_100;
            default:
                return  R.drawable.c_0;

        }
    }

    /**
     * Same mapping onto the n_ drawables, returning n_0 for values outside 0 to 100.
     */
    public int getLevelIconC(int batteryLevel)
    {
        switch (batteryLevel)
        {
            case 0:
                return  R.drawable.n_0;
            case 1:
                return R.drawable.n_1;
            case 2:
                return R.drawable.n_2;
            case 3:
                return R.drawable.n_3;
            case 4:
                return R.drawable.n_4;
            case 5:
                return R.drawable.n_5;
            case 6:
                return R.drawable.n_6;
            case 7:
                return R.drawable.n_7;
            case 8:
                return R.drawable.n_8;
            case 9:
                return R.drawable.n_9;
            case 10:
                return R.drawable.n_10;
            case 11:
                return R.drawable.n_11;
            case 12:
                return R.drawable.n_12;
            case 13:
                return R.drawable.n_13;
            case 14:
                return R.drawable.n_14;
            case 15:
                return R.drawable.n_15;
            case 16:
                return R.drawable.n_16;
            case 17:
                return R.drawable.n_17;
            case 18:
                return R.drawable.n_18;
            case 19:
                return R.drawable.n_19;
            case 20:
                return R.drawable.n_20;
            case 21:
                return R.drawable.n_21;
            case 22:
                return R.drawable.n_22;
            case 23:
                return R.drawable.n_23;
            case 24:
                return R.drawable.n_24;
            case 25:
                return R.drawable.n_25;
            case 26:
                return R.drawable.n_26;
            case 27:
                return R.drawable.n_27;
            case 28:
                return R.drawable.n_28;
            case 29:
                return R.drawable.n_29;
            case 30:
                return R.drawable.n_30;
            case 31:
                return R.drawable.n_31;
            case 32:
                return R.drawable.n_32;
            case 33:
                return R.drawable.n_33;
            case 34:
                return R.drawable.n_34;
            case 35:
                return R.drawable.n_35;
            case 36:
                return R.drawable.n_36;
            case 37:
                return R.drawable.n_37;
            case 38:
                return R.drawable.n_38;
            case 39:
                return R.drawable.n_39;
            case 40:
                return R.drawable.n_40;
            case 41:
                return R.drawable.n_41;
            case 42:
                return R.drawable.n_42;
            case 43:
                return R.drawable.n_43;
            case 44:
                return R.drawable.n_44;
            case 45:
                return R.drawable.n_45;
            case 46:
                return R.drawable.n_46;
            case 47:
                return R.drawable.n_47;
            case 48:
                return R.drawable.n_48;
            case 49:
                return R.drawable.n_49;
            case 50:
                return R.drawable.n_50;
            case 51:
                return R.drawable.n_51;
            case 52:
                return R.drawable.n_52;
            case 53:
                return R.drawable.n_53;
            case 54:
                return R.drawable.n_54;
            case 55:
                return R.drawable.n_55;
            case 56:
                return R.drawable.n_56;
            case 57:
                return R.drawable.n_57;
            case 58:
                return R.drawable.n_58;
            case 59:
                return R.drawable.n_59;
            case 60:
                return R.drawable.n_60;
            case 61:
                return R.drawable.n_61;
            case 62:
                return R.drawable.n_62;
            case 63:
                return R.drawable.n_63;
            case 64:
                return R.drawable.n_64;
            case 65:
                return R.drawable.n_65;
            case 66:
                return R.drawable.n_66;
            case 67:
                return R.drawable.n_67;
            case 68:
                return R.drawable.n_68;
            case 69:
                return R.drawable.n_69;
            case 70:
                return R.drawable.n_70;
            case 71:
                return R.drawable.n_71;
            case 72:
                return R.drawable.n_72;
            case 73:
                return R.drawable.n_73;
            case 74:
                return R.drawable.n_74;
            case 75:
                return R.drawable.n_75;
            case 76:
                return R.drawable.n_76;
            case 77:
                return R.drawable.n_77;
            case 78:
                return R.drawable.n_78;
            case 79:
                return R.drawable.n_79;
            case 80:
                return R.drawable.n_80;
            case 81:
                return R.drawable.n_81;
            case 82:
                return R.drawable.n_82;
            case 83:
                return R.drawable.n_83;
            case 84:
                return R.drawable.n_84;
            case 85:
                return R.drawable.n_85;
            case 86:
                return R.drawable.n_86;
            case 87:
                return R.drawable.n_87;
            case 88:
                return R.drawable.n_88;
            case 89:
                return R.drawable.n_89;
            case 90:
                return R.drawable.n_90;
            case 91:
                return R.drawable.n_91;
            case 92:
                return R.drawable.n_92;
            case 93:
                return R.drawable.n_93;
            case 94:
                return R.drawable.n_94;
            case 95:
                return R.drawable.n_95;
            case 96:
                return R.drawable.n_96;
            case 97:
                return R.drawable.n_97;
            case 98:
                return R.drawable.n_98;
            case 99:
                return R.drawable.n_99;
            case 100:
                return R.drawable.n_100;
            default:
                return  R.drawable.n_0;

        }
    }


    /**
     * Same mapping onto the w_ drawables, returning w_0 for values outside 0 to 100.
     */
    public int getLevelIconW(int batteryLevel)
    {
        switch (batteryLevel)
        {
            case 0:
                return  R.drawable.w_0;
            case 1:
                return R.drawable.w_1;
            case 2:
                return R.drawable.w_2;
            case 3:
                return R.drawable.w_3;
            case 4:
                return R.drawable.w_4;
            case 5:
                return R.drawable.w_5;
            case 6:
                return R.drawable.w_6;
            case 7:
                return R.drawable.w_7;
            case 8:
                return R.drawable.w_8;
            case 9:
                return R.drawable.w_9;
            case 10:
                return R.drawable.w_10;
            case 11:
                return R.drawable.w_11;
            case 12:
                return R.drawable.w_12;
            case 13:
                return R.drawable.w_13;
            case 14:
                return R.drawable.w_14;
            case 15:
                return R.drawable.w_15;
            case 16:
                return R.drawable.w_16;
            case 17:
                return R.drawable.w_17;
            case 18:
                return R.drawable.w_18;
            case 19:
                return R.drawable.w_19;
            case 20:
                return R.drawable.w_20;
            case 21:
                return R.drawable.w_21;
            case 22:
                return R.drawable.w_22;
            case 23:
                return R.drawable.w_23;
            case 24:
                return R.drawable.w_24;
            case 25:
                return R.drawable.w_25;
            case 26:
                return R.drawable.w_26;
            case 27:
                return R.drawable.w_27;
            case 28:
                return R.drawable.w_28;
            case 29:
                return R.drawable.w_29;
            case 30:
                return R.drawable.w_30;
            case 31:
                return R.drawable.w_31;
            case 32:
                return R.drawable.w_32;
            case 33:
                return R.drawable.w_33;
            case 34:
                return R.drawable.w_34;
            case 35:
                return R.drawable.w_35;
            case 36:
                return R.drawable.w_36;
            case 37:
                return R.drawable.w_37;
            case 38:
                return R.drawable.w_38;
            case 39:
                return R.drawable.w_39;
            case 40:
                return R.drawable.w_40;
            case 41:
                return R.drawable.w_41;
            case 42:
                return R.drawable.w_42;
            case 43:
                return R.drawable.w_43;
            case 44:
                return R.drawable.w_44;
            case 45:
                return R.drawable.w_45;
            case 46:
                return R.drawable.w_46;
            case 47:
                return R.drawable.w_47;
            case 48:
                return R.drawable.w_48;
            case 49:
                return R.drawable.w_49;
            case 50:
                return R.drawable.w_50;
            case 51:
                return R.drawable.w_51;
            case 52:
                return R.drawable.w_52;
            case 53:
                return R.drawable.w_53;
            case 54:
                return R.drawable.w_54;
            case 55:
                return R.drawable.w_55;
            case 56:
                return R.drawable.w_56;
            case 57:
                return R.drawable.w_57;
            case 58:
                return R.drawable.w_58;
            case 59:
                return R.drawable.w_59;
            case 60:
                return R.drawable.w_60;
            case 61:
                return R.drawable.w_61;
            case 62:
                return R.drawable.w_62;
            case 63:
                return R.drawable.w_63;
            case 64:
                return R.drawable.w_64;
            case 65:
                return R.drawable.w_65;
            case 66:
                return R.drawable.w_66;
            case 67:
                return R.drawable.w_67;
            case 68:
                return R.drawable.w_68;
            case 69:
                return R.drawable.w_69;
            case 70:
                return R.drawable.w_70;
            case 71:
                return R.drawable.w_71;
            case 72:
                return R.drawable.w_72;
            case 73:
                return R.drawable.w_73;
            case 74:
                return R.drawable.w_74;
            case 75:
                return R.drawable.w_75;
            case 76:
                return R.drawable.w_76;
            case 77:
                return R.drawable.w_77;
            case 78:
                return R.drawable.w_78;
            case 79:
                return R.drawable.w_79;
            case 80:
                return R.drawable.w_80;
            case 81:
                return R.drawable.w_81;
            case 82:
                return R.drawable.w_82;
            case 83:
                return R.drawable.w_83;
            case 84:
                return R.drawable.w_84;
            case 85:
                return R.drawable.w_85;
            case 86:
                return R.drawable.w_86;
            case 87:
                return R.drawable.w_87;
            case 88:
                return R.drawable.w_88;
            case 89:
                return R.drawable.w_89;
            case 90:
                return R.drawable.w_90;
            case 91:
                return R.drawable.w_91;
            case 92:
                return R.drawable.w_92;
            case 93:
                return R.drawable.w_93;
            case 94:
                return R.drawable.w_94;
            case 95:
                return R.drawable.w_95;
            case 96:
                return R.drawable.w_96;
            case 97:
                return R.drawable.w_97;
            case 98:
                return R.drawable.w_98;
            case 99:
                return R.drawable.w_99;
            case 100:
                return R.drawable.w_100;
            default:
                return  R.drawable.w_0;

        }
    }


    /**
     * Paints all ten gauge bars white. The callers then overwrite the top bars with the empty
     * image.
     */
    public final void setBarsWhite(RemoteViews rv){
        rv.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_white_xml);
        rv.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_white_xml);
        rv.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_white_xml);
        rv.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_white_xml);
        rv.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_white_xml);
        rv.setImageViewResource(R.id.widet_bar5, R.drawable.battery_line_garo_gauge_white_xml);
        rv.setImageViewResource(R.id.widet_bar4, R.drawable.battery_line_garo_gauge_white_xml);
        rv.setImageViewResource(R.id.widet_bar3, R.drawable.battery_line_garo_gauge_white_xml);
        rv.setImageViewResource(R.id.widet_bar2, R.drawable.battery_line_garo_gauge_white_xml);
        rv.setImageViewResource(R.id.widet_bar1, R.drawable.battery_line_garo_gauge_white_xml);
    }

    /**
     * Whites bars 1 to 4 only; the gauge uses it for levels below 40.
     */
    public final void setLowerBarsWhite(RemoteViews rv){
        rv.setImageViewResource(R.id.widet_bar4, R.drawable.battery_line_garo_gauge_white_xml);
        rv.setImageViewResource(R.id.widet_bar3, R.drawable.battery_line_garo_gauge_white_xml);
        rv.setImageViewResource(R.id.widet_bar2, R.drawable.battery_line_garo_gauge_white_xml);
        rv.setImageViewResource(R.id.widet_bar1, R.drawable.battery_line_garo_gauge_white_xml);
    }

    /**
     * Whites bars 1 to 7; the gauge uses it for levels from 40 to 69.
     */
    public final void setUpperBarsWhite(RemoteViews rv){
        rv.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_white_xml);
        rv.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_white_xml);
        rv.setImageViewResource(R.id.widet_bar5, R.drawable.battery_line_garo_gauge_white_xml);
        rv.setImageViewResource(R.id.widet_bar4, R.drawable.battery_line_garo_gauge_white_xml);
        rv.setImageViewResource(R.id.widet_bar3, R.drawable.battery_line_garo_gauge_white_xml);
        rv.setImageViewResource(R.id.widet_bar2, R.drawable.battery_line_garo_gauge_white_xml);
        rv.setImageViewResource(R.id.widet_bar1, R.drawable.battery_line_garo_gauge_white_xml);
    }

    /**
     * Pink counterpart of setBarsWhite for the home-screen widget, covering all ten bars.
     */
    public final void setBarsPink(RemoteViews rv){
        rv.setImageViewResource(R.id.widet_bar10, R.drawable.battery_widget_pink_xml);
        rv.setImageViewResource(R.id.widet_bar9, R.drawable.battery_widget_pink_xml);
        rv.setImageViewResource(R.id.widet_bar8, R.drawable.battery_widget_pink_xml);
        rv.setImageViewResource(R.id.widet_bar7, R.drawable.battery_widget_pink_xml);
        rv.setImageViewResource(R.id.widet_bar6, R.drawable.battery_widget_pink_xml);
        rv.setImageViewResource(R.id.widet_bar5, R.drawable.battery_widget_pink_xml);
        rv.setImageViewResource(R.id.widet_bar4, R.drawable.battery_widget_pink_xml);
        rv.setImageViewResource(R.id.widet_bar3, R.drawable.battery_widget_pink_xml);
        rv.setImageViewResource(R.id.widet_bar2, R.drawable.battery_widget_pink_xml);
        rv.setImageViewResource(R.id.widet_bar1, R.drawable.battery_widget_pink_xml);
    }

    /**
     * Pinks bars 1 to 4, for widget percentages below 40.
     */
    public final void setLowerBarsPink(RemoteViews rv){
        rv.setImageViewResource(R.id.widet_bar4, R.drawable.battery_widget_pink_xml);
        rv.setImageViewResource(R.id.widet_bar3, R.drawable.battery_widget_pink_xml);
        rv.setImageViewResource(R.id.widet_bar2, R.drawable.battery_widget_pink_xml);
        rv.setImageViewResource(R.id.widet_bar1, R.drawable.battery_widget_pink_xml);
    }

    /**
     * Pinks bars 1 to 7, for widget percentages from 40 to 69.
     */
    public final void setUpperBarsPink(RemoteViews rv){
        rv.setImageViewResource(R.id.widet_bar7, R.drawable.battery_widget_pink_xml);
        rv.setImageViewResource(R.id.widet_bar6, R.drawable.battery_widget_pink_xml);
        rv.setImageViewResource(R.id.widet_bar5, R.drawable.battery_widget_pink_xml);
        rv.setImageViewResource(R.id.widet_bar4, R.drawable.battery_widget_pink_xml);
        rv.setImageViewResource(R.id.widet_bar3, R.drawable.battery_widget_pink_xml);
        rv.setImageViewResource(R.id.widet_bar2, R.drawable.battery_widget_pink_xml);
        rv.setImageViewResource(R.id.widet_bar1, R.drawable.battery_widget_pink_xml);
    }

    /**
     * Sets a one-shot wake-up alarm three seconds from now that broadcasts to
     * ServiceAlarmReceiver.
     */
    public final void scheduleAlarm(Context context)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Three seconds past the current wall-clock time, matching the RTC_WAKEUP clock used
        // below.
        cal.add(Calendar.SECOND, 3);

        // Request code 2010 with flags 0 returns the same PendingIntent on each call. AlarmManager
        // replaces an alarm set with an equal PendingIntent, so repeated calls leave a single
        // pending alarm.
        PendingIntent pintent = PendingIntent.getBroadcast(context, 2010, new Intent(context, ServiceAlarmReceiver.class), 0);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From Android 6, setExactAndAllowWhileIdle lets the alarm fire during Doze; earlier
        // releases use setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintent);
        }
        else
        {
            alarm.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintent);
        }
    }
}
