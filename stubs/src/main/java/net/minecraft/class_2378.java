// Stand-in (stubs/) of Minecraft 1.21.1's Registry, for the host.
package net.minecraft;

import java.util.Map;
import java.util.Optional;

public interface class_2378<T> {
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        if (registry.entries().putIfAbsent(id, entry) != null) throw new IllegalStateException("Duplicate registration " + id);
        return entry;
    }

    Map<class_2960, T> entries();
    class_2960 method_10221(T value);
    Optional<T> method_17966(class_2960 id);
    T method_10223(class_2960 id);
}
