/*
 * Turns Cobblemon game events (battle faints, captures, evolutions, experience and level gains,
 * friendship changes and fishing spawns) into mastery-task updates on MasteryManager, keyed by a
 * player UUID and a lowercased species identifier. Most payload access goes through reflection
 * helpers that try several method or field names in turn and return null instead of throwing, so
 * each handler returns early when a piece is missing. register() must run for any of this to
 * happen, and its SERVER_STARTED hook stores the server that tryResolveOwnerPlayer falls back on
 * when a Pokémon has no entity. Level counting is shared through LAST_KNOWN_LEVEL: the experience
 * handler and the fallback handler write levels into it, and the secondary LEVEL_UP_EVENT handler
 * skips any level already recorded there.
 */
package github.jorgaomc.events;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent;
import com.cobblemon.mod.common.api.events.fishing.BobberSpawnPokemonEvent;
import com.cobblemon.mod.common.api.events.pokemon.ExperienceGainedEvent;
import com.cobblemon.mod.common.api.events.pokemon.FriendshipUpdatedEvent;
import com.cobblemon.mod.common.api.events.pokemon.LevelUpEvent;
import com.cobblemon.mod.common.api.events.pokemon.evolution.EvolutionCompleteEvent;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import github.jorgaomc.CobblemonResearchTasks;
import github.jorgaomc.storage.MasteryManager;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;

import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.server.MinecraftServer;

/**
 * All state is static: LAST_KNOWN_LEVEL maps a Pokémon UUID to the last level written by a handler
 * and is only added to or overwritten here, never cleared. currentServer stays null until
 * SERVER_STARTED fires, and all handlers read both fields.
 */
public class CobblemonMasteryEventHandler {

    // Tracks last known level for a Pokémon (by UUID) to compute level deltas more reliably across different event semantics.
    private static final ConcurrentHashMap<UUID, Integer> LAST_KNOWN_LEVEL = new ConcurrentHashMap<>();

    // The running server, to find the owner of a party Pokémon that is not sent out (it has no entity)
    private static MinecraftServer currentServer;

    /**
     * Returns the level from the first accessor that exists and yields a usable value, trying
     * getLevel, getCurrentLevel, getLevelNumber, getLvl and then a declared field named level; a
     * null Pokémon or total failure gives null.
     */
    private static Integer getLevelSafe(Pokemon pokemon) {
        if (pokemon == null) return null;
        try {
            // Common accessor first
            try {
                // The first two accessors are cast straight to Integer; a result of another type
                // throws ClassCastException, which the catch swallows so the next name is tried.
                Object res = pokemon.getClass().getMethod("getLevel").invoke(pokemon);
                return (Integer) res;
            } catch (Throwable ignore) {}
            try {
                Object res = pokemon.getClass().getMethod("getCurrentLevel").invoke(pokemon);
                return (Integer) res;
            } catch (Throwable ignore) {}
            // Some implementations use getLevelNumber()
            try {
                Object res = pokemon.getClass().getMethod("getLevelNumber").invoke(pokemon);
                // Later accessors accept any Number and narrow it with intValue, so a long or
                // short level is read as well.
                if (res instanceof Number) return ((Number) res).intValue();
            } catch (Throwable ignore) {}
            try {
                Object res = pokemon.getClass().getMethod("getLvl").invoke(pokemon);
                if (res instanceof Number) return ((Number) res).intValue();
            } catch (Throwable ignore) {}
            // Field fallback
            try {
                // getDeclaredField sees only fields declared on the runtime class itself, not
                // inherited ones; setAccessible lets a private field be read.
                java.lang.reflect.Field f = pokemon.getClass().getDeclaredField("level");
                f.setAccessible(true);
                Object val = f.get(pokemon);
                return val instanceof Number ? ((Number) val).intValue() : null;
            } catch (Throwable ignore) {}
        } catch (Throwable ignore) {}
        return null;
    }

