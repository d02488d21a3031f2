package altelix.app.battery.charge.notification;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.alert.device.PinkPrefsActivity;

/**
 * Edits "nTrickleTimes" in PNK_PREF; the plus and minus buttons keep it between 10 and 120.
 */
public class PinkForTrickleActivity extends PinkPrefsActivity {
    public SeekBar seekBar;
    public TextView levelText;



    @Override
    public void onBackPressed() {
        // Back always starts SettingActivity afresh instead of returning to whatever lay below in
        // the task.
        finish();
        Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
        startActivity(intent);

    }
    public void onBtnBackClicked(View v) {
        finish();
        Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
        startActivity(intent);
    }

    public void loadTrickleTimes() {
        // 저장된 유지횟수 불러오고 없으면 기본값은 5
        final SharedPreferences prefs = getSharedPreferences("PNK_PREF", MODE_PRIVATE);
        int savedTimes = prefs.getInt("nTrickleTimes", 5);
        // This runs before the listener is attached, so loading never writes the value back. The
        // default 5 is shown as is, off the 10-step grid.
        seekBar.setProgress(savedTimes);
        levelText.setText(savedTimes + " " + getResources().getString(R.string.cont_txt_16));
    }

    //==========  onCreate  ========================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trickle_charge);

        seekBar = findViewById(R.id.triLvlSeekBar);
        levelText = findViewById(R.id.textlvl);

        loadTrickleTimes(); // 저장된 유지횟수 불러오기

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Rounds to the nearest ten: a progress of 47 gives 4.7, rounded to 5, saved as 50.
                int snapped = Math.round(progress / 10f) * 10; // 10회 단위
                // A progress of 0 to 9 still saves 10.
                if (snapped < 10) snapped = 10;
                levelText.setText(snapped + " " + getResources().getString(R.string.cont_txt_16));

                // 설정값 저장
                putIntPref("nTrickleTimes", snapped);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Lowers by 10, never below 10. If the value changes, setProgress fires the listener, which
     * saves the rounded value. The put that follows then overwrites it with newProgress, so a
     * progress of 47 stores 37, not 30.
     */
    public void onMinusBtnClicked(View v) {
        // 현재 seekBar의 진행 값을 10 줄임
        int newProgress = seekBar.getProgress() - 10;

        // 진행 값이 10보다 작아지는 경우 10으로 설정
        if (newProgress < 10) {
            newProgress = 10;
        }

        // seekBar의 진행 값을 업데이트
        seekBar.setProgress(newProgress);

        // TextView의 텍스트 업데이트
        levelText.setText(newProgress + " " + getResources().getString(R.string.cont_txt_16));

        // 설정값 저장
        putIntPref("nTrickleTimes", newProgress);
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * Raises by 10, never above 120. As in onMinusBtnClicked, newProgress is stored last and is
     * not rounded, so a progress of 47 stores 57.
     */
    public void onPlusBtnClicked(View v) {
        // 현재 seekBar의 진행 값을 10 늘림
        int newProgress = seekBar.getProgress() + 10;

        // 진행 값이 120을 넘지 않게 설정
        if (newProgress > 120) {
            newProgress = 120;
        }

        // seekBar의 진행 값을 업데이트
        seekBar.setProgress(newProgress);

        // TextView의 텍스트 업데이트
        levelText.setText(newProgress + " " + getResources().getString(R.string.cont_txt_16));

        // 설정값 저장
        putIntPref("nTrickleTimes", newProgress);
    }
    @Override
    public void onResume() {
        super.onResume();
    }
}
