/*
 * Base activity with typed helpers over one private preferences file named PNK_PREF, plus named
 * accessors for the bcc flag, base language and language, and a static check of the low-battery
 * options.
 */
package app.alert.device;

import android.app.Activity;
import android.content.SharedPreferences;

public class PinkPrefsActivity extends Activity {   
    /**
     * Returns an empty string when the key is unset.
     */
    public String getStringPref(String key) {
        SharedPreferences mPrefs = getSharedPreferences("PNK_PREF", MODE_PRIVATE);
        String prefValue = mPrefs.getString(key, "");
        return prefValue;
    }

    /**
     * apply writes to disk asynchronously; the new value is visible to readers of these
     * preferences right away.
     */
    public void putIntPref(String key, int prefValue) {
        SharedPreferences mPrefs = getSharedPreferences("PNK_PREF", MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putInt(key, prefValue);
        mEditor.apply();
    }

    public void putStringPref(String key, String prefValue) {
        SharedPreferences mPrefs = getSharedPreferences("PNK_PREF", MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putString(key, prefValue);
        mEditor.apply();
    }

    public void putBooleanPref(String key, boolean prefValue) {
        SharedPreferences mPrefs = getSharedPreferences("PNK_PREF", MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean(key, prefValue);
        mEditor.apply();
    }

    /**
     * Uses commit, so the flag is written synchronously before returning, unlike the put helpers.
     */
    public void setBcc(boolean bcc){
        SharedPreferences sp = getSharedPreferences("PNK_PREF", MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sp.edit();
        mEditor.putBoolean("bcc", bcc);
        mEditor.commit();
    }

    public boolean getBcc(){
        SharedPreferences sp = getSharedPreferences("PNK_PREF", MODE_PRIVATE);
        return sp.getBoolean("bcc",false);
    }

    /**
     * Static and given the preferences, so it works without an activity. True if any of four flags
     * is set or lowsel is above 0; e.g. all flags false with lowsel 2 gives true, with lowsel 0
     * gives false.
     */
    public static boolean hasLowBatteryMode(SharedPreferences prefs) {
        boolean lowBattery = prefs.getBoolean("nTTSModeLowBattery", false);
        boolean veryLowBattery = prefs.getBoolean("nTTSModeVeryLowBattery", false);
        boolean veryVeryLowBattery = prefs.getBoolean("nTTSModeVeryVeryLowBattery", false);
        boolean firstBattery = prefs.getBoolean("nTTSModeFirstBattery", false);
        int lowSel = prefs.getInt("lowsel", 0);
        return  lowBattery ||
                veryLowBattery ||
                veryVeryLowBattery ||
                firstBattery ||
                lowSel > 0;
    }

    /**
     * Empty string when no base language was stored.
     */
    public String getBaseLanguage() {
        return getStringPref("sBaseLng");
    }

    public void setBaseLanguage(String baseLanguage) {
    	putStringPref("sBaseLng", baseLanguage);
    }

    /**
     * Stored under sLanguage, a key separate from the base language.
     */
    public void setLanguage(String lang){
    	putStringPref("sLanguage", lang);
    }    
}
