// Stand-in (stubs/) of Brigadier's StringArgumentType: a plain word or a quoted string, or with greedyString the rest of the line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    public final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static StringArgumentType string() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String word) throws CommandSyntaxException {
        if (greedy) return word;
        // A quoted word is unwrapped without handling backslash escapes, which Brigadier's quoted
        // strings honour.
        if (word.length() > 1 && word.startsWith("\"") && word.endsWith("\"")) return word.substring(1, word.length() - 1);
        if (!word.matches("[0-9A-Za-z_.+-]+")) throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data: " + word);
        return word;
    }
}
