// Stand-in (stubs/) of Cobblemon's BattleFaintedEvent: who fainted, and who knocked it out.
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

public class BattleFaintedEvent {
    private final BattlePokemon killed;
    private final Context context;

    /**
     * Carries no battle, unlike Cobblemon's event, which also holds the battle.
     */
    public BattleFaintedEvent(BattlePokemon killed, Context context) {
        this.killed = killed;
        this.context = context;
    }

    public BattlePokemon getKilled() { return killed; }
    public Context getContext() { return context; }

    public static class Context {
        private final BattlePokemon origin;

        public Context(BattlePokemon origin) {
            this.origin = origin;
        }

        public BattlePokemon getOrigin() { return origin; }
    }
}
