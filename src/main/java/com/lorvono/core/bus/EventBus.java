package com.lorvono.core.bus;

/**
 * The scan engine's own EventBus 2.x bus, kept apart from the app's default bus. The onEvent*
 * handler naming of EventBus applies: onEventAsync runs on a background pool and
 * onEventMainThread on the main looper.
 */
public class EventBus extends de.greenrobot.event.EventBus {

    /**
     * volatile makes the double-checked locking publish a fully built instance.
     */
    private static volatile EventBus defaultInstance;

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    // A separate instance from de.greenrobot.event.EventBus.getDefault(), so posts
                    // do not cross between the two buses.
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }
}
