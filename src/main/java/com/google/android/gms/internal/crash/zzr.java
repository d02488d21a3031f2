/*
 * onEvent only queues a task on the executor and returns; the callback gets the same name and
 * params later, on whichever thread the executor uses.
 */
package com.google.android.gms.internal.crash;

import android.content.Context;
import android.os.Bundle;

import app.analytics.EventConnector;

import com.google.firebase.crash.FirebaseCrash;

import java.util.concurrent.ExecutorService;

/**
 * The "crash" listener zzq registers: hands each event to the callback on the executor.
 */
final class zzr implements EventConnector.Listener {
    private final Context context;
    private final ExecutorService executor;
    private final FirebaseCrash.zza callback;

    zzr(Context context, ExecutorService executor, FirebaseCrash.zza callback) {
        this.context = context;
        this.executor = executor;
        this.callback = callback;
    }

    @Override
    public void onEvent(final String name, final Bundle params) {
        // The parameters are final so the anonymous task can capture them.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onEvent(name, params);
            }
        });
    }
}