    /**
     * Same fallback chain as getLevelSafe, but for the Pokémon's UUID: getUuid, getUUID,
     * getUuidAsUUID, getUniqueId, then a declared uuid field. The result is the key into
     * LAST_KNOWN_LEVEL and the identity used by the party scan in tryResolveOwnerPlayer.
     */
    private static UUID getPokemonUuidSafe(Pokemon pokemon) {
        if (pokemon == null) return null;
        try {
            // Prefer getUuid() if available
            try {
                Object res = pokemon.getClass().getMethod("getUuid").invoke(pokemon);
                return (UUID) res;
            } catch (Throwable ignore) {}
            try {
                Object res = pokemon.getClass().getMethod("getUUID").invoke(pokemon);
                return (UUID) res;
            } catch (Throwable ignore) {}
            try {
                Object res = pokemon.getClass().getMethod("getUuidAsUUID").invoke(pokemon);
                if (res instanceof UUID) return (UUID) res;
            } catch (Throwable ignore) {}
            try {
                Object res = pokemon.getClass().getMethod("getUniqueId").invoke(pokemon);
                if (res instanceof UUID) return (UUID) res;
            } catch (Throwable ignore) {}
            try {
                java.lang.reflect.Field f = pokemon.getClass().getDeclaredField("uuid");
                f.setAccessible(true);
                Object val = f.get(pokemon);
                return val instanceof UUID ? (UUID) val : null;
            } catch (Throwable ignore) {}
        } catch (Throwable ignore) {
        }
        return null;
    }
    /**
     * Register all Cobblemon event handlers for mastery tasks
     */
    public static void register() {
        // Keeps the running server so owner lookup still works for Pokémon that have no entity,
        // such as party members that are not sent out. Before this fires, currentServer is null
        // and only entity-based lookup can succeed.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> currentServer = server);

        // Battle defeated
        CobblemonEvents.BATTLE_FAINTED.subscribe(Priority.NORMAL, event -> {
            // Credits a defeat to the owner of the attacking Pokémon. Each handler catches its own
            // exceptions and always returns Unit.INSTANCE, so a failure is logged and never
            // propagates into the event bus.
            try {
                // get killed pokemon
                Object killedObj = tryInvoke(event, "getKilled");
                // The killed object is a battle wrapper, so extractPokemon unwraps it; a null or
                // unrecognised wrapper yields null and the handler stops.
                Pokemon killed = extractPokemon(killedObj);
                if (killed == null) return Unit.INSTANCE;

                Object contextObj = tryInvoke(event, "getContext");
                if (contextObj == null) return Unit.INSTANCE;

                // The context's origin is taken as the attacker. An unresolvable origin or one
                // whose owner UUID is null, such as a wild Pokémon, ends the handler at the next
                // check without recording anything.
                Object originObj = tryInvoke(contextObj, "getOrigin");
                Pokemon killer = originObj != null ? extractPokemon(originObj) : null;
                if (killer == null || killer.getOwnerUUID() == null) return Unit.INSTANCE;
                class_3222 sp = tryResolveOwnerPlayer(killer);
                if (sp == null) return Unit.INSTANCE;

                String attackerSpecies = safeSpeciesName(killer);
                String targetSpecies = safeSpeciesName(killed);
                // The fainted Pokémon's type names, lowercased, go to handleDefeatWithNotify with
                // both species ids; an empty set is still passed when no type could be read.
                Set<String> typesLower = getSpeciesTypesLower(killed);

                // Both ids must resolve; otherwise the defeat is dropped silently and not even the
                // debug line is logged.
                if (attackerSpecies != null && targetSpecies != null) {
                    MasteryManager.get().handleDefeatWithNotify(sp, sp.method_5667(), attackerSpecies, targetSpecies, typesLower);
                    CobblemonResearchTasks.LOGGER.debug("Defeat: {} defeated {}", attackerSpecies, targetSpecies);
                }
            } catch (Exception e) {
                CobblemonResearchTasks.LOGGER.error("Error in battle fainted handler", e);
            }
            return Unit.INSTANCE;
        });

        // Pokemon captured (Capture tasks)
        CobblemonEvents.POKEMON_CAPTURED.subscribe(Priority.NORMAL, event -> {
            try {
                // Unlike the other handlers, the player comes straight from the event, so no owner
                // lookup is needed.
                class_3222 player = event.getPlayer();
                if (player == null) return Unit.INSTANCE;
                String species = safeSpeciesName(event.getPokemon());
                if (species != null) {
                    // Each capture triggers two calls: incrementProgress with a count of 1 for the
                    // UUID and species, then handleCaptureWithNotify, which also receives the
                    // player object.
                    MasteryManager.get().incrementProgress(player.method_5667(), species, 1);
                    MasteryManager.get().handleCaptureWithNotify(player, player.method_5667(), species);
                }
            } catch (Exception e) {
                CobblemonResearchTasks.LOGGER.error("Error handling mastery captured event", e);
            }
            return Unit.INSTANCE;
        });

        // Pokemon evolved
        CobblemonEvents.EVOLUTION_COMPLETE.subscribe(Priority.NORMAL, event -> {
            try {
                Pokemon pokemon = event.getPokemon();
                // Unowned Pokémon are skipped before any owner lookup is attempted.
                if (pokemon == null || pokemon.getOwnerUUID() == null) return Unit.INSTANCE;
                class_3222 sp = tryResolveOwnerPlayer(pokemon);
                if (sp == null) return Unit.INSTANCE;
                // The species credited is the one reported by getPreEvolution, not the Pokémon's
                // current species; a Pokémon with no pre-evolution records nothing.
                String evolvedSpecies = pokemon.getPreEvolution() == null ? null : safeSpeciesName(pokemon.getPreEvolution().getSpecies());
                if (evolvedSpecies != null) {
                    MasteryManager.get().handleEvolveWithNotify(sp, sp.method_5667(), evolvedSpecies);
                }
            } catch (Exception e) {
                CobblemonResearchTasks.LOGGER.error("Error handling evolution event", e);
            }
            return Unit.INSTANCE;
        });

        // Pokemon level ups (primary: EXPERIENCE_GAINED_POST)
        try {
            // Subscribing is wrapped in try so that, if this event field is absent at runtime, the
            // linkage error is caught and the LEVEL_UP_EVENT fallback below is registered instead.
            CobblemonEvents.EXPERIENCE_GAINED_EVENT_POST.subscribe(Priority.NORMAL, event -> {
                try {
                    Pokemon pokemon = null;
                    try {
                        // Method names are tried in order by tryInvoke; a result that is not a
                        // Pokemon leaves pokemon null and ends the handler.
                        Object p = tryInvoke(event, "getPokemon", "getRecipient", "getPokemonInstance");
                        if (p instanceof Pokemon) pokemon = (Pokemon) p;
                    } catch (Throwable ignore) {}
                    if (pokemon == null) return Unit.INSTANCE;

                    // read levels delta heuristics
                    int delta = 0;
                    try {
                        // The delta is the largest of the reported levels gained and newLevel
                        // minus oldLevel, clamped at zero. Example: getLevelsGained returns 2
                        // while new 15 and old 12 give 3, so delta becomes 3.
                        Object lg = tryInvoke(event, "getLevelsGained", "getLevelDelta");
                        if (lg instanceof Number) delta = Math.max(delta, ((Number) lg).intValue());
                    } catch (Throwable ignore) {}
                    try {
                        Object nl = tryInvoke(event, "getNewLevel");
                        Object ol = tryInvoke(event, "getOldLevel");
                        if (nl instanceof Number && ol instanceof Number) {
                            int dd = ((Number) nl).intValue() - ((Number) ol).intValue();
                            delta = Math.max(delta, Math.max(0, dd));
                        }
                    } catch (Throwable ignore) {}
                    // A boolean level-up flag only matters when no numeric delta was found, and it
                    // counts as exactly one level.
                    if (delta <= 0) {
                        try {
                            Object f = tryInvoke(event, "getLeveledUp", "isLeveledUp");
                            if (f instanceof Boolean && ((Boolean) f)) delta = 1;
                        } catch (Throwable ignore) {}
                    }
                    // Fallback via UUID tracking when delta unknown
                    Integer currLevel = getLevelSafe(pokemon);
                    UUID pid = getPokemonUuidSafe(pokemon);
                    // When the event gave no delta, the level last written for this UUID is
                    // compared with the current one. Example: 10 stored and 12 now gives delta 2;
                    // a Pokémon seen for the first time has no entry and counts nothing, it is
                    // only recorded.
                    if (delta <= 0 && currLevel != null && pid != null) {
                        Integer prev = LAST_KNOWN_LEVEL.get(pid);
                        if (prev != null && currLevel > prev) {
                            delta = Math.max(delta, currLevel - prev);
                        }
                    }
                    // The current level is written after every experience event, whether or not a
                    // delta was found, so a later LEVEL_UP_EVENT reporting this level or a lower
                    // one is skipped by the secondary handler.
                    if (currLevel != null && pid != null) {
                        LAST_KNOWN_LEVEL.put(pid, currLevel);
                    }
                    if (delta > 0) {
                        String species = safeSpeciesName(pokemon);
                        class_3222 sp = null;
                        try {
                            // The event's own player is preferred; only a class_3222 result is
                            // kept.
                            Object po = tryInvoke(event, "getPlayer", "getOwner", "getUser", "getTrainer");
                            if (po instanceof class_3222) sp = (class_3222) po;
                            else if (po instanceof class_1657) {
                                if (po instanceof class_3222) sp = (class_3222) po;
                            }
                        } catch (Throwable ignore) {}
                        // Falls back to resolving the owner from the Pokémon when the event
                        // carries no usable player.
                        if (sp == null) sp = tryResolveOwnerPlayer(pokemon);
                        if (species != null && sp != null) {
                            MasteryManager.get().handleLevelUpWithNotify(sp, sp.method_5667(), species, delta);
                        }
                    }
                } catch (Exception e) {
                    CobblemonResearchTasks.LOGGER.error("Error handling experience gained post event", e);
                }
                return Unit.INSTANCE;
            });
        } catch (Throwable t) {
            // Fallback to LEVEL_UP_EVENT if EXPERIENCE_GAINED_POST not available in this build
            CobblemonEvents.LEVEL_UP_EVENT.subscribe(Priority.NORMAL, event -> {
                // Registered only when the experience subscription above threw. It writes newLevel
                // into LAST_KNOWN_LEVEL, which the secondary handler checks before counting, and
                // then reports the gain itself.
                try {
                    Pokemon pokemon = event.getPokemon();
                    if (pokemon == null || pokemon.getOwnerUUID() == null) return Unit.INSTANCE;
                    int newLevel = event.getNewLevel();
                    int oldLevel = event.getOldLevel();
                    // At least one level is always counted here. Example: old 5 and new 5 give 1,
                    // while old 5 and new 8 give 3.
                    int delta = Math.max(1, newLevel - oldLevel);
                    String species = safeSpeciesName(pokemon);
                    class_3222 sp = tryResolveOwnerPlayer(pokemon);
                    try {
                        UUID pid = getPokemonUuidSafe(pokemon);
                        if (pid != null) LAST_KNOWN_LEVEL.put(pid, newLevel);
                    } catch (Throwable ignore) {}
                    if (species != null && sp != null) {
                        MasteryManager.get().handleLevelUpWithNotify(sp, sp.method_5667(), species, delta);
                    }
                } catch (Exception e) {
                    CobblemonResearchTasks.LOGGER.error("Error handling fallback level up event", e);
                }
                return Unit.INSTANCE;
            });
        }

        // Secondary safety net: always listen to LEVEL_UP_EVENT if available and track via LAST_KNOWN_LEVEL to avoid double counting
        try {
            // The secondary handler is registered in every case; if the event is absent at runtime
            // the failure is caught and the registration is skipped.
            CobblemonEvents.LEVEL_UP_EVENT.subscribe(Priority.NORMAL, event -> {
                try {
                    Pokemon pokemon = event.getPokemon();
                    if (pokemon == null) return Unit.INSTANCE;
                    Integer newLevel = event.getNewLevel();
                    Integer oldLevel = event.getOldLevel();
                    if (newLevel == null || oldLevel == null) {
                        // Try to acquire via reflection
                        try {
                            Object nl = tryInvoke(event, "getNewLevel");
                            Object ol = tryInvoke(event, "getOldLevel");
                            if (nl instanceof Number) newLevel = ((Number) nl).intValue();
                            if (ol instanceof Number) oldLevel = ((Number) ol).intValue();
                        } catch (Throwable ignore) {}
                    }
                    int delta = 0;
                    if (newLevel != null && oldLevel != null) {
                        // A negative difference is clamped to zero here and may be raised to one
                        // further down.
                        delta = Math.max(0, newLevel - oldLevel);
                    }
                    // Deduplication: if this UUID already has a recorded level equal to or above
                    // newLevel, the event is treated as counted and ignored. Example: the
                    // experience handler stored 12, then LEVEL_UP_EVENT reports new 12, so nothing
                    // is added. Otherwise newLevel is recorded before counting.
                    UUID pid = getPokemonUuidSafe(pokemon);
                    if (pid != null && newLevel != null) {
                        Integer last = LAST_KNOWN_LEVEL.get(pid);
                        if (last != null && newLevel <= last) {
                            // This level has already been counted.
                            return Unit.INSTANCE;
                        }
                        LAST_KNOWN_LEVEL.put(pid, newLevel);
                    }
                    // When both levels are known but the difference is not positive, and the dedup
                    // check did not return, one level is still counted. Example: old 8 and new 8
                    // with no readable UUID give delta 1.
                    if (delta <= 0 && newLevel != null && oldLevel != null) {
                        delta = 1;
                    }
                    if (delta > 0) {
                        String species = safeSpeciesName(pokemon);
                        // Owner lookup happens only after a positive delta is known, so events
                        // that count nothing pay no lookup cost.
                        class_3222 sp = tryResolveOwnerPlayer(pokemon);
                        if (species != null && sp != null) {
                            MasteryManager.get().handleLevelUpWithNotify(sp, sp.method_5667(), species, delta);
                        }
                    }
                } catch (Exception e) {
                    CobblemonResearchTasks.LOGGER.error("Error handling LEVEL_UP_EVENT", e);
                }
                return Unit.INSTANCE;
            });
        } catch (Throwable ignore) {
            // If the event type isn't present in this build, just skip the secondary registration.
        }




        // Pokemon friendship updated (Friendship tasks)
        CobblemonEvents.FRIENDSHIP_UPDATED.subscribe(Priority.NORMAL, event -> {
            try {
                Pokemon pokemon = event.getPokemon();
                // Friendship updates need an owner that resolves to an online class_3222;
                // otherwise nothing is recorded.
                if (pokemon == null || pokemon.getOwnerUUID() == null) return Unit.INSTANCE;
                class_3222 sp = tryResolveOwnerPlayer(pokemon);
                if (sp == null) return Unit.INSTANCE;
                // The new absolute friendship value is passed, not the change from the previous
                // value.
                int newFriendship = event.getNewFriendship();
                String species = safeSpeciesName(pokemon);
                if (species != null) {
                    MasteryManager.get().updateFriendshipWithNotify(sp, sp.method_5667(), species, newFriendship);
                }
            } catch (Exception e) {
                CobblemonResearchTasks.LOGGER.error("Error handling friendship event", e);
            }
            return Unit.INSTANCE;
        });

        // Fishing catches (resilient across different payload types)
        try {
            // Handles a Pokémon spawned by a fishing bobber. The player may end up unresolved, and
            // the UUID alone is enough to record the catch.
            CobblemonEvents.BOBBER_SPAWN_POKEMON_POST.subscribe(Priority.NORMAL, ev -> {
                try {
                    // Try to resolve a Pokémon from the event in a few ways
                    Object pokemonObj = tryInvoke(ev, "getPokemon", "getSpawnedPokemon", "getPokemonInstance", "getPokemonEntity", "getEntity");
                    if (pokemonObj == null) return Unit.INSTANCE;

                    Pokemon pokemon = extractPokemonFromAny(pokemonObj);
                    if (pokemon == null) {
                        CobblemonResearchTasks.LOGGER.debug("Fishing handler: failed to resolve Pokemon instance from event payload of type {}", pokemonObj.getClass().getName());
                        return Unit.INSTANCE;
                    }

                    // Resolve entity player (could be a server player or a generic player)
                    Object playerObj = tryInvoke(ev, "getPlayer", "getCatchingPlayer", "getAngler", "getUser");
                    class_3222 sp = null;
                    UUID playerUuid = null;
                    if (playerObj instanceof class_3222) {
                        sp = (class_3222) playerObj;
                        playerUuid = sp.method_5667();
                    } else if (playerObj instanceof class_1657) {
                        class_1657 pe = (class_1657) playerObj;
                        playerUuid = pe.method_5667();
                        if (pe instanceof class_3222) {
                            sp = (class_3222) pe;
                        }
                    }
                    // When no class_3222 was found, the bobber or rod owner is tried; a player
                    // found there replaces the UUID taken from the event.
                    if (sp == null || playerUuid == null) {
                        // Try via bobber/rod owner
                        Object bobberObj = tryInvoke(ev, "getBobber", "getFishingBobber", "getHook", "getRod");
                        Object ownerObj = bobberObj != null ? tryInvoke(bobberObj, "getOwner", "getPlayerOwner", "getOwnerEntity", "getPlayer", "getAngler") : null;
                        if (ownerObj instanceof class_3222) {
                            sp = (class_3222) ownerObj;
                            playerUuid = sp.method_5667();
                        } else if (ownerObj instanceof class_1657) {
                            class_1657 pe = (class_1657) ownerObj;
                            playerUuid = pe.method_5667();
                            if (pe instanceof class_3222) {
                                sp = (class_3222) pe;
                            }
                        }
                    }

                    // If we still don't have a player, attempt to resolve by owner from the Pokemon itself
                    if (sp == null && playerUuid == null) {
                        sp = tryResolveOwnerPlayer(pokemon);
                        if (sp != null) {
                            playerUuid = sp.method_5667();
                        }
                    }

                    // A UUID is the only hard requirement; sp may still be null when it is passed
                    // to handleFishingWithNotify.
                    if (playerUuid == null) {
                        return Unit.INSTANCE;
                    }

                    String species = safeSpeciesName(pokemon);
                    if (species != null) {
                        // The bait defaults to "any" when the context or its bait id is missing; a
                        // present id is converted with toString and lowercased.
                        String baitId = "any";
                        try {
                            Object contextObj = tryInvoke(ev, "getContext");
                            if (contextObj != null) {
                                Object baitIdObj = tryInvoke(contextObj, "getBaitId");
                                if (baitIdObj != null) {
                                    baitId = baitIdObj.toString().toLowerCase(Locale.ROOT);
                                }
                            }
                        } catch (Throwable ignored) { }

                        // Use player if present; the UUID is passed regardless.
                        MasteryManager.get().handleFishingWithNotify(sp, playerUuid, species, baitId);
                        // The debug line names the player only when a class_3222 was resolved.
                        if (sp != null) {
                            CobblemonResearchTasks.LOGGER.debug("Fishing: {} caught {} with bait {}", sp.method_5477().getString(), species, baitId);
                        } else {
                            CobblemonResearchTasks.LOGGER.debug("Fishing: <unknown player> caught {} with bait {}", species, baitId);
                        }
                    }
                } catch (Exception e) {
                    CobblemonResearchTasks.LOGGER.error("Error in fishing handler", e);
                }
                return Unit.INSTANCE;
            });
        } catch (Throwable t) {
            // A missing bobber event only logs a warning; the handlers registered earlier stay
            // active.
            CobblemonResearchTasks.LOGGER.warn("BOBBER_SPAWN_POKEMON_POST not available");
        }

        CobblemonResearchTasks.LOGGER.info("Cobblemon Mastery event handlers registered.");
    }

