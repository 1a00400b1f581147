// Stand-in (stubs/) of Minecraft 1.21.1's CommandSource, for the host.
package net.minecraft;

public interface class_2172 {
    boolean method_9259(int level);
}
