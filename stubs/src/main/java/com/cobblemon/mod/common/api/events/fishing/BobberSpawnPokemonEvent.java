// Stand-in (stubs/) of Cobblemon's BobberSpawnPokemonEvent: a Pokémon reeled in by a player, with the bait used if any.
package com.cobblemon.mod.common.api.events.fishing;

import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.class_3222;

public class BobberSpawnPokemonEvent {
    public static class Post {
        private final class_3222 player;
        private final Pokemon pokemon;
        private final Context context;

        public Post(class_3222 player, Pokemon pokemon, String baitId) {
            this.player = player;
            this.pokemon = pokemon;
            this.context = new Context(baitId);
        }

        public class_3222 getPlayer() { return player; }
        public Pokemon getPokemon() { return pokemon; }
        public Context getContext() { return context; }
    }

    public static class Context {
        private final String baitId;

        Context(String baitId) {
            this.baitId = baitId;
        }

        public String getBaitId() { return baitId; }
    }
}
