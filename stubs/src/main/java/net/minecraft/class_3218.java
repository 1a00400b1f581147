// Stand-in (stubs/) of Minecraft 1.21.1's ServerWorld, for the host.
package net.minecraft;

import java.util.List;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;

    public class_3218(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    @Override public MinecraftServer method_8503() { return server; }
    /**
     * Returns every server player, not only this world's.
     */
    @Override public List<class_3222> method_18456() { return server.method_3760().method_14571(); }
}