    // --- Helper to extract Pokemon instance from BattlePokemon types ---
    private static Pokemon extractPokemon(Object battlePokemon) {
        // Unwraps a battle-side wrapper by trying getOriginalPokemon, getEffectedPokemon and
        // getPokemon, then the declared fields originalPokemon and effectedPokemon; only a real
        // Pokemon result is returned. A null argument makes every attempt throw inside its own
        // catch, so the result is null.
        try {
            // Try methods first
            try {
                Object result = battlePokemon.getClass().getMethod("getOriginalPokemon").invoke(battlePokemon);
                if (result instanceof Pokemon) return (Pokemon) result;
            } catch (Throwable ignored) {}
            try {
                Object result = battlePokemon.getClass().getMethod("getEffectedPokemon").invoke(battlePokemon);
                if (result instanceof Pokemon) return (Pokemon) result;
            } catch (Throwable ignored) {}
            try {
                Object result = battlePokemon.getClass().getMethod("getPokemon").invoke(battlePokemon);
                if (result instanceof Pokemon) return (Pokemon) result;
            } catch (Throwable ignored) {}
            // Fallback to direct field access if applicable
            try {
                java.lang.reflect.Field f = battlePokemon.getClass().getDeclaredField("originalPokemon");
                f.setAccessible(true);
                Object result = f.get(battlePokemon);
                if (result instanceof Pokemon) return (Pokemon) result;
            } catch (Throwable ignored) {}
            try {
                java.lang.reflect.Field f = battlePokemon.getClass().getDeclaredField("effectedPokemon");
                f.setAccessible(true);
                Object result = f.get(battlePokemon);
                if (result instanceof Pokemon) return (Pokemon) result;
            } catch (Throwable ignored) {}
        } catch (Throwable t) {
            CobblemonResearchTasks.LOGGER.debug("Failed to extract Pokemon from BattlePokemon", t);
        }
        return null;
    }

