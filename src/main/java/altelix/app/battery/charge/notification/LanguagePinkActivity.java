/*
 * Lets the user pick an app language from a radio list, save it and apply it by rewriting the
 * activity's resource configuration. A checked button's child index is the single key: the
 * listener maps it to a language value passed to setLanguage, saves the same index under
 * "sLangRdo" in the "PNK_PREF" preferences, and applies a Locale. Applying a locale finishes this
 * screen and starts a fresh copy, whose onCreate checks the saved button again. After each
 * selection the battery service is stopped and started again, so whatever it shows can be rebuilt
 * under the new configuration.
 */
package altelix.app.battery.charge.notification;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.alert.VibratingThemedActivity;
import app.util.AppUtils;

import java.util.Locale;

/**
 * Screen that lists languages; it goes back to SettingActivity rather than to the previous screen.
 */
public class LanguagePinkActivity extends VibratingThemedActivity {
    /**
     * Set in onCreate and null before it; restoreLanguageChoice and the listener both depend on
     * the order of its children, since child index 0 to 78 is what gets saved.
     */
    public RadioGroup languageGroup;

    /**
     * Applies a ready-made Locale such as Locale.KOREA (ko_KR) and relaunches the screen; used for
     * the options that map to a built-in Locale constant.
     */
    public final void applyLocale(Locale locale) {
        try {
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            // This mutates the Configuration object returned by getResources(), and
            // updateConfiguration then pushes it back with the current display metrics so later
            // resource lookups use the new locale.
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, displayMetrics);
            // Views already on screen keep the old text, so this instance finishes and a new one
            // is started; onCreate then inflates the layout again with strings from the new
            // locale.
            finish();
            startActivity(new Intent(getApplicationContext(), LanguagePinkActivity.class));
        } catch (Exception e) {
            // Any failure is only printed: the screen stays as it was and is not relaunched, but
            // the calling listener still goes on to restart the service.
            e.printStackTrace();
        }
    }


    /**
     * Same as applyLocale, but builds the locale from a language tag, so a hyphenated value such as
     * "pt-br" gives the language "pt" and the region "BR". A null code throws inside the try, is
     * printed, and causes no relaunch.
     */
    public final void applyLanguageCode(String lang) {
        try {
            // Lower-casing keeps the tag valid; for a tag with no region, such as "vi", the Locale
            // has just the language and an empty country.
            Locale locale = Locale.forLanguageTag(lang.toLowerCase());
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, displayMetrics);
            finish();
            startActivity(new Intent(getApplicationContext(), LanguagePinkActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not call super, so the back key never returns to whatever screen came before; it always
     * opens SettingActivity and closes this one.
     */
    @Override public void onBackPressed () {
        startActivity(new Intent(getApplicationContext(), SettingActivity.class));
        finish();
    }

    /**
     * Click handler for the on-screen back button, with the same result as the back key.
     */
    public void onBtnBackClicked(View v){
        startActivity(new Intent(getApplicationContext(), SettingActivity.class));
        finish();
    }

    /**
     * Stores the child index, not the language value; apply() writes in the background, so the
     * value is in memory at once even if the disk write finishes later.
     */
    public void saveLanguageChoice(int index) {
        SharedPreferences pref = getSharedPreferences("PNK_PREF",MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("sLangRdo", index);
        editor.apply();
    }
    /**
     * Re-checks the button saved by saveLanguageChoice, with 0 when nothing is saved yet.
     */
    public void restoreLanguageChoice() {
        SharedPreferences pref = getSharedPreferences("PNK_PREF",MODE_PRIVATE);
        try {
            int index = pref.getInt("sLangRdo", 0);
            // getChildAt returns null for an index outside the group, so a saved index beyond the
            // current child count throws inside the try, is printed, and leaves no button checked;
            // a child that is not a RadioButton fails the cast the same way.
            RadioButton radioBtn = (RadioButton) languageGroup.getChildAt(index);
            radioBtn.setChecked(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pink_language);
        languageGroup = findViewById(R.id.radioGroup1);

        // Runs before the listener is attached, so checking the saved button here does not fire
        // onCheckedChanged; otherwise each relaunch would apply the locale again and start yet
        // another copy of this screen.
        restoreLanguageChoice();
        // Reads the locale currently in the resource configuration, which becomes the base
        // language below only if none is stored yet.
        Locale defLocale = getResources().getConfiguration().locale;

        // The base language is recorded only the first time AppUtils reports it empty; later
        // visits keep that value even after a different language has been applied, so option 0 can
        // go back to it.
        if(AppUtils.instance.isEmpty(getBaseLanguage())) setBaseLanguage(defLocale.getLanguage());

        // Fires whenever a different button becomes checked. The if chain runs at most one branch;
        // an index without a branch, such as 1 or -1, saves nothing and changes no locale, yet
        // still reaches the service restart at the end.
        languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the view id, so the button is looked up to find where it sits in
                // the group.
                RadioButton rb = group.findViewById(checkedId);
                // The position counts every child of the group, so adding or reordering children
                // in the layout shifts which language each index selects and what a saved index
                // means.
                int index = group.indexOfChild(rb);
                if (index ==0) {
                    // Option 0 passes an empty language to setLanguage and applies the stored base
                    // language through applyLanguageCode, so a tag such as "en" becomes a
                    // language-only Locale.
                    setLanguage("");
                    saveLanguageChoice(0);
                    applyLanguageCode(getBaseLanguage());
                } else if (index == 2) {
                    setLanguage("en");
                    saveLanguageChoice(2);
                    // Options 2 to 9 use Locale constants; for example index 3 saves 3, passes
                    // "ko" to setLanguage and applies Locale.KOREA, which is language ko with
                    // region KR.
                    applyLocale(Locale.US);
                } else if (index == 3) {
                    setLanguage("ko");
                    saveLanguageChoice(3);
                    applyLocale(Locale.KOREA);
                } else if (index == 4) {
                    saveLanguageChoice(4);
                    setLanguage("ja");
                    applyLocale(Locale.JAPAN);
                } else if (index == 5) {
                    saveLanguageChoice(5);
                    setLanguage("it");
                    applyLocale(Locale.ITALY);
                } else if (index == 6) {
                    saveLanguageChoice(6);
                    setLanguage("de");
                    // Locale.GERMAN carries the language only, so index 6 gives de with an empty
                    // country, unlike the region-bearing constants around it.
                    applyLocale(Locale.GERMAN);
                } else if (index == 7) {
                    saveLanguageChoice(7);
                    setLanguage("fr");
                    applyLocale(Locale.FRANCE);
                } else if (index == 8) {
                    saveLanguageChoice(8);
                    setLanguage("zh");
                    applyLocale(Locale.SIMPLIFIED_CHINESE);
                } else if(index ==9){
                    saveLanguageChoice(9);
                    // The value given to setLanguage here is "zh-rTW", while the applied locale is
                    // Locale.TRADITIONAL_CHINESE, which is language zh with region TW.
                    setLanguage("zh-rTW");
                    applyLocale(Locale.TRADITIONAL_CHINESE);
                }else if (index ==10) {
                    saveLanguageChoice(10);
                    setLanguage("vi");
                    // From index 10 onward every option passes the same string to setLanguage and
                    // to applyLanguageCode, so both use one language tag.
                    applyLanguageCode("vi");
                }else if (index ==11) {
                    saveLanguageChoice(11);
                    setLanguage("th");
                    applyLanguageCode("th");
                }else if (index == 12) {
                    saveLanguageChoice(12);
                    setLanguage("id");
                    applyLanguageCode("id");
                }else if (index == 13) {
                    saveLanguageChoice(13);
                    setLanguage("es");
                    applyLanguageCode("es");
                } else if (index ==14) {
                    saveLanguageChoice(14);
                    // Traced: index 14 saves 14, passes "pt-br" to setLanguage, and
                    // applyLanguageCode builds pt_BR; index 15 below gives plain pt with no
                    // region.
                    setLanguage("pt-br");
                    applyLanguageCode("pt-br");
                } else if (index ==15) {
                    saveLanguageChoice(15);
                    setLanguage("pt");
                    applyLanguageCode("pt");

                } else if (index ==16) {
                    saveLanguageChoice(16);
                    setLanguage("lo");
                    applyLanguageCode("lo");
                } else if (index ==17) {
                    saveLanguageChoice(17);
                    setLanguage("km");
                    applyLanguageCode("km");
                } else if (index ==18) {
                    saveLanguageChoice(18);
                    setLanguage("so");
                    applyLanguageCode("so");
                } else if (index ==19) {
                    saveLanguageChoice(19);
                    setLanguage("af");
                    applyLanguageCode("af");
                } else if (index ==20) {
                    saveLanguageChoice(20);
                    setLanguage("az");
                    applyLanguageCode("az");
                }else if (index ==21) {
                    saveLanguageChoice(21);
                    setLanguage("ms");
                    applyLanguageCode("ms");
                } else if (index ==22) {
                    saveLanguageChoice(22);
                    setLanguage("jv");
                    applyLanguageCode("jv");
                } else if (index ==23) {
                    saveLanguageChoice(23);
                    setLanguage("bs");
                    applyLanguageCode("bs");
                }
                else if (index ==24) {
                    saveLanguageChoice(24);
                    setLanguage("ca");
                    applyLanguageCode("ca");
                } else if (index ==25) {
                    saveLanguageChoice(25);
                    setLanguage("cs");
                    applyLanguageCode("cs");
                } else if (index ==26) {
                    saveLanguageChoice(26);
                    setLanguage("da");
                    applyLanguageCode("da");
                }else if (index ==27) {
                    saveLanguageChoice(27);
                    setLanguage("et");
                    applyLanguageCode("et");
                } else if (index ==28) {
                    saveLanguageChoice(28);
                    setLanguage("eu");
                    applyLanguageCode("eu");
                }else if (index ==29) {
                    saveLanguageChoice(29);
                    setLanguage("fy");
                    applyLanguageCode("fy");
                } else if (index ==30) {
                    saveLanguageChoice(30);
                    setLanguage("ga");
                    applyLanguageCode("ga");
                } else if (index ==31) {
                    saveLanguageChoice(31);
                    setLanguage("gl");
                    applyLanguageCode("gl");
                }else if (index ==32) {
                    saveLanguageChoice(32);
                    setLanguage("ha");
                    applyLanguageCode("ha");
                } else if (index ==33) {
                    saveLanguageChoice(33);
                    setLanguage("hr");
                    applyLanguageCode("hr");
                }else if (index ==34) {
                    saveLanguageChoice(34);
                    setLanguage("is");
                    applyLanguageCode("is");
                } else if (index ==35) {
                    saveLanguageChoice(35);
                    setLanguage("sw");
                    applyLanguageCode("sw");
                } else if (index ==36) {
                    saveLanguageChoice(36);
                    setLanguage("ht");
                    applyLanguageCode("ht");
                }else if (index ==37) {
                    saveLanguageChoice(37);
                    setLanguage("lv");
                    applyLanguageCode("lv");
                } else if (index ==38) {
                    saveLanguageChoice(38);
                    setLanguage("lt");
                    applyLanguageCode("lt");
                } else if (index ==39) {
                    saveLanguageChoice(39);
                    setLanguage("hu");
                    applyLanguageCode("hu");
                }else if (index ==40) {
                    saveLanguageChoice(40);
                    setLanguage("mg");
                    applyLanguageCode("mg");
                } else if (index ==41) {
                    saveLanguageChoice(41);
                    setLanguage("mt");
                    applyLanguageCode("mt");
                } else if (index ==42) {
                    saveLanguageChoice(42);
                    setLanguage("nl");
                    applyLanguageCode("nl");
                } else if (index ==43) {
                    saveLanguageChoice(43);
                    setLanguage("nb");
                    applyLanguageCode("nb");
                } else if (index ==44) {
                    saveLanguageChoice(44);
                    setLanguage("uz");
                    applyLanguageCode("uz");
                } else if (index ==45) {
                    saveLanguageChoice(45);
                    setLanguage("pl");
                    applyLanguageCode("pl");
                } else if (index ==46) {
                    saveLanguageChoice(46);
                    setLanguage("ro");
                    applyLanguageCode("ro");
                } else if (index ==47) {
                    saveLanguageChoice(47);
                    setLanguage("sq");
                    applyLanguageCode("sq");
                } else if (index ==48) {
                    saveLanguageChoice(48);
                    setLanguage("sk");
                    applyLanguageCode("sk");
                } else if (index ==49) {
                    saveLanguageChoice(49);
                    setLanguage("sl");
                    applyLanguageCode("sl");
                } else if (index ==50) {
                    saveLanguageChoice(50);
                    setLanguage("fi");
                    applyLanguageCode("fi");
                } else if (index ==51) {
                    saveLanguageChoice(51);
                    setLanguage("sv");
                    applyLanguageCode("sv");
                } else if (index ==52) {
                    saveLanguageChoice(52);
                    setLanguage("tr");
                    applyLanguageCode("tr");
                } else if (index ==53) {
                    saveLanguageChoice(53);
                    setLanguage("el");
                    applyLanguageCode("el");
                } else if (index ==54) {
                    saveLanguageChoice(54);
                    setLanguage("be");
                    applyLanguageCode("be");
                } else if (index ==55) {
                    saveLanguageChoice(55);
                    setLanguage("bg");
                    applyLanguageCode("bg");
                } else if (index ==56) {
                    saveLanguageChoice(56);
                    setLanguage("ky");
                    applyLanguageCode("ky");
                } else if (index ==57) {
                    saveLanguageChoice(57);
                    setLanguage("kk");
                    applyLanguageCode("kk");
                } else if (index ==58) {
                    saveLanguageChoice(58);
                    setLanguage("mk");
                    applyLanguageCode("mk");
                } else if (index ==59) {
                    saveLanguageChoice(59);
                    setLanguage("mn");
                    applyLanguageCode("mn");
                } else if (index ==60) {
                    saveLanguageChoice(60);
                    setLanguage("ru");
                    applyLanguageCode("ru");
                } else if (index ==61) {
                    saveLanguageChoice(61);
                    setLanguage("sr");
                    applyLanguageCode("sr");
                } else if (index ==62) {
                    saveLanguageChoice(62);
                    setLanguage("uk");
                    applyLanguageCode("uk");
                } else if (index ==63) {
                    saveLanguageChoice(63);
                    setLanguage("ka");
                    applyLanguageCode("ka");
                } else if (index ==64) {
                    saveLanguageChoice(64);
                    setLanguage("hy");
                    applyLanguageCode("hy");
                } else if (index ==65) {
                    saveLanguageChoice(65);
                    setLanguage("he");
                    applyLanguageCode("he");
                } else if (index ==66) {
                    saveLanguageChoice(66);
                    setLanguage("ur");
                    applyLanguageCode("ur");
                } else if (index ==67) {
                    saveLanguageChoice(67);
                    setLanguage("ar");
                    applyLanguageCode("ar");
                } else if (index ==68) {
                    saveLanguageChoice(68);
                    setLanguage("ps");
                    applyLanguageCode("ps");
                } else if (index ==69) {
                    saveLanguageChoice(69);
                    setLanguage("fa");
                    applyLanguageCode("fa");
                } else if (index ==70) {
                    saveLanguageChoice(70);
                    setLanguage("am");
                    applyLanguageCode("am");
                } else if (index ==71) {
                    saveLanguageChoice(71);
                    setLanguage("ne");
                    applyLanguageCode("ne");
                } else if (index ==72) {
                    saveLanguageChoice(72);
                    setLanguage("mr");
                    applyLanguageCode("mr");
                } else if (index ==73) {
                    saveLanguageChoice(73);
                    setLanguage("hi");
                    applyLanguageCode("hi");
                } else if (index ==74) {
                    saveLanguageChoice(74);
                    setLanguage("bn");
                    applyLanguageCode("bn");
                } else if (index ==75) {
                    saveLanguageChoice(75);
                    setLanguage("gu");
                    applyLanguageCode("gu");
                } else if (index ==76) {
                    saveLanguageChoice(76);
                    setLanguage("ta");
                    applyLanguageCode("ta");
                } else if (index ==77) {
                    saveLanguageChoice(77);
                    setLanguage("te");
                    applyLanguageCode("te");
                } else if (index ==78) {
                    saveLanguageChoice(78);
                    setLanguage("ml");
                    // Index 78 is the last mapped option; adding a language means adding a child
                    // to the group and a branch here with the matching index.
                    applyLanguageCode("ml");
                }
                // finish() in the apply methods does not end this callback, so the restart below
                // still runs, after the relaunch has been requested.
                stopService(new Intent(LanguagePinkActivity.this, BatteryManageService.class));
                // On Android O and later the service is always started in the foreground, whatever
                // the notification setting; a service started this way must call startForeground
                // soon after it starts.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(new Intent(LanguagePinkActivity.this, BatteryManageService.class));
                } else {
                    // Before O the service is restarted only when "enableNoti" is true, and it
                    // defaults to false when the key was never saved, so with no saved setting the
                    // stop above is not followed by a start.
                    SharedPreferences pref = getSharedPreferences("PNK_PREF",MODE_PRIVATE);
                    boolean notificationEnabled = pref.getBoolean("enableNoti", false);
                    if(notificationEnabled) startService(new Intent(LanguagePinkActivity.this, BatteryManageService.class));
                }
            }
        });
    }
}
