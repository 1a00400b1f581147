// Stand-in (stubs/) of Cobblemon's Priority, for the host.
package com.cobblemon.mod.common.api;

public enum Priority {
    NORMAL
}
