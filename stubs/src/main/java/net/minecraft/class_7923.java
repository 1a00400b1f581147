// Stand-in (stubs/) of Minecraft 1.21.1's Registries: the item and item group registries.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class class_7923 {
    public static final class_7922<class_1792> field_41178 = new MapRegistry<>();
    public static final class_2378<class_1761> field_44687 = new MapRegistry<>();

    private static class MapRegistry<T> implements class_7922<T> {
        private final Map<class_2960, T> entries = new LinkedHashMap<>();

        @Override public Map<class_2960, T> entries() { return entries; }
        @Override public class_2960 method_10221(T value) {
            return entries.entrySet().stream().filter(e -> e.getValue() == value).map(Map.Entry::getKey).findFirst().orElse(null);
        }
        @Override public Optional<T> method_17966(class_2960 id) { return Optional.ofNullable(method_10223(id)); }
        /**
         * An unknown id gives null, unlike Minecraft's item registry, which returns its default
         * entry.
         */
        @Override public T method_10223(class_2960 id) { return entries.get(id); }
    }
}
