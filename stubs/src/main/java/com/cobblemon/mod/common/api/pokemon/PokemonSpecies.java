// Stand-in (stubs/) of Cobblemon's PokemonSpecies: a dozen species, enough for the host's lines.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.Species;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PokemonSpecies {
    public static final PokemonSpecies INSTANCE = new PokemonSpecies();
    private final Map<String, Species> species = new LinkedHashMap<>();

    /**
     * Registers only these twelve species in code, where Cobblemon loads its species from data.
     */
    private PokemonSpecies() {
        add("Pikachu", "raichu", "electric");
        add("Raichu", null, "electric");
        add("Geodude", "graveler", "rock", "ground");
        add("Graveler", null, "rock", "ground");
        add("Squirtle", "wartortle", "water");
        add("Wartortle", null, "water");
        add("Charmander", "charmeleon", "fire");
        add("Charmeleon", null, "fire");
        add("Magikarp", "gyarados", "water");
        add("Gyarados", null, "water", "flying");
        add("Eevee", "vaporeon", "normal");
        add("Vaporeon", null, "water");
    }

    private void add(String name, String evolvesInto, String... types) {
        List<ElementalType> list = Arrays.stream(types).map(ElementalType::new).toList();
        species.put(name.toLowerCase(), new Species(name, list, evolvesInto));
    }

    public Collection<Species> getSpecies() { return species.values(); }
    public Species getByName(String name) { return species.get(name.toLowerCase()); }
}
