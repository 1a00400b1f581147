// Stand-in (stubs/) of Brigadier's Message, for the host.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
