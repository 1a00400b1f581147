// Stand-in (stubs/) of Minecraft 1.21.1's NbtCompound: a map of named values.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_2487 implements class_2520 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public class_2520 method_10566(String key, class_2520 element) {
        Object old = values.put(key, element);
        return old instanceof class_2520 e ? e : null;
    }

    public class_2487 method_10562(String key) {
        return values.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    public void method_10556(String key, boolean value) { values.put(key, value); }
    public boolean method_10577(String key) { return values.get(key) instanceof Boolean b && b; }
    public void method_10569(String key, int value) { values.put(key, value); }
    /**
     * Only values put by method_10569 count; Minecraft also reads any other numeric tag, booleans
     * stored as bytes included.
     */
    public int method_10550(String key) { return values.get(key) instanceof Integer i ? i : 0; }
    public Set<String> method_10541() { return values.keySet(); }
    public boolean method_10545(String key) { return values.containsKey(key); }
}
