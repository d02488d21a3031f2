package app.analytics;

import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A later registration under the same origin replaces the earlier listener; events of an origin
 * with no listener are dropped.
 */
public class EventConnectorImpl implements EventConnector {
    private final Map<String, Listener> listeners = new ConcurrentHashMap<>();

    @Override
    public void registerListener(String origin, Listener listener) {
        listeners.put(origin, listener);
    }

    @Override
    public void logEvent(String origin, String name, Bundle params) {
        Listener listener = listeners.get(origin);
        if (listener != null) {
            listener.onEvent(name, params);
        }
    }
}
