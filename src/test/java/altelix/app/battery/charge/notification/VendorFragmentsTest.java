/*
 * Calls two library classes directly. The first test checks that the builder zzc keeps the last
 * query and every extras object it is given. The second checks that zzq, once given a context, an
 * executor and a listener, reports each event to that listener through the executor. The second
 * test shuts the executor down and waits for it before asserting, so every queued report has run
 * by then.
 */
package altelix.app.battery.charge.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.search.zzc;
import com.google.android.gms.internal.crash.zzq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.analytics.EventConnectorImpl;

/** The vendor fragments. */
@RunWith(RobolectricTestRunner.class)
public class VendorFragmentsTest {

    @Test
    public void searchBuilderKeepsQueryAndExtras() {
        Bundle mediation = new Bundle();
        Bundle custom = new Bundle();
        AdMobExtras network = new AdMobExtras(new Bundle());
        // Two zzd calls leave only the last query, "battery"; the extras must be the very objects
        // passed, checked with contains and assertSame.
        zzc builder = new zzc().zzd("first").zzd("battery")
                .zza(network).zzb(AdMobAdapter.class, mediation).zzc(CustomEventBanner.class, custom);
        assertEquals("battery", zzc.zze(builder));
        assertTrue(zzc.zzf(builder).networkExtras.contains(network));
        assertSame(mediation, zzc.zzf(builder).mediationExtras.get(AdMobAdapter.class));
        assertSame(custom, zzc.zzf(builder).customEventExtras.get(CustomEventBanner.class));
    }

    @Test
    public void crashBridgeLogsAppExceptionToItsListener() throws Exception {
        final List<String> events = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The listener records each event's name, its fatal and timestamp parameters, and the
        // thread it ran on.
        zzq bridge = new zzq(new EventConnectorImpl());
        bridge.zza(TestBattery.context(), executor, (name, params) -> {
            events.add(name + " " + params.getInt("fatal") + " " + params.getLong("timestamp"));
            threads.add(Thread.currentThread());
        });
        // true must be reported as fatal 1 and false as 0, each with the timestamp given, in call
        // order.
        bridge.zza(true, 1234L);
        bridge.zza(false, 99L);
        // shutdown lets the queued reports finish; awaitTermination waits at most five seconds and
        // must return true before the lists are read.
        executor.shutdown();
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("_ae 1 1234", "_ae 0 99"), events);
        // The first report must have run on the executor's thread, not the test thread.
        assertNotSame(Thread.currentThread(), threads.get(0));
    }
}
