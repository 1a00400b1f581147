// Stand-in (stubs/) of Cobblemon's Species: name, types and what it evolves into.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.types.ElementalType;
import java.util.List;
import net.minecraft.class_2960;

public class Species {
    private final String name;
    public final List<ElementalType> types;
    public final String evolvesInto;

    public Species(String name, List<ElementalType> types, String evolvesInto) {
        this.name = name;
        this.types = types;
        this.evolvesInto = evolvesInto;
    }

    public String getName() { return name; }
    public class_2960 getIdentifier() { return class_2960.method_60655("cobblemon", name.toLowerCase()); }
}
