// Stand-in (stubs/) of Minecraft 1.21.1's Widget, for the host.
package net.minecraft;

public interface class_8021 {
    void method_46421(int x);
    void method_46419(int y);
}
