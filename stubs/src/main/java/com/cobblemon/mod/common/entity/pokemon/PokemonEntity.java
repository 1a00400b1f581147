// Stand-in (stubs/) of Cobblemon's PokemonEntity: the Pokémon in the world, which a player can ride.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.class_1937;
import net.minecraft.class_2561;

public class PokemonEntity extends net.minecraft.class_1297 {
    private final Pokemon pokemon;

    public PokemonEntity(Pokemon pokemon, class_1937 world) {
        this.pokemon = pokemon;
        this.world = world;
    }

    public Pokemon getPokemon() { return pokemon; }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(pokemon.getSpecies().getName());
    }
}
