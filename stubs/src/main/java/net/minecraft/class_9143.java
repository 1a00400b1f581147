// Stand-in (stubs/) of Minecraft 1.21.1's ValueFirstEncoder, for the host.
package net.minecraft;

public interface class_9143<O, T> {
    void encode(T value, O buf);
}
