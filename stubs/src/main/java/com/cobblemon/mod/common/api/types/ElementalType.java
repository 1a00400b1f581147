// Stand-in (stubs/) of Cobblemon's ElementalType, for the host.
package com.cobblemon.mod.common.api.types;

public class ElementalType {
    private final String name;

    public ElementalType(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
