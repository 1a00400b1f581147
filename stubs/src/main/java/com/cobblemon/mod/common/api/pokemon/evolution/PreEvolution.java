// Stand-in (stubs/) of Cobblemon's PreEvolution: the species a Pokémon evolved from.
package com.cobblemon.mod.common.api.pokemon.evolution;

import com.cobblemon.mod.common.pokemon.Species;

public interface PreEvolution {
    Species getSpecies();
}
