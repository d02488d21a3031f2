// Stands in for the Ads SDK holder of search-request extras that zzc forwards to (ads 19.0.1 has a zzbdp of another shape).
package com.google.android.gms.internal.ads;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdapter;
import com.google.android.gms.ads.mediation.NetworkExtras;
import com.google.android.gms.ads.mediation.customevent.CustomEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class zzbdp {
    public final List<NetworkExtras> networkExtras = new ArrayList<>();
    public final Map<Class<?>, Bundle> mediationExtras = new HashMap<>();
    public final Map<Class<?>, Bundle> customEventExtras = new HashMap<>();

    public void zzb(NetworkExtras extras) {
        networkExtras.add(extras);
    }

    public void zzc(Class<? extends MediationAdapter> adapterClass, Bundle extras) {
        mediationExtras.put(adapterClass, extras);
    }

    public void zzd(Class<? extends CustomEvent> adapterClass, Bundle extras) {
        customEventExtras.put(adapterClass, extras);
    }
}
