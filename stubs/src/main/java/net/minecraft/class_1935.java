// Stand-in (stubs/) of Minecraft 1.21.1's ItemConvertible, for the host.
package net.minecraft;

public interface class_1935 {
}
