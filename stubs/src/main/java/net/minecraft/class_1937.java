// Stand-in (stubs/) of Minecraft 1.21.1's World, for the host.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.MinecraftServer;

public abstract class class_1937 {
    public final boolean field_9236;
    public long time;
    public final List<class_1657> players = new ArrayList<>();

    protected class_1937(boolean isClient) {
        this.field_9236 = isClient;
    }

    public boolean method_8608() { return field_9236; }
    public long method_8510() { return time; }
    public MinecraftServer method_8503() { return null; }
    public List<? extends class_1657> method_18456() { return players; }
}
