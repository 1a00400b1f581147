// Stand-in (stubs/) of Cobblemon's LevelUpEvent, for the host.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

public class LevelUpEvent {
    private final Pokemon pokemon;
    private final int oldLevel;
    private final int newLevel;

    public LevelUpEvent(Pokemon pokemon, int oldLevel, int newLevel) {
        this.pokemon = pokemon;
        this.oldLevel = oldLevel;
        this.newLevel = newLevel;
    }

    public Pokemon getPokemon() { return pokemon; }
    public int getOldLevel() { return oldLevel; }
    public int getNewLevel() { return newLevel; }
}