    /**
     * Accepts any payload: a Pokemon is returned as is, then battle-style unwrapping, getPokemon
     * or a pokemon field are tried, and finally an entity obtained from it is unwrapped
     * recursively.
     */
    private static Pokemon extractPokemonFromAny(Object obj) {
        if (obj == null) return null;
        // If it's already a Pokemon, return it directly
        if (obj instanceof Pokemon) return (Pokemon) obj;
        // Try BattlePokemon style extraction
        try {
            Pokemon p = extractPokemon(obj);
            if (p != null) return p;
        } catch (Throwable ignored) {}
        // Try common property names that might hold a Pokemon
        try {
            try {
                Object res = obj.getClass().getMethod("getPokemon").invoke(obj);
                if (res instanceof Pokemon) return (Pokemon) res;
            } catch (Throwable ignored) {}
            try {
                java.lang.reflect.Field f = obj.getClass().getDeclaredField("pokemon");
                f.setAccessible(true);
                Object res = f.get(obj);
                if (res instanceof Pokemon) return (Pokemon) res;
            } catch (Throwable ignored) {}
            // Try entity pattern: payload may wrap a PokemonEntity, which has getPokemon()
            try {
                Object ent = tryInvoke(obj, "getEntity", "getPokemonEntity");
                // The identity check stops recursion when an object returns itself as its own
                // entity; any other chain is followed until a Pokemon appears or a step yields
                // null.
                if (ent != null && ent != obj) {
                    return extractPokemonFromAny(ent);
                }
            } catch (Throwable ignored) {}
        } catch (Throwable ignored) { }
        return null;
    }

