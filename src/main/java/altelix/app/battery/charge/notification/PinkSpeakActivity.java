/*
 * Edits the low-battery alert preferences in PNK_PREF through widgets bound in onCreate. Each
 * widget first shows the stored value, then gets a listener that writes every change back at once
 * through the inherited put*Pref helpers, so the screen has no save step. The ringtone row works
 * in two steps: onBtnRingTone opens the system ringtone picker with request code 777, and
 * onActivityResult stores the picked URI as lbru and calls showRingToneTitle to refresh the label.
 * Both back paths close this screen and start SettingActivity.
 */
package altelix.app.battery.charge.notification;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.alert.VibratingThemedActivity;

/**
 * Low-battery alert settings in PNK_PREF: the four nTTSMode* level flags, "lowsel" (1 = only the
 * custom level "nClvl") and "lowbMode" (0 = speak, 1 = ring "lbru"; "" rings the bundled sound).
 */
public class PinkSpeakActivity extends VibratingThemedActivity {
    public CheckBox firstCheck, lowCheck, veryLowCheck, veryVeryLowCheck, customCheck;
    public SeekBar customSeekBar;
    /**
     * ringToneText is rewritten by showRingToneTitle once in onCreate and again after each
     * accepted pick.
     */
    public TextView customText, ringToneText;
    public RadioGroup modeGroup;

    @Override
    public void onBackPressed() {
        // Back always returns to SettingActivity rather than to the previous screen.
        finish();
        startActivity(new Intent(getApplicationContext(), SettingActivity.class));
    }

    /**
     * Takes a View so it can serve as a click handler; it closes this screen and opens
     * SettingActivity just as the back key does.
     */
    public void onBtnBackClicked(View v) {
        finish();
        startActivity(new Intent(getApplicationContext(), SettingActivity.class));
    }

    /**
     * Binds a check box to a boolean key: shows the saved value, then saves every change.
     */
    public void bindCheck(CheckBox check, final String key, SharedPreferences pref) {
        // A key never saved reads as false, so on a fresh install every box starts unchecked.
        check.setChecked(pref.getBoolean(key, false));
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                putBooleanPref(key, isChecked);
            }
        });
    }

    /**
     * The label is the bundled-sound string when lbru is empty, else the title RingtoneManager
     * reports for the stored URI. Any exception while resolving it, such as getRingtone returning
     * null for a URI it cannot open, leaves the label blank instead of ending the screen.
     */
    public void showRingToneTitle() {
        String lbru = getStringPref("lbru");
        try {
            ringToneText.setText(lbru.equals("")
                    ? getResources().getString(R.string.content_txt_50)
                    : RingtoneManager.getRingtone(this, Uri.parse(lbru)).getTitle(this));
        } catch (Exception ex) {
            ringToneText.setText("");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pink_speak);

        firstCheck = findViewById(R.id.checkFirstBattery);
        lowCheck = findViewById(R.id.checkLowBattery);
        veryLowCheck = findViewById(R.id.checkVeryLowBattery);
        veryVeryLowCheck = findViewById(R.id.checkVeryVeryLowBattery);
        customCheck = findViewById(R.id.checkCustomLvl);
        customSeekBar = findViewById(R.id.customLvlSeekBar);
        customText = findViewById(R.id.textCustomLvl);
        modeGroup = findViewById(R.id.lowbModeGroup);
        ringToneText = findViewById(R.id.ringToneText);

        // Saved values are restored before each listener is attached, so restoring writes nothing.
        SharedPreferences pref = getSharedPreferences("PNK_PREF", MODE_PRIVATE);
        bindCheck(firstCheck, "nTTSModeFirstBattery", pref);
        bindCheck(lowCheck, "nTTSModeLowBattery", pref);
        bindCheck(veryLowCheck, "nTTSModeVeryLowBattery", pref);
        bindCheck(veryVeryLowCheck, "nTTSModeVeryVeryLowBattery", pref);

        // Any positive stored value checks the box; the listener below only ever writes 1 or 0.
        customCheck.setChecked(pref.getInt("lowsel", 0) > 0);
        customCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                putIntPref("lowsel", isChecked ? 1 : 0);
            }
        });

        // The readers default nClvl to 10.
        int nClvl = pref.getInt("nClvl", 10);
        // The stored level is shown as both the bar position and the text, so a missing key gives
        // 10 and "10%".
        customSeekBar.setProgress(nClvl);
        customText.setText(nClvl + "%");
        customSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                customText.setText(progress + "%");
                // Every progress callback writes, so a drag leaves the last value reached saved
                // without a separate commit.
                putIntPref("nClvl", progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Child 0 speaks, child 1 rings; the child index is stored as lowbMode.
        ((RadioButton) modeGroup.getChildAt(pref.getInt("lowbMode", 0) > 0 ? 1 : 0)).setChecked(true);
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's position in the group is stored, not its view id, so the
                // meaning of lowbMode follows the order of the group's children in the layout.
                putIntPref("lowbMode", group.indexOfChild(group.findViewById(checkedId)));
            }
        });

        // Run once at start so the label shows a sound picked in an earlier session.
        showRingToneTitle();
    }

    public void onBtnRingTone(View v) {
        String lbru = getStringPref("lbru");
        try {
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources().getString(R.string.cont_22));
            // Silent is hidden and Default is offered, so a pick is either the default ringtone
            // URI or a specific sound.
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
            // An empty lbru passes null, so the picker opens with nothing preselected; otherwise
            // the current sound is marked.
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, lbru.equals("") ? null : Uri.parse(lbru));
            startActivityForResult(intent, 777);
        } catch (Exception ex) {
            // If building or starting the picker throws, for example when no activity handles the
            // picker action, a short toast appears and nothing is saved.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.cont_24), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result for this screen's own request 777 is handled; a cancel leaves
        // lbru as it was.
        if (requestCode == 777 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // A null pick is ignored, so lbru keeps its previous value.
            if (uri != null) {
                putStringPref("lbru", uri.toString());
                showRingToneTitle();
            }
        }
    }
}
