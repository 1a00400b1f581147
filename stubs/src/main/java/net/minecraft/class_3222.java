// Stand-in (stubs/) of Minecraft 1.21.1's ServerPlayerEntity, for the host.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995;
    /**
     * Set directly, not read from the operator list.
     */
    public int permissionLevel;

    public class_3222(MinecraftServer server, GameProfile profile) {
        super(server.method_30002(), profile);
        this.field_13995 = server;
    }

    @Override
    int permissionLevel() {
        return permissionLevel;
    }
}
