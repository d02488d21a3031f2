/*
 * Chainable builder: the three extras setters forward to the zzbdp held in zza, and the query
 * setter stores a string in zzb, each returning this for chaining. The static zze and zzf read
 * those two fields back from a given builder.
 */
package com.google.android.gms.ads.search;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdapter;
import com.google.android.gms.ads.mediation.NetworkExtras;
import com.google.android.gms.ads.mediation.customevent.CustomEvent;
import com.google.android.gms.internal.ads.zzbdp;

public final class zzc {
    public String zzb;
    /**
     * Created with the builder and never replaced, so all extras accumulate in the same object.
     */
    public final zzbdp zza = new zzbdp();

    public static String zze(zzc builder) {
        return builder.zzb;
    }

    public static zzbdp zzf(zzc builder) {
        return builder.zza;
    }

    public final zzc zza(NetworkExtras networkExtras) {
        this.zza.zzb(networkExtras);
        return this;
    }

    public final zzc zzb(Class<? extends MediationAdapter> adapterClass, Bundle mediationExtras) {
        this.zza.zzc(adapterClass, mediationExtras);
        return this;
    }

    public final zzc zzc(Class<? extends CustomEvent> adapterClass, Bundle customEventExtras) {
        this.zza.zzd(adapterClass, customEventExtras);
        return this;
    }

    /**
     * Overwrites any earlier query; the last call wins.
     */
    public final zzc zzd(String query) {
        this.zzb = query;
        return this;
    }
}
