// Stand-in (stubs/) of Minecraft 1.21.1's ServerCommandSource: a player's, at the player's permission level.
package net.minecraft;

import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_2172 {
    private final MinecraftServer server;
    private final class_3222 player;

    public class_2168(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.player = player;
    }

    /**
     * Ignores broadcastToOps; Minecraft also relays the feedback to operators when it is true.
     */
    public void method_9226(Supplier<class_2561> feedbackSupplier, boolean broadcastToOps) {
        player.method_7353(feedbackSupplier.get(), false);
    }

    public MinecraftServer method_9211() { return server; }
    public class_3222 method_44023() { return player; }
    @Override public boolean method_9259(int level) { return player.method_5687(level); }
}
