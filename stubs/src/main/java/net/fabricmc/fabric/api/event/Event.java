// Stand-in (stubs/) of Fabric API's Event: the registered listeners, in order; the host calls them.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

public class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /**
     * Fabric exposes an invoker instead of this list.
     */
    public List<T> listeners() {
        return listeners;
    }
}
