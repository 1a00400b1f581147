// Stand-in (stubs/) of Minecraft 1.21.1's Formatting, for the host.
package net.minecraft;

public enum class_124 {
    field_1061,
    field_1060,
    field_1065
}
