// Stand-in (stubs/) of Minecraft 1.21.1's Hand, for the host.
package net.minecraft;

public enum class_1268 {
    field_5808,
    field_5810
}
