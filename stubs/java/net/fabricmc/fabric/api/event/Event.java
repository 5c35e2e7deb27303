package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for Fabric API's event (it can't be had here): the listeners, in the order they registered. */
public final class Event<T> {

    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** The stand-in's own: the game stand-in calls these when the event fires. */
    public List<T> listeners() {
        return listeners;
    }
}