    /**
     * Returns the result of the first public no-argument method, among the given names, that
     * exists and runs without throwing, even when that result is null. Example: if getPokemon
     * exists and returns null, getEntity is never tried. A null target throws on every name and
     * gives null.
     */
    private static Object tryInvoke(Object target, String... methodNames) {
        for (String m : methodNames) {
            try {
                Method mm = target.getClass().getMethod(m);
                return mm.invoke(target);
            } catch (Throwable ignored) {}
        }
        return null;
    }
    /**
     * Null-safe wrapper that resolves the species and delegates to the Species overload.
     */
    private static String safeSpeciesName(Pokemon p) {
        return p == null ? null : safeSpeciesName(p.getSpecies());
    }

    /**
     * Produces the lowercased species key used by every handler. getIdentifier is preferred, and
     * any non-blank toString of it is accepted; otherwise getName is lowercased and prefixed with
     * "cobblemon:" unless it already contains a colon. Example: a name of Pikachu becomes
     * cobblemon:pikachu.
     */
    private static String safeSpeciesName(Species species) {
        try {
            if (species == null) return null;
            // Prefer species identifier to avoid localized names
            try {
                Object idObj = species.getClass().getMethod("getIdentifier").invoke(species);
                if (idObj instanceof class_2960) {
                    return idObj.toString().toLowerCase(Locale.ROOT);
                }
                // If it's another type that has toString giving 'namespace:path'
                if (idObj != null) {
                    String s = String.valueOf(idObj);
                    if (!s.isBlank()) return s.toLowerCase(Locale.ROOT);
                }
            } catch (Throwable ignored) {}
            // Fallback to getName() but normalize and attempt to map to id-like form
            try {
                Object nameObj = species.getClass().getMethod("getName").invoke(species);
                String name = String.valueOf(nameObj);
                if (name == null || name.isBlank()) return null;
                String id = name.toLowerCase(Locale.ROOT);
                // If the name already includes a namespace, return as-is
                if (id.contains(":")) return id;
                // Try to construct a cobblemon: prefixed id as best effort
                return "cobblemon:" + id;
            } catch (Throwable ignored) {}
        } catch (Throwable t) {
            // ignore
        }
        return null;
    }

