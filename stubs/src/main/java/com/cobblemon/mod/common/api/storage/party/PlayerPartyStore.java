// Stand-in (stubs/) of Cobblemon's PlayerPartyStore, for the host.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.List;

public class PlayerPartyStore {
    private final List<Pokemon> pokemon = new ArrayList<>();

    public List<Pokemon> getAll() { return pokemon; }
}
