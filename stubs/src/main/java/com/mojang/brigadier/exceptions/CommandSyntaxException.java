// Stand-in (stubs/) of Brigadier's CommandSyntaxException, for the host.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
