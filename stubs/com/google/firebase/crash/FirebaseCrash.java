// Stands in for firebase-crash's FirebaseCrash (not served); only its zza callback, which zzr calls, is needed.
package com.google.firebase.crash;

import android.os.Bundle;

public class FirebaseCrash {
    public interface zza {
        void onEvent(String name, Bundle params);
    }
}