    // Collect type names (lowercased) from a Pokemon for effect types; try multiple APIs
    private static java.util.Set<String> getSpeciesTypesLower(Pokemon pokemon) {
        // Returns a set that is never null: names from getTypes when that gives at least one,
        // otherwise the species' primary and secondary type names. A null Pokémon or total failure
        // gives an empty set, and duplicate names collapse in the HashSet.
        java.util.Set<String> set = new java.util.HashSet<>();
        try {
            // Try pokemon.getTypes() if available in this build
            try {
                Object types = pokemon.getClass().getMethod("getTypes").invoke(pokemon);
                if (types instanceof Iterable<?>) {
                    for (Object t : (Iterable<?>) types) {
                        try {
                            Object nameObj = t.getClass().getMethod("getName").invoke(t);
                            String n = String.valueOf(nameObj);
                            if (n != null) set.add(n.toLowerCase(Locale.ROOT));
                        } catch (Throwable ignored) {}
                    }
                    // An empty iteration falls through to the species-based lookup instead of
                    // returning an empty set.
                    if (!set.isEmpty()) return set;
                }
            } catch (Throwable ignored) {}

            // Fallback: try species.getPrimaryType().getName(), getSecondary
            Species species = pokemon.getSpecies();
            if (species != null) {
                try {
                    Object pt = species.getClass().getMethod("getPrimaryType").invoke(species);
                    if (pt != null) {
                        try {
                            Object nameObj = pt.getClass().getMethod("getName").invoke(pt);
                            String n = String.valueOf(nameObj);
                            if (n != null) set.add(n.toLowerCase(Locale.ROOT));
                        } catch (Throwable ignored) {}
                    }
                } catch (Throwable ignored) {}
                try {
                    Object st = species.getClass().getMethod("getSecondaryType").invoke(species);
                    if (st != null) {
                        try {
                            Object nameObj = st.getClass().getMethod("getName").invoke(st);
                            String n = String.valueOf(nameObj);
                            if (n != null) set.add(n.toLowerCase(Locale.ROOT));
                        } catch (Throwable ignored) {}
                    }
                } catch (Throwable ignored) {}
            }
        } catch (Throwable ignored) {}
        return set;
    }

