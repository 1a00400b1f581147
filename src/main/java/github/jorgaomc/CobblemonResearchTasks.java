/*
 * Sets up the server side of the mod at load time. It registers nine network payload types and the
 * receivers for the client-to-server ones. It also registers a book item with its own creative
 * tab, and hooks for server start, player join and leave, every server tick, and server stop. Each
 * network receiver passes its work to context.player().field_13995.execute instead of acting
 * inline. The task-edit and preset receivers first require both method_7337() and method_5687(2)
 * to pass for the sender. Task edits and presets go through TaskDatabase and through files under
 * ConfigManager's config directory. Claims, backups, autosaves and scans all go through
 * MasteryManager.get().
 */
package github.jorgaomc;

import github.jorgaomc.command.ResearchTasksCommand;
import github.jorgaomc.config.ConfigManager;
import github.jorgaomc.events.CobblemonMasteryEventHandler;
import github.jorgaomc.item.ResearchBookItem;
import github.jorgaomc.network.ClaimGlobalRewardPayload;
import github.jorgaomc.network.ClaimSpeciesRewardPayload;
import github.jorgaomc.network.EditModePayload;
import github.jorgaomc.network.LoadPresetPayload;
import github.jorgaomc.network.OpenUiPayload;
import github.jorgaomc.network.PresetListRequestPayload;
import github.jorgaomc.network.PresetListResponsePayload;
import github.jorgaomc.network.SavePresetPayload;
import github.jorgaomc.network.SaveTasksPayload;
import github.jorgaomc.storage.MasteryManager;

import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5218;
import net.minecraft.class_7923;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fabric calls onInitialize once while loading a ModInitializer. All wiring happens in that one
 * call, and the class keeps no state beyond the two constants.
 */
public class CobblemonResearchTasks implements ModInitializer {

