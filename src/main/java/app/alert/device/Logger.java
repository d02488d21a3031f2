package app.alert.device;

import android.os.Environment;

import app.util.AppUtils;

public class Logger {

    static {
        // 로그 폴더 경로 (사용되지 않음)
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        // The path is external storage root, then "/log/", then the current date as "yyyyMMdd".
        pathBuilder.append("/log/");
        pathBuilder.append(AppUtils.instance.currentTime("yyyyMMdd"));
        String logFolderPath = pathBuilder.toString();
    }

    // 로그 기록 (빈 메서드)
    public static void writeLog(String key, String text) {
    }
}
