/*
 * Prepares the mod's config directory: it copies the bundled master config and default preset only
 * when they are absent, so files edited by users survive restarts. It also reads the autosave
 * interval from a properties file, or writes that file with the current value when it does not
 * exist. The remaining static getters derive fixed paths under the relative config folder, or
 * under a given world directory for player backups. getAutosaveSeconds only reflects the file
 * after load() has run. Until then, or after a failure, it returns 60.
 */
package github.jorgaomc.config;

import github.jorgaomc.CobblemonResearchTasks;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

public class ConfigManager {
    /**
     * The value stays at 60 when the properties file is new, unreadable, or lacks the key.
     */
    private static int autosaveSeconds = 60; // default to 60s

    public static void load() {
        try {
            Path cfgDir = getConfigDir();
            Files.createDirectories(cfgDir);

            // Copy default master config if not present
            Path masterConfig = getMasterConfigFile();
            if (!Files.exists(masterConfig)) {
                copyResource("/data/cobblemonresearchtasks/default_config/master_config.json", masterConfig);
            }

            // Copy default preset if not present
            Path presetDir = cfgDir.resolve("preset");
            Files.createDirectories(presetDir);
            Path defaultPreset = presetDir.resolve("default_preset.json");
            if (!Files.exists(defaultPreset)) {
                copyResource("/data/cobblemonresearchtasks/default_config/preset/default_preset.json", defaultPreset);
            }

            // Load autosave settings from properties file
            Path props = cfgDir.resolve("cobblemonresearchtasks.properties");
            if (Files.exists(props)) {
                Properties p = new Properties();
                try (InputStream in = Files.newInputStream(props)) {
                    p.load(in);
                }
                // The fallback passed to getProperty is the current value, so a missing key keeps
                // 60. A non-numeric value throws NumberFormatException, which is caught below and
                // leaves the field unchanged.
                autosaveSeconds = Integer.parseInt(p.getProperty("autosave_seconds", String.valueOf(autosaveSeconds)));
            } else {
                // Write default properties
                Properties p = new Properties();
                p.setProperty("autosave_seconds", String.valueOf(autosaveSeconds));
                try (OutputStream out = Files.newOutputStream(props)) {
                    p.store(out, "CobblemonMastery config");
                }
            }
        } catch (Exception e) {
            // Steps already completed before a failure, such as the copied defaults, remain on
            // disk.
            CobblemonResearchTasks.LOGGER.warn("Failed to load config, using defaults", e);
        }
    }

    public static int getAutosaveSeconds() {
        return autosaveSeconds;
    }

    // Configuration file locations
    public static Path getConfigDir() {
        // The path is relative, so it resolves against the process working directory.
        return Path.of("config").resolve("cobblemonresearchtasks");
    }

    public static Path getPokemonConfigDir() {
        return getConfigDir().resolve("pokemon");
    }

    /**
     * Unlike the other getters, this location belongs to a world and depends on the directory
     * passed in.
     */
    public static Path getBackupPlayerDataDir(Path worldDir) {
        return worldDir.resolve("cobblemonresearchtasks").resolve("playerdata");
    }

    // Rewards configuration
    public static Path getRewardsDir() {
        return getConfigDir().resolve("rewards");
    }

    public static Path getGlobalRewardsFile() {
        return getRewardsDir().resolve("global.json");
    }

    public static Path getSpeciesRewardsDir() {
        return getRewardsDir().resolve("species");
    }

    public static Path getMasterConfigFile() {
        return getConfigDir().resolve("master_config.json");
    }

    private static void copyResource(String resourcePath, Path destination) {
        try (InputStream in = ConfigManager.class.getResourceAsStream(resourcePath)) {
            if (in != null) {
                // REPLACE_EXISTING matters only if the file appears between the caller's existence
                // check and this copy. A resource missing from the jar yields a null stream, and
                // nothing is written.
                Files.copy(in, destination, StandardCopyOption.REPLACE_EXISTING);
                CobblemonResearchTasks.LOGGER.info("Copied default resource {} to {}", resourcePath, destination);
            }
        } catch (Exception e) {
            CobblemonResearchTasks.LOGGER.warn("Failed to copy default resource {}", resourcePath, e);
        }
    }
}