    /**
     * Serves as the namespace for the item and tab ids, as part of the tab's translation key, and
     * as the logger name.
     */
    public static final String MOD_ID = "cobblemonresearchtasks";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // Each payload type is registered with its codec in one direction before any receiver or
        // send uses it. OpenUi, EditMode and PresetListResponse only go from server to client, so
        // they get no receiver here.
        PayloadTypeRegistry.playS2C().register(OpenUiPayload.TYPE, OpenUiPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ClaimGlobalRewardPayload.TYPE, ClaimGlobalRewardPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ClaimSpeciesRewardPayload.TYPE, ClaimSpeciesRewardPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(SaveTasksPayload.TYPE, SaveTasksPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(EditModePayload.TYPE, EditModePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(SavePresetPayload.TYPE, SavePresetPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(LoadPresetPayload.TYPE, LoadPresetPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(PresetListRequestPayload.TYPE, PresetListRequestPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PresetListResponsePayload.TYPE, PresetListResponsePayload.CODEC);

        // Edit mode task save handler (server-authoritative)
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(
                SaveTasksPayload.TYPE,
                (payload, context) -> {
                    // The permission check, parse and save are queued as a single task through
                    // field_13995.execute.
                    context.player().field_13995.execute(() -> {
                        // Both method_7337() and method_5687(2) must hold. If either fails, the
                        // attempt is logged under method_5477() and dropped without any reply to
                        // the sender.
                        if (!context.player().method_7337() || !context.player().method_5687(2)) {
                            LOGGER.warn("Player {} attempted to edit tasks without permission", context.player().method_5477());
                            return;
                        }
                        try {
                            com.google.gson.Gson gson = new com.google.gson.Gson();
                            // Malformed JSON makes Gson throw, which lands in the catch below, so
                            // nothing is stored for that species.
                            github.jorgaomc.tasks.SpeciesTasks tasks = gson.fromJson(payload.tasksJson(),
                                    github.jorgaomc.tasks.SpeciesTasks.class);
                            // The tasks are set in memory before save() is called, so the write to
                            // disk includes this edit.
                            github.jorgaomc.storage.TaskDatabase.get().setTasksFor(payload.speciesKey(), tasks);
                            github.jorgaomc.storage.TaskDatabase.get().save();
                            context.player().method_7353(class_2561
                                    .method_43470("Tasks saved for " + payload.speciesKey())
                                    .method_27692(class_124.field_1060), false);
                        } catch (Exception e) {
                            // The exception message is also echoed to the editor, so a parse or
                            // write error shows up in chat as well as in the log.
                            LOGGER.error("Failed to save tasks", e);
                            context.player().method_7353(class_2561
                                    .method_43470("Save failed: " + e.getMessage())
                                    .method_27692(class_124.field_1061), false);
                        }
                    });
                }
        );

        // Preset save handler
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(
                SavePresetPayload.TYPE,
                (payload, context) -> {
                    context.player().field_13995.execute(() -> {
                        if (!context.player().method_7337() || !context.player().method_5687(2)) {
                            return;
                        }
                        try {
                            // Presets live in a "preset" folder under the config directory, which
                            // is created if missing so the copy below has a target.
                            java.nio.file.Path presetDir = github.jorgaomc.config.ConfigManager.getConfigDir().resolve("preset");
                            java.nio.file.Files.createDirectories(presetDir);
                            // Only letters, digits, underscore and hyphen are kept. For example,
                            // "My Preset!/v2" becomes "MyPresetv2", so dots and slashes can't
                            // steer the file outside presetDir. A name left empty returns
                            // silently.
                            String name = payload.name().replaceAll("[^a-zA-Z0-9_\\-]", "");
                            if (name.isEmpty()) return;
                            java.nio.file.Path presetFile = presetDir.resolve(name + ".json");
                            java.nio.file.Path masterFile = github.jorgaomc.config.ConfigManager.getMasterConfigFile();
                            // A preset is a byte copy of the master config file as last written to
                            // disk, and it replaces any preset with the same name.
                            java.nio.file.Files.copy(masterFile, presetFile, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                            context.player().method_7353(class_2561
                                    .method_43470("Preset saved: " + name)
                                    .method_27692(class_124.field_1060), false);
                        } catch (Exception e) {
                            LOGGER.error("Failed to save preset", e);
                            context.player().method_7353(class_2561
                                    .method_43470("Failed to save preset: " + e.getMessage())
                                    .method_27692(class_124.field_1061), false);
                        }
                    });
                }
        );

        // Preset load handler
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(
                LoadPresetPayload.TYPE,
                (payload, context) -> {
                    context.player().field_13995.execute(() -> {
                        if (!context.player().method_7337() || !context.player().method_5687(2)) {
                            return;
                        }
                        try {
                            java.nio.file.Path presetDir = github.jorgaomc.config.ConfigManager.getConfigDir().resolve("preset");
                            // Uses the same filter as saving, so a preset saved as "My Preset!" is
                            // found again as "MyPreset".
                            String name = payload.name().replaceAll("[^a-zA-Z0-9_\\-]", "");
                            java.nio.file.Path presetFile = presetDir.resolve(name + ".json");
                            // An unknown preset returns silently, and the player gets no message.
                            if (!java.nio.file.Files.exists(presetFile)) return;
                            java.nio.file.Path masterFile = github.jorgaomc.config.ConfigManager.getMasterConfigFile();
                            // Overwrites the master file, then reloads TaskDatabase so the tasks
                            // in memory match it. Without load(), the server would keep serving
                            // the previous tasks.
                            java.nio.file.Files.copy(presetFile, masterFile, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                            github.jorgaomc.storage.TaskDatabase.get().load();
                            context.player().method_7353(class_2561
                                    .method_43470("Preset loaded: " + name)
                                    .method_27692(class_124.field_1060), false);
                        } catch (Exception e) {
                            LOGGER.error("Failed to load preset", e);
                            context.player().method_7353(class_2561
                                    .method_43470("Failed to load preset: " + e.getMessage())
                                    .method_27692(class_124.field_1061), false);
                        }
                    });
                }
        );

        // Preset list request handler
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(
                PresetListRequestPayload.TYPE,
                (payload, context) -> {
                    context.player().field_13995.execute(() -> {
                        // An unauthorised request gets no response at all, so the client receives
                        // no list.
                        if (!context.player().method_7337() || !context.player().method_5687(2)) {
                            return;
                        }
                        try {
                            java.nio.file.Path presetDir = github.jorgaomc.config.ConfigManager.getConfigDir().resolve("preset");
                            java.util.List<String> presets = new java.util.ArrayList<>();
                            // A missing preset folder is not an error: an empty list is sent
                            // instead.
                            if (java.nio.file.Files.exists(presetDir)) {
                                try (java.util.stream.Stream<java.nio.file.Path> stream = java.nio.file.Files.list(presetDir)) {
                                    // Only direct children of the folder are listed. replace()
                                    // strips every ".json" occurrence, so "starter.json" gives
                                    // "starter" and "a.json.json" gives "a".
                                    stream.filter(p -> p.toString().endsWith(".json"))
                                            .map(p -> p.getFileName().toString().replace(".json", ""))
                                            .forEach(presets::add);
                                }
                            }
                            net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(
                                    context.player(),
                                    new PresetListResponsePayload(presets)
                            );
                        } catch (Exception e) {
                            // On failure nothing is sent back, so the client waits without a list.
                            LOGGER.error("Failed to list presets", e);
                        }
                    });
                }
        );

        // Config is loaded before the first MasteryManager.get() call and before any hook below
        // reads ConfigManager settings such as the autosave interval.
        ConfigManager.load();
        MasteryManager.get();

        // Register Research Book item and add to a dedicated creative tab
        class_1792 RESEARCH_BOOK = class_2378.method_10230(
                class_7923.field_41178,
                class_2960.method_60655(MOD_ID, "research_book"),
                new ResearchBookItem(new class_1792.class_1793().method_7889(1))
        );

        class_1761 group = FabricItemGroup.builder()
                .method_47320(() -> new class_1799(RESEARCH_BOOK))
                .method_47321(class_2561.method_43471("itemGroup." + MOD_ID + ".main"))
                .method_47317((displayContext, entries) -> entries.method_45421(RESEARCH_BOOK))
                .method_47324();
        // Registered as cobblemonresearchtasks:main, and titled from the key
        // "itemGroup.cobblemonresearchtasks.main".
        class_2378.method_10230(class_7923.field_44687, class_2960.method_60655(MOD_ID, "main"), group);

        // Networking: receive reward claims from client
        ServerPlayNetworking.registerGlobalReceiver(ClaimGlobalRewardPayload.TYPE, (payload, context) -> {
            context.player().field_13995.execute(() -> {
                try {
                    MasteryManager.get().claimGlobalTier(context.player(), payload.tier());
                } catch (Exception e) {
                    LOGGER.warn("Failed to claim global reward", e);
                }
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(ClaimSpeciesRewardPayload.TYPE, (payload, context) -> {
            context.player().field_13995.execute(() -> {
                try {
                    MasteryManager.get().claimSpeciesReward(context.player(), payload.speciesKey());
                } catch (Exception e) {
                    LOGGER.warn("Failed to claim species reward", e);
                }
            });
        });

        // Register event handlers
        CobblemonMasteryEventHandler.register();

        // Register commands
        try {
            // Catches Throwable, not just Exception, so a failed command setup can't stop the
            // lifecycle, connection and tick hooks below from registering.
            ResearchTasksCommand.register();
        } catch (Throwable t) {
            LOGGER.warn("Failed to register commands", t);
        }

        // Reset mastery for new worlds; load backups when players join
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            try {
                MasteryManager.get().resetForNewWorld(server);
            } catch (Exception e) {
                LOGGER.warn("Failed to reset mastery data on world start", e);
            }
        });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            try {
                // Join and disconnect look up the world directory the same way, so loadBackup and
                // saveBackup address the same per-player data keyed by method_5667(). The backup
                // is loaded before the book check runs.
                Path worldDir = server.method_27050(class_5218.field_24188);
                MasteryManager.get().loadBackup(worldDir, handler.field_14140.method_5667());
                // Ensure the Research Book is granted to the joining player when appropriate
                MasteryManager.get().ensureResearchBookGranted(handler.field_14140, worldDir);
            } catch (Exception e) {
                LOGGER.warn("Failed to handle mastery data on join", e);
            }
        });

        // Periodically autosave and scan friendship and riding
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // The interval is the configured seconds times 20 ticks; for example, 60 seconds gives
            // 1200. A zero or negative setting falls back to 1200.
            long intervalTicks = ConfigManager.getAutosaveSeconds() * 20L;
            if (intervalTicks <= 0) intervalTicks = 1200L;
            // When method_30002() is null, time is 0, and 0 modulo anything is 0, so the autosave
            // and both scans then run on every tick.
            long time = server.method_30002() != null ? server.method_30002().method_8510() : 0L;
            // Autosave
            if (time % intervalTicks == 0) {
                try {
                    MasteryManager.get().autosave(server);
                } catch (Exception e) {
                    LOGGER.warn("Mastery autosave failed", e);
                }
            }
            // Scan for friendship every half second
            if (time % 10 == 0) {
                try {
                    MasteryManager.get().scanAndUpdateFriendship(server);
                } catch (Exception e) {
                    // Scan failures log at debug level, unlike the autosave warning, because scans
                    // repeat every 10 or 20 ticks.
                    LOGGER.debug("Friendship scan failed", e);
                }
            }
            // Scan for riding every second
            if (time % 20 == 0) {
                try {
                    MasteryManager.get().scanAndUpdateRiding(server);
                } catch (Exception e) {
                    LOGGER.debug("Riding scan failed", e);
                }
            }
        });

        // Per-player backup on disconnect
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            try {
                Path worldDir = server.method_27050(class_5218.field_24188);
                // Written on every disconnect, separately from the periodic autosave.
                MasteryManager.get().saveBackup(worldDir, handler.field_14140.method_5667());
            } catch (Exception e) {
                LOGGER.warn("Failed to save mastery backup on disconnect", e);
            }
        });

        // On server stop, also do a full autosave as a safety
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            try {
                // Saves once more while the server stops, in addition to the periodic tick
                // autosaves.
                MasteryManager.get().autosave(server);
            } catch (Exception e) {
                LOGGER.warn("Mastery save on stop failed", e);
            }
        });

        LOGGER.info("Cobblemon Mastery initialized");
    }
}
