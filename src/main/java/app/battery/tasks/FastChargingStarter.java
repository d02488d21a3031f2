/*
 * Puts the device into a low-drain charging setup and later restores it, with the work done on an
 * AsyncTask that the constructor starts. With mode "ON" the task marks itself started in the
 * PNK_PREF preferences and saves the current radio, sync, brightness and timeout settings under
 * "fcm" keys. It then lowers those settings through DeviceSettingsController. Any other mode
 * clears the flag and restores the saved values. An ON run must come before an OFF run for the
 * restore to bring back the user's own values; otherwise the read defaults apply.
 */
package app.battery.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import app.alert.device.DeviceSettingsController;
import app.alert.device.PinkPrefsActivity;

public class FastChargingStarter extends PinkPrefsActivity {
    public static final String PREFS_NAME = "PNK_PREF";
    public Context context;

    /**
     * Construction alone starts the work. The task's constructor stores the given context in this
     * object's context field, which both the task and saveStatus read.
     */
    public FastChargingStarter(Context context, String mode) {
        new FastChargingTask(context, mode).execute(new Void[0]);
    }

    public class FastChargingTask extends AsyncTask {
        /**
         * This is created in onPreExecute. If construction throws, it stays null, and the first
         * call on it in doInBackground throws into that block's empty catch, so no setting
         * changes.
         */
        public DeviceSettingsController chargeController;
        public String mode;

        public FastChargingTask(Context context, String mode) {
            FastChargingStarter.this.context = context;
            this.mode = mode;
        }

        @Override
        public void onPreExecute() {
            try {
                chargeController = new DeviceSettingsController(context);
            } catch (Exception e) {
            }
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object[] objects) {
            // Only the exact string "ON" selects the power-saving branch; every other mode, such
            // as "OFF" or "on", restores. The returned 1 or 2 shows which branch ran.
            boolean isOn = mode.equals("ON");
            int result = 1;
            if (isOn) {
                try {
                    SharedPreferences.Editor editor = context.getSharedPreferences(FastChargingStarter.PREFS_NAME, Context.MODE_PRIVATE).edit();
                    editor.putBoolean("IsFastChargingTaskStart", true);
                    editor.apply();
                    // The values are saved before any setting is changed, so they record the
                    // user's values rather than the low-power ones. A throw in any step abandons
                    // the rest of the try block.
                    saveStatus();
                    chargeController.disableWifi();
                    chargeController.disableBluetooth();
                    chargeController.disableAutoSync();
                    chargeController.setBrightnessManual();
                    chargeController.setMinimumBrightness();
                    chargeController.setScreenTimeout(15000); // 15 sec timeout
                } catch (Exception e) {
                }
            } else {
                try {
                    SharedPreferences sp = context.getSharedPreferences(FastChargingStarter.PREFS_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor2 = sp.edit();
                    editor2.putBoolean("IsFastChargingTaskStart", false);
                    editor2.apply();
                    // Wi-Fi, Bluetooth, sync and auto brightness are switched back on only when
                    // they were saved as on. A false or missing key leaves them as the ON branch
                    // set them.
                    if (sp.getBoolean("fcmWIFI", false)) {
                        chargeController.enableWifi();
                    }
                    if (sp.getBoolean("fcmBluetooth", false)) {
                        chargeController.enableBluetooth();
                    }
                    if (sp.getBoolean("fcmMAS", false)) {
                        chargeController.enableAutoSync();
                    }
                    if (sp.getBoolean("fcmSBM", false)) {
                        chargeController.setBrightnessAuto();
                    }
                    // When nothing was saved, the defaults are brightness 0.1 and a 15000 ms
                    // timeout.
                    chargeController.setScreenBrightness(sp.getFloat("fcmSBV", 0.1f));
                    chargeController.setScreenTimeout(sp.getInt("fcmSOT", 15000));
                } catch (Exception e) {
                }
                result = 2;
            }
            return result;
        }

        /**
         * Each value is written with its own editor and apply call. If something throws part way,
         * the earlier keys stay saved and the later ones keep their previous values.
         */
        public final void saveStatus() {

            try {
                // Save status of the properties
                saveBoolean("fcmMAS", chargeController.isAutoSyncEnabled());
                // Wi-Fi is recorded from its enabled state, so the restore turns it on whenever it
                // was on at start, connected or not.
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                saveBoolean("fcmWIFI", wifiManager != null && wifiManager.isWifiEnabled());
                saveBoolean("fcmMobile", chargeController.isMobileDataConnected());
                saveBoolean("fcmBluetooth", chargeController.isBluetoothEnabled());
                saveBoolean("fcmSBM", chargeController.isBrightnessAuto());

                float f = chargeController.getScreenBrightness();
                SharedPreferences.Editor editor = context.getSharedPreferences(FastChargingStarter.PREFS_NAME, Context.MODE_PRIVATE).edit();
                editor.putFloat("fcmSBV", f);
                editor.apply();

                int i = chargeController.getScreenTimeout();
                SharedPreferences.Editor editor2 = context.getSharedPreferences(FastChargingStarter.PREFS_NAME, Context.MODE_PRIVATE).edit();
                editor2.putInt("fcmSOT", i);
                editor2.apply();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPostExecute(Object obj) {
            super.onPostExecute(obj);
        }

        public final void saveBoolean(String key, boolean value) {
            SharedPreferences.Editor editor = context.getSharedPreferences(FastChargingStarter.PREFS_NAME, Context.MODE_PRIVATE).edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }
}
