// Stand-in (stubs/) of Minecraft 1.21.1's PacketEncoder, for the host.
package net.minecraft;

public interface class_9142<O, T> {
    void encode(O buf, T value);
}
