/*
 * Holds a single EventBus, created when the class loads, which getBus hands to everyone who posts
 * or subscribes.
 */
package app.ads;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's one event bus: a sticky Album on it tells the song lists to refresh.
 */
public final class BusProvider {

    private static final EventBus bus = new EventBus();

    private BusProvider() {
    }

    public static EventBus getBus() {
        return bus;
    }
}
