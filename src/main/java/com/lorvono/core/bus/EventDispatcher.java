package com.lorvono.core.bus;

/**
 * Another name for the engine bus: posts made here reach the subscribers of EventBus.getDefault().
 */
public class EventDispatcher {

    /**
     * Returns the same instance, not another bus.
     */
    public static EventBus getDefault() {
        return EventBus.getDefault();
    }
}
