// Stand-in (stubs/) of Minecraft 1.21.1's PacketDecoder, for the host.
package net.minecraft;

public interface class_9141<I, T> {
    T decode(I buf);
}