    // Attempts to resolve the owning server player for a Pokemon (works for party or online owner)
    private static class_3222 tryResolveOwnerPlayer(Pokemon p) {
        // Lookups run from cheapest to costliest: a server taken from the entity's world is
        // preferred over currentServer, then the player list is queried by owner UUID with
        // method_14602, then its online players are scanned, then the entity world's players, and
        // finally every online party is searched for this Pokémon's UUID. Any exception, including
        // from a null argument, gives null.
        try {
            java.util.UUID owner = p.getOwnerUUID();
            PokemonEntity entity = p.getEntity();
            MinecraftServer server = currentServer;
            if (entity != null && entity.method_37908() != null) {
                server = entity.method_37908().method_8503();
            }
            // Direct lookup if we have server and owner
            if (owner != null && server != null) {
                class_3324 pm = server.method_3760();
                class_3222 sp = pm.method_14602(owner);
                if (sp != null) return sp;
                // scan online players as a fallback
                for (class_3222 pl : pm.method_14571()) {
                    if (owner.equals(pl.method_5667())) return pl;
                }
            }
            // Try via entity world players (without server) if present
            if (owner != null && entity != null && entity.method_37908() != null) {
                for (class_1657 pl : entity.method_37908().method_18456()) {
                    if (pl instanceof class_3222 && owner.equals(pl.method_5667())) {
                        return (class_3222) pl;
                    }
                }
            }
            // As a last resort, scan the server's online players and check party containment
            java.util.UUID pid = getPokemonUuidSafe(p);
            // This last step needs no owner UUID, so it can find a player whose party holds the
            // Pokémon even when getOwnerUUID returned null.
            if (pid != null && server != null) {
                for (class_3222 sp : server.method_3760().method_14571()) {
                    try {
                        Object party = getParty(sp);
                        if (party == null) continue;
                        List<?> list = getPartyList(party);
                        if (list == null) continue;
                        for (Object po : list) {
                            try {
                                // A party element that is not a Pokemon fails the cast and is
                                // skipped by the catch.
                                java.util.UUID uid = getPokemonUuidSafe((Pokemon) po);
                                if (pid.equals(uid)) return sp;
                            } catch (Throwable ignore) {}
                        }
                    } catch (Throwable ignore) {}
                }
            }
        } catch (Throwable ignore) {}
        return null;
    }

