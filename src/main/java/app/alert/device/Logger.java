package app.alert.device;

import android.os.Environment;

import b.b.k.o;

public class Logger {

    static {
        // 로그 폴더 경로 (사용되지 않음)
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        // The path is external storage root, then "/log/", then what o.i.d returns for the pattern
        // "yyyyMMdd".
        pathBuilder.append("/log/");
        pathBuilder.append(o.i.d("yyyyMMdd"));
        String logFolderPath = pathBuilder.toString();
    }

    // 로그 기록 (빈 메서드)
    public static void writeLog(String key, String text) {
    }
}
