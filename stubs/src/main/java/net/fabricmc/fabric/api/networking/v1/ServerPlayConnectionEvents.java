// Stand-in (stubs/) of Fabric API's ServerPlayConnectionEvents, for the host.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>();
    public static final Event<Disconnect> DISCONNECT = new Event<>();

    public interface Join {
        /**
         * The sender is typed Object here, where Fabric passes a PacketSender.
         */
        void onPlayReady(class_3244 handler, Object sender, MinecraftServer server);
    }

    public interface Disconnect {
        void onPlayDisconnect(class_3244 handler, MinecraftServer server);
    }
}
