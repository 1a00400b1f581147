// Stand-in (stubs/) of Minecraft 1.21.1's RegistryByteBuf, for the host.
package net.minecraft;

public class class_9129 extends class_2540 {
}
