// Stand-in (stubs/) of Minecraft 1.21.1's DefaultedRegistry, for the host.
package net.minecraft;

public interface class_7922<T> extends class_2378<T> {
}
