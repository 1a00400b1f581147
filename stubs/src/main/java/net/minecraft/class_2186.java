// Stand-in (stubs/) of Minecraft 1.21.1's EntityArgumentType for players: a name, a UUID, @s or @a.
package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.List;

public class class_2186 implements ArgumentType<String> {
    public static class_2186 method_9308() {
        return new class_2186();
    }

    @Override
    public String parse(String word) {
        return word;
    }

    public static Collection<class_3222> method_9312(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        class_2168 source = context.getSource();
        List<class_3222> players = source.method_9211().method_3760().method_14571();
        // Only @a, @s, a name in any case or a UUID string match here, and other selectors such as
        // @p find nobody and throw, unlike the game.
        List<class_3222> found = switch (selector) {
            case "@a" -> players;
            case "@s" -> List.of(source.method_44023());
            default -> players.stream().filter(p -> p.method_7334().getName().equalsIgnoreCase(selector)
                    || p.method_5667().toString().equals(selector)).toList();
        };
        if (found.isEmpty()) throw new CommandSyntaxException("No player was found");
        return found;
    }
}
