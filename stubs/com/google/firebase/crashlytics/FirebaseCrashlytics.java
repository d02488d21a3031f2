// Stands in for firebase-crashlytics' FirebaseCrashlytics (not resolvable here); log() goes to the Android log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void log(String message) {
        Log.i("FirebaseCrashlytics", message);
    }
}
