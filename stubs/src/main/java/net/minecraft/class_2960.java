// Stand-in (stubs/) of Minecraft 1.21.1's Identifier, for the host.
package net.minecraft;

public final class class_2960 {
    final String namespace;
    final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static class_2960 method_60655(String namespace, String path) {
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + namespace + ":" + path);
        }
        return new class_2960(namespace, path);
    }

    public static class_2960 method_12829(String id) {
        int colon = id.indexOf(':');
        try {
            // An empty namespace, as in ":stone", yields null here, where Minecraft reads it as
            // minecraft.
            return colon < 0 ? method_60655("minecraft", id) : method_60655(id.substring(0, colon), id.substring(colon + 1));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override public boolean equals(Object o) { return o instanceof class_2960 other && other.toString().equals(toString()); }
    @Override public int hashCode() { return toString().hashCode(); }
    @Override public String toString() { return namespace + ":" + path; }
}
