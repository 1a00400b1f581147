// Stand-in (stubs/) of Minecraft 1.21.1's NbtElement, for the host.
package net.minecraft;

public interface class_2520 {
}