    /**
     * Loads PartyProvider by name and tries a static get(class_3222) first. Only a missing method
     * falls through to the Companion instance's get; an exception thrown by the call itself goes
     * to the outer catch and gives null.
     */
    private static Object getParty(class_3222 sp) {
        try {
            Class<?> prov = Class.forName("com.cobblemon.mod.common.api.storage.party.PartyProvider");
            // Try static get(player)
            try {
                java.lang.reflect.Method mget = prov.getMethod("get", class_3222.class);
                return mget.invoke(null, sp);
            } catch (NoSuchMethodException ignored) {}
            // Try Companion.get(...)
            Object comp = prov.getField("Companion").get(null);
            java.lang.reflect.Method mget = comp.getClass().getMethod("get", class_3222.class);
            return mget.invoke(comp, sp);
        } catch (Throwable ignore) {}
        return null;
    }

    /**
     * Reads a party's members through getAll, then toList; only a List result is accepted,
     * anything else gives null.
     */
    private static List<?> getPartyList(Object party) {
        try {
            Object list = party.getClass().getMethod("getAll").invoke(party);
            if (list instanceof List<?>) return (List<?>) list;
        } catch (Throwable ignore) {}
        try {
            Object arr = party.getClass().getMethod("toList").invoke(party);
            return (arr instanceof List<?>) ? (List<?>) arr : null;
        } catch (Throwable ignore) {}
        return null;
    }


}
