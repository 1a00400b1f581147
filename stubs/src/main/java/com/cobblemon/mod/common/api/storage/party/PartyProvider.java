// Stand-in (stubs/) of Cobblemon's party storage lookup: one party per player.
package com.cobblemon.mod.common.api.storage.party;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.class_3222;

public final class PartyProvider {
    private static final Map<UUID, PlayerPartyStore> PARTIES = new HashMap<>();

    public static PlayerPartyStore get(class_3222 player) {
        return PARTIES.computeIfAbsent(player.method_5667(), k -> new PlayerPartyStore());
    }
}
