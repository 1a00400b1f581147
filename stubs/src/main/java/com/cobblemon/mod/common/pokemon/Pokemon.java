// Stand-in (stubs/) of Cobblemon's Pokemon: species, level, friendship, owner, its entity and what it evolved from.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.evolution.PreEvolution;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import java.util.List;
import java.util.UUID;

public class Pokemon {
    public Species species;
    public int level;
    public int friendship;
    private final UUID uuid = UUID.randomUUID();
    private final UUID ownerUUID;
    private final PokemonEntity entity;

    public Pokemon(Species species, int level, UUID ownerUUID, net.minecraft.class_1937 world) {
        this.species = species;
        this.level = level;
        this.ownerUUID = ownerUUID;
        this.entity = new PokemonEntity(this, world);
    }

    public Species getSpecies() { return species; }
    public int getLevel() { return level; }
    public int getFriendship() { return friendship; }
    public UUID getUuid() { return uuid; }
    public UUID getOwnerUUID() { return ownerUUID; }
    public PokemonEntity getEntity() { return entity; }
    public List<ElementalType> getTypes() { return species.types; }

    /**
     * Searches the stub's species for one that evolves into this one, so Raichu yields Pikachu,
     * and gives null when none does. Cobblemon reads the pre-evolution from form data instead.
     */
    public PreEvolution getPreEvolution() {
        for (Species s : PokemonSpecies.INSTANCE.getSpecies()) {
            if (species.getName().equalsIgnoreCase(s.evolvesInto)) return () -> s;
        }
        return null;
    }
}
