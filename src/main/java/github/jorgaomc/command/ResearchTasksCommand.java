/*
 * Registers the admin command tree that resets or completes per-player research data held by the
 * MasteryManager singleton. The no-argument register() hooks Fabric's registration event, and the
 * overload builds the tree: a player argument, then either reset tasks|rewards or complete <what>.
 * Each executor resolves the targets, changes MasteryManager state for each player's UUID, calls
 * persistNow for that player, and then reports a count back to the source. Species suggestions are
 * found through reflection at suggestion time, so this class has no compile-time dependency on
 * Cobblemon.
 */
package github.jorgaomc.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import github.jorgaomc.storage.MasteryManager;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Locale;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7157;
import net.minecraft.server.MinecraftServer;

/**
 * Admin command API: /cobblemonresearchtasks
 * - reset tasks: resets the tasks of the target players
 * - complete: marks all tasks (or species-specific) as completed
 * - reset rewards: resets the rewards of the target players
 *
 * All changes are saved immediately after they are applied.
 */
public class ResearchTasksCommand {
    /**
     * The lambda runs each time the event fires. It attaches this tree and then MasteryCommand's
     * tree to the same dispatcher. The environment argument is never checked, so both trees are
     * registered in every environment.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            register(dispatcher, registryAccess);
            MasteryCommand.register(dispatcher);
        });
    }

    public static void register(CommandDispatcher<class_2168> dispatcher, class_7157 registryAccess) {
        // The requires predicate sits on the root literal, so every branch below it is gated by
        // src.method_9259(2). A source that fails the check can neither run nor see any
        // subcommand.
        dispatcher.register(
                class_2170.method_9247("cobblemonresearchtasks")
                        .requires(src -> src.method_9259(2))

                        // reset (tasks | rewards)
                        .then(
                                class_2170.method_9244("player", class_2186.method_9308())
                                        .then(class_2170.method_9247("reset")
                                                .then(class_2170.method_9247("tasks")
                                                        .executes(ctx -> {
                                                            class_2168 src = ctx.getSource();
                                                            // The player argument can resolve to several
                                                            // players. Each one is reset and persisted on its
                                                            // own inside the loop.
                                                            Collection<class_3222> targets = class_2186.method_9312(ctx, "player");
                                                            int count = 0;
                                                            for (class_3222 target : targets) {
                                                                MasteryManager.get().resetTasksFor(target.method_5667());
                                                                // Persisting right after each player's change means
                                                                // a failed save never stops the loop, because
                                                                // persistNow swallows exceptions. The command still
                                                                // reports the player as done.
                                                                persistNow(src.method_9211(), target.method_5667());
                                                                count++;
                                                            }
                                                            // count is copied into c because a lambda can only
                                                            // capture effectively final locals, and count is
                                                            // mutated in the loop.
                                                            int c = count; src.method_9226(() -> class_2561.method_43470("Reset tasks for " + c + " player(s)"), true);
                                                            // The command result equals the number of targets,
                                                            // not the number of records that actually changed.
                                                            return count;
                                                        })
                                                )
                                                .then(class_2170.method_9247("rewards")
                                                        .executes(ctx -> {
                                                            class_2168 src = ctx.getSource();
                                                            Collection<class_3222> targets = class_2186.method_9312(ctx, "player");
                                                            int count = 0;
                                                            for (class_3222 target : targets) {
                                                                // Same flow as the tasks branch, but it clears
                                                                // reward state instead.
                                                                MasteryManager.get().resetRewardsFor(target.method_5667());
                                                                persistNow(src.method_9211(), target.method_5667());
                                                                count++;
                                                            }
                                                            int c = count; src.method_9226(() -> class_2561.method_43470("Reset rewards for " + c + " player(s)"), true);
                                                            return count;
                                                        })
                                                )
                                        )
                                        // complete (all | species)
                                        .then(class_2170.method_9247("complete")
                                                .then(class_2170.method_9244("what", StringArgumentType.greedyString())
                                                        .suggests((ctx, builder) -> {
                                                            // "all" is offered first and unconditionally, so it
                                                            // still appears when the species lookup below fails.
                                                            try {
                                                                builder.suggest("all");
                                                                // Add species suggestions if available via reflection
                                                                java.util.Set<String> keys = new java.util.LinkedHashSet<>();
                                                                try {
                                                                    // The species registry is reached by reflection. If
                                                                    // the class, the INSTANCE field or getSpecies is
                                                                    // missing, the outer catch leaves only "all" as a
                                                                    // suggestion.
                                                                    Class<?> ps = Class.forName("com.cobblemon.mod.common.api.pokemon.PokemonSpecies");
                                                                    Object inst = ps.getField("INSTANCE").get(null);
                                                                    Object container = ps.getMethod("getSpecies").invoke(inst);
                                                                    java.util.Collection<?> values = null;
                                                                    // Three container shapes are accepted: a Map (its
                                                                    // values are used), a Collection, or any object
                                                                    // whose values() returns a Collection. Anything else
                                                                    // leaves values null, and no species are suggested.
                                                                    if (container instanceof java.util.Map<?, ?> map) {
                                                                        values = map.values();
                                                                    } else if (container instanceof java.util.Collection<?> col) {
                                                                        values = col;
                                                                    } else {
                                                                        try {
                                                                            Object vals = container.getClass().getMethod("values").invoke(container);
                                                                            if (vals instanceof java.util.Collection<?> c) values = c;
                                                                        } catch (Throwable ignored) {}
                                                                    }
                                                                    if (values != null) {
                                                                        for (Object sp : values) {
                                                                            try {
                                                                                // The species identifier is preferred and lowercased
                                                                                // with Locale.ROOT. For example, an identifier whose
                                                                                // toString is "cobblemon:Pikachu" is suggested as
                                                                                // "cobblemon:pikachu".
                                                                                Object idObj = sp.getClass().getMethod("getIdentifier").invoke(sp);
                                                                                String idStr = idObj != null ? idObj.toString() : null;
                                                                                if (idStr != null && !idStr.isBlank()) keys.add(idStr.toLowerCase(java.util.Locale.ROOT));
                                                                                else {
                                                                                    // Without a usable identifier, the name gets the
                                                                                    // "cobblemon:" prefix, the same default namespace
                                                                                    // that normalizeSpeciesKey adds. The try around each
                                                                                    // species means one failing entry skips only that
                                                                                    // species.
                                                                                    String name = String.valueOf(sp.getClass().getMethod("getName").invoke(sp));
                                                                                    if (name != null && !name.isBlank()) keys.add("cobblemon:" + name.toLowerCase(java.util.Locale.ROOT));
                                                                                }
                                                                            } catch (Throwable ignored2) {}
                                                                        }
                                                                    }
                                                                } catch (Throwable ignored) {}
                                                                // The LinkedHashSet drops duplicate keys and keeps
                                                                // the order in which the registry yielded them.
                                                                for (String k : keys) builder.suggest(k);
                                                            } catch (Throwable ignored) {}
                                                            return builder.buildFuture();
                                                        })
                                                        .executes(ctx -> {
                                                            class_2168 src = ctx.getSource();
                                                            Collection<class_3222> targets = class_2186.method_9312(ctx, "player");
                                                            // Because "what" is a greedy string, it holds the
                                                            // rest of the input, spaces included.
                                                            String what = StringArgumentType.getString(ctx, "what");
                                                            int totalChanged = 0;
                                                            for (class_3222 target : targets) {
                                                                int changed = 0;
                                                                // The raw input is matched against "all" ignoring
                                                                // case, so "ALL" also completes every task. Any
                                                                // other text is treated as a species key.
                                                                if ("all".equalsIgnoreCase(what)) {
                                                                    changed = MasteryManager.get().completeAllTasksFor(target.method_5667());
                                                                } else {
                                                                    // For example, "Pikachu" becomes "cobblemon:pikachu"
                                                                    // before the lookup.
                                                                    String key = normalizeSpeciesKey(what);
                                                                    changed = MasteryManager.get().completeTasksFor(target.method_5667(), key);
                                                                }
                                                                // The per-player counts returned by MasteryManager
                                                                // are summed. Two players with 3 and 0 updates give
                                                                // 3, and that total is both reported and returned.
                                                                totalChanged += changed;
                                                                persistNow(src.method_9211(), target.method_5667());
                                                            }
                                                            // The player figure is the size of the target
                                                            // collection, even when a player had nothing to
                                                            // change.
                                                            int totalChangedFinal = totalChanged; int playersFinal = targets.size();
                                                            src.method_9226(() -> class_2561.method_43470("Completed tasks (" + totalChangedFinal + " updates) for " + playersFinal + " player(s)"), true);
                                                            return totalChanged;
                                                        })
                                                )
                                        )
                        )
        );
    }

    /**
     * Tries the input as a UUID first. A name such as "Steve" makes UUID.fromString throw
     * IllegalArgumentException, and the code falls through to a case-insensitive name scan. It
     * returns null when either argument is null or nothing matches.
     */
    private static class_3222 findPlayer(MinecraftServer server, String nameOrUuid) {
        if (server == null || nameOrUuid == null) return null;
        try {
            UUID u = UUID.fromString(nameOrUuid);
            var sp = server.method_3760().method_14602(u);
            if (sp != null) return sp;
        } catch (IllegalArgumentException ignored) {}
        for (var sp : server.method_3760().method_14571()) {
            if (sp.method_7334().getName().equalsIgnoreCase(nameOrUuid)) return sp;
        }
        return null;
    }

    /**
     * Resolves the world directory from the server and writes a backup of this one player's data.
     * Any Exception is discarded, so callers carry on as if the save succeeded.
     */
    private static void persistNow(MinecraftServer server, UUID uuid) {
        try {
            Path worldDir = server.method_27050(net.minecraft.class_5218.field_24188);
            MasteryManager.get().saveBackup(worldDir, uuid);
        } catch (Exception ignored) {
        }
    }

    /**
     * Lowercases, then trims, then adds the "cobblemon:" namespace only when no colon is present.
     * " Pikachu " becomes "cobblemon:pikachu", while "other:Foo" becomes "other:foo". A null input
     * gives "".
     */
    private static String normalizeSpeciesKey(String raw) {
        if (raw == null) return "";
        String k = raw.toLowerCase(Locale.ROOT).trim();
        if (!k.contains(":")) {
            k = "cobblemon:" + k;
        }
        return k;
    }
}
