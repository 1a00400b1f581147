// Stand-in (stubs/) of Brigadier's CommandDispatcher: parses a line word by word (a quoted string is one word) through the registered tree, runs it, or suggests the next word.
package com.mojang.brigadier;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = walk(words(input), source, arguments);
        if (node == null || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    @SuppressWarnings("unchecked")
    public List<String> suggest(String input, S source) throws CommandSyntaxException {
        List<String> words = words(input);
        String partial = input.endsWith(" ") || words.isEmpty() ? "" : words.remove(words.size() - 1);
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = words.isEmpty() ? null : walk(words, source, arguments);
        List<String> out = new ArrayList<>();
        if (node == null && !words.isEmpty()) return out;
        for (ArgumentBuilder<S, ?> child : node == null ? roots : node.getChildren()) {
            if (!child.getRequirement().test(source)) continue;
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().startsWith(partial)) out.add(literal.getLiteral());
            if (child instanceof RequiredArgumentBuilder<?, ?> && ((RequiredArgumentBuilder<S, ?>) child).getSuggestionsProvider() != null) {
                // The builder holds none of the typed text, so these suggestions are not narrowed
                // by the partial word; Brigadier gives providers a builder that holds the
                // remaining input.
                out.addAll(((RequiredArgumentBuilder<S, ?>) child).getSuggestionsProvider().getSuggestions(new CommandContext<>(source, arguments), new SuggestionsBuilder()).join().getList());
            }
        }
        return out;
    }

    private ArgumentBuilder<S, ?> walk(List<String> words, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        for (int i = 0; i < words.size(); i++) {
            String word = words.get(i);
            ArgumentBuilder<S, ?> next = null;
            for (ArgumentBuilder<S, ?> child : children) {
                if (child.getRequirement().test(source) && child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) next = child;
            }
            for (ArgumentBuilder<S, ?> child : children) {
                // Only the first argument child that its requirement lets through is taken, and a
                // parse failure throws at once; Brigadier tries every matching branch and keeps
                // the best parse.
                if (next == null && child.getRequirement().test(source) && child instanceof RequiredArgumentBuilder<?, ?> argument) {
                    if (argument.getType() instanceof StringArgumentType string && string.greedy) {
                        // The rest of the line is rebuilt from the split words, so runs of spaces
                        // become one space; Brigadier's greedy string keeps the remaining text
                        // exactly as typed.
                        word = String.join(" ", words.subList(i, words.size()));
                        i = words.size();
                    }
                    arguments.put(argument.getName(), argument.getType().parse(word));
                    next = child;
                }
            }
            if (next == null) throw new CommandSyntaxException("Unknown or incomplete command: " + String.join(" ", words));
            node = next;
            children = next.getChildren();
        }
        return node;
    }

    private static List<String> words(String input) {
        List<String> words = new ArrayList<>();
        Matcher m = Pattern.compile("\"[^\"]*\"|\\S+").matcher(input);
        while (m.find()) words.add(m.group());
        return words;
    }
}
