/*
 * Robolectric test that checks which page PinkWebActivity's WebView loads for each value of the
 * "ACTION" extra.
 */
package altelix.app.battery.charge.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinkWebActivityTest {

    /**
     * Builds and sets up the activity, then returns the last URL the shadow WebView was told to
     * load. The result is null when nothing was loaded.
     */
    private static String page(String action) {
        Intent i = new Intent(TestBattery.context(), PinkWebActivity.class).putExtra("ACTION", action);
        return shadowOf(Robolectric.buildActivity(PinkWebActivity.class, i).setup().get().webView).getLastLoadedUrl();
    }

    @Test
    public void privacyAndHelpLoadTheirPagesOtherActionsNone() {
        assertEquals("https://blog.example/169", page("PRIVACY"));
        assertEquals("https://blog.example/187", page("HELP"));
        // Any action other than PRIVACY or HELP loads nothing.
        assertNull(page("OTHER"));
    }
}
