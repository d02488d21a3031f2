/*
 * Links crash reporting to an event connector: one zza registers a zzr listener under the name
 * crash, the other logs an _ae event whose bundle carries a fatal flag and a timestamp.
 */
package com.google.android.gms.internal.crash;

import android.content.Context;
import android.os.Bundle;

import app.analytics.EventConnector;
import app.analytics.EventConnectorImpl;

import com.google.firebase.crash.FirebaseCrash;

import java.util.concurrent.ExecutorService;

public final class zzq {
    /**
     * Both methods cast this to EventConnectorImpl, so any other EventConnector implementation
     * fails with ClassCastException.
     */
    public final EventConnector zzan;

    public zzq(EventConnector analytics) {
        this.zzan = analytics;
    }

    public final void zza(Context context, ExecutorService executor, FirebaseCrash.zza callback) {
        ((EventConnectorImpl) this.zzan).registerListener("crash", new zzr(context, executor, callback));
    }

    public final void zza(boolean isFatal, long crashTimestampMillis) {
        Bundle bundle = new Bundle();
        // The fatal flag is stored as an int, 1 for true and 0 for false.
        bundle.putInt("fatal", isFatal ? 1 : 0);
        bundle.putLong("timestamp", crashTimestampMillis);
        ((EventConnectorImpl) this.zzan).logEvent("crash", "_ae", bundle);
    }
}
