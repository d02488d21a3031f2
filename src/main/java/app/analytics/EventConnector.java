package app.analytics;

import android.os.Bundle;

/**
 * Passes analytics events to the one listener registered under the event's origin.
 */
public interface EventConnector {

    interface Listener {
        void onEvent(String name, Bundle params);
    }

    void registerListener(String origin, Listener listener);

    void logEvent(String origin, String name, Bundle params);
}
