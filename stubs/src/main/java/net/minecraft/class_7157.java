// Stand-in (stubs/) of Minecraft 1.21.1's CommandRegistryAccess, for the host.
package net.minecraft;

public interface class_7157 {
}
