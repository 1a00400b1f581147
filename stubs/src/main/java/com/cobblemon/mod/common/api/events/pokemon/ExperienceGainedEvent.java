// Stand-in (stubs/) of Cobblemon's ExperienceGainedEvent, for the host.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

public class ExperienceGainedEvent {
    public static class Post {
        private final Pokemon pokemon;

        public Post(Pokemon pokemon) {
            this.pokemon = pokemon;
        }

        public Pokemon getPokemon() { return pokemon; }
    }
}
