// Stand-in (stubs/) of Minecraft 1.21.1's Entity, for the host.
package net.minecraft;

import java.util.UUID;

public abstract class class_1297 {
    public UUID uuid = UUID.randomUUID();
    public class_1937 world;
    public double x, y, z;
    public class_1297 vehicle;

    public UUID method_5667() { return uuid; }
    public class_1937 method_37908() { return world; }
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public class_1297 method_5854() { return vehicle; }
    public abstract class_2561 method_5477();

    public boolean method_5687(int permissionLevel) {
        return permissionLevel() >= permissionLevel;
    }

    int permissionLevel() {
        return 0;
    }
}
