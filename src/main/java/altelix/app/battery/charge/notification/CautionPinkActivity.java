/*
 * Settings screen for choosing a battery-status caution level from a radio group. It stores the
 * chosen button's position as nBatteryStatusCautionAlert. The alert activity reads the same key
 * and sounds or vibrates only when the value is above 0. Leaving by the system back key or the
 * on-screen back button returns to SettingActivity.
 */
package altelix.app.battery.charge.notification;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.alert.VibratingThemedActivity;

public class CautionPinkActivity extends VibratingThemedActivity{

    public RadioGroup radioGroup;

    @Override
    public void onBackPressed(){

        finish();
        startActivity(new Intent(getApplicationContext(), SettingActivity.class));


    }

    public void onBtnBackClicked(View v){
        finish();
        startActivity(new Intent(getApplicationContext(), SettingActivity.class));
    }


    public void saveCautionLevel(int nStatusCaution){
        SharedPreferences mPref = getSharedPreferences("PNK_PREF", MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = mPref.edit();

        prefEditor.putInt("nBatteryStatusCautionAlert", nStatusCaution);
        prefEditor.apply();
    }

    public void restoreCheckedRadio(){
        SharedPreferences pref = getSharedPreferences("PNK_PREF", MODE_PRIVATE);

        int nStatusCaution = pref.getInt("nBatteryStatusCautionAlert", 0);
        // The stored number is used directly as a child position, so it must be less than the
        // group's child count.
        RadioButton radioButton  = (RadioButton) radioGroup.getChildAt(nStatusCaution);
        radioButton.setChecked(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pink_caution);

        radioGroup = findViewById(R.id.radioGroup);

        // Runs before the listener is attached, so restoring the saved choice does not write it
        // back.
        restoreCheckedRadio();

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = group.findViewById(checkedId);
                // Stores the position rather than the view id, so the saved level depends on the
                // order of buttons in the layout.
                int nStatusCaution = group.indexOfChild(rb);

                saveCautionLevel(nStatusCaution);

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
