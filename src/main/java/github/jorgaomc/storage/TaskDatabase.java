/*
 * Keeps species task definitions, per-species reward item lists and global reward settings in
 * memory in one process-wide instance, and stores them together in master_config.json in the
 * config directory. The first get() runs the constructor. If that file exists it is loaded;
 * otherwise the older per-species JSON configs are migrated, saved into it, and their directories
 * are moved into a timestamped backup. Keys read from the unified file and keys passed to the
 * accessors go through normalizeKey. setTasksFor, importFromFile and migration save by themselves,
 * but addTaskTo, removeTaskFrom and setRewardsFor change memory only and need a later save() to
 * persist.
 */
package github.jorgaomc.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import github.jorgaomc.CobblemonResearchTasks;
import github.jorgaomc.config.ConfigManager;
import github.jorgaomc.tasks.SpeciesTasks;
import github.jorgaomc.tasks.TaskConfigLoader;
import github.jorgaomc.tasks.TaskDefinition;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TaskDatabase {
    /**
     * Written into every save and export; a loaded file with a different version only logs a
     * warning and is still read.
     */
    private static final int DB_VERSION = 1;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Keys are normalized species ids such as "cobblemon:pikachu"; the concurrent map lets lookups
     * run alongside updates without external locking.
     */
    private final Map<String, SpeciesTasks> tasks = new ConcurrentHashMap<>();
    private final Map<String, List<MasteryManager.RewardItemCfg>> speciesRewards = new ConcurrentHashMap<>();
    /**
     * Replaced as a whole when a loaded file or the legacy global file supplies one, and returned
     * live by getGlobalRewards.
     */
    private MasteryManager.GlobalRewardsCfg globalRewards = new MasteryManager.GlobalRewardsCfg();
    // Set while the last tasks file read failed, so that save() does not overwrite it with what was left
    private boolean loadFailed = false;

    /**
     * Created eagerly when the class initializes, so the database file is read before the first
     * get() returns.
     */
    private static final TaskDatabase INSTANCE = new TaskDatabase();

    public static TaskDatabase get() {
        return INSTANCE;
    }

    /**
     * Catches every exception so that a bad file cannot stop class initialization; the instance is
     * then left with whatever was loaded before the failure.
     */
    private TaskDatabase() {
        try {
            load();
        } catch (Exception e) {
            CobblemonResearchTasks.LOGGER.error("Failed to load task database", e);
        }
    }


    public void load() throws IOException {
        Path dbFile = getMasterConfigFile();

        // A missing unified file is the signal to migrate; migration starts with loadFailed false,
        // so its save() is allowed.
        if (Files.exists(dbFile)) {
            loadFromUnifiedFile(dbFile);
        } else {
            migrateFromLegacyJsons();
        }
    }

    private void loadFromUnifiedFile(Path file) throws IOException {
        // Raised before reading and cleared only at the end, so any parse or read exception leaves
        // it set and makes save() refuse until a later load succeeds.
        loadFailed = true;
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(r).getAsJsonObject();

            // A file without a version is treated as version 1, which matches DB_VERSION and logs
            // no warning.
            int version = root.has("version") ? root.get("version").getAsInt() : 1;
            if (version != DB_VERSION) {
                CobblemonResearchTasks.LOGGER.warn("Database version mismatch: " + version);
            }

            if (root.has("tasks") && root.get("tasks").isJsonObject()) {
                JsonObject tasksObj = root.getAsJsonObject("tasks");
                // Existing tasks are cleared only when the file has a "tasks" object; a file
                // without one keeps the tasks already in memory.
                tasks.clear();
                for (var entry : tasksObj.entrySet()) {
                    SpeciesTasks st = gson.fromJson(entry.getValue(), SpeciesTasks.class);
                    // Entries whose JSON decodes to null or lacks a species field are dropped.
                    if (st != null && st.species != null) {
                        // A file key such as "Pikachu" is stored as "cobblemon:pikachu".
                        tasks.put(normalizeKey(entry.getKey()), st);
                    }
                }
            }

            if (root.has("rewards") && root.get("rewards").isJsonObject()) {
                JsonObject rewardsRoot = root.getAsJsonObject("rewards");

                if (rewardsRoot.has("global")) {
                    globalRewards = gson.fromJson(rewardsRoot.get("global"), MasteryManager.GlobalRewardsCfg.class);
                }

                if (rewardsRoot.has("species") && rewardsRoot.get("species").isJsonObject()) {
                    JsonObject speciesObj = rewardsRoot.getAsJsonObject("species");
                    // As with tasks, species rewards are replaced only when the file carries a
                    // "species" object under "rewards".
                    speciesRewards.clear();
                    for (var entry : speciesObj.entrySet()) {
                        List<MasteryManager.RewardItemCfg> items = new ArrayList<>();
                        // A value that is not an array still gets an entry, holding an empty
                        // reward list.
                        if (entry.getValue().isJsonArray()) {
                            for (JsonElement el : entry.getValue().getAsJsonArray()) {
                                MasteryManager.RewardItemCfg cfg = gson.fromJson(el, MasteryManager.RewardItemCfg.class);
                                if (cfg != null) items.add(cfg);
                            }
                        }
                        speciesRewards.put(normalizeKey(entry.getKey()), items);
                    }
                }
            }

            CobblemonResearchTasks.LOGGER.info("Loaded " + tasks.size() + " species tasks from unified database");
        }
        loadFailed = false;
    }

    public void save() throws IOException {
        Path dbFile = getMasterConfigFile();
        // Refuses with an IOException rather than replace a file that failed to parse with the
        // partial data left in memory.
        if (loadFailed) throw new IOException("Not saving over " + dbFile.getFileName() + ": it could not be loaded");
        Files.createDirectories(dbFile.getParent());

        JsonObject root = new JsonObject();
        root.addProperty("version", DB_VERSION);
        // Instant.toString gives an ISO-8601 UTC timestamp.
        root.addProperty("lastModified", Instant.now().toString());

        JsonObject tasksObj = new JsonObject();
        for (var entry : tasks.entrySet()) {
            tasksObj.add(entry.getKey(), gson.toJsonTree(entry.getValue()));
        }
        root.add("tasks", tasksObj);

        JsonObject rewardsRoot = new JsonObject();
        rewardsRoot.add("global", gson.toJsonTree(globalRewards));

        JsonObject speciesObj = new JsonObject();
        for (var entry : speciesRewards.entrySet()) {
            speciesObj.add(entry.getKey(), gson.toJsonTree(entry.getValue()));
        }
        rewardsRoot.add("species", speciesObj);
        root.add("rewards", rewardsRoot);

        // The temp file sits beside the target, for example master_config.json.tmp in the same
        // directory, so the move below stays within one file system.
        Path temp = dbFile.getParent().resolve(dbFile.getFileName() + ".tmp");
        try (Writer w = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
            gson.toJson(root, w);
        }
        // With ATOMIC_MOVE the file is either fully replaced or untouched; where the file system
        // cannot move atomically, Files.move throws and the old file remains.
        Files.move(temp, dbFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);

        CobblemonResearchTasks.LOGGER.info("Saved task database");
    }


    private void migrateFromLegacyJsons() {
        CobblemonResearchTasks.LOGGER.info("Migrating from legacy JSON configs...");

        try {
            TaskConfigLoader legacy = new TaskConfigLoader();
            Map<String, SpeciesTasks> oldTasks = legacy.loadAll();
            // Tasks from the legacy loader are added with the keys it returns.
            tasks.putAll(oldTasks);
            CobblemonResearchTasks.LOGGER.info("Migrated " + oldTasks.size() + " species tasks");

   
            Path rewardsDir = ConfigManager.getRewardsDir();
            if (Files.exists(rewardsDir)) {

                Path globalFile = ConfigManager.getGlobalRewardsFile();
                if (Files.exists(globalFile)) {
                    try (Reader r = Files.newBufferedReader(globalFile)) {
                        MasteryManager.GlobalRewardsCfg g = gson.fromJson(r, MasteryManager.GlobalRewardsCfg.class);
                        // The global file is accepted only when it decodes with a tiers value;
                        // otherwise the default configuration stays.
                        if (g != null && g.tiers != null) {
                            globalRewards = g;
                            CobblemonResearchTasks.LOGGER.info("Migrated global rewards");
                        }
                    } catch (Exception e) {
                        CobblemonResearchTasks.LOGGER.warn("Failed to load global rewards", e);
                    }
                }


                Path speciesDir = ConfigManager.getSpeciesRewardsDir();
                if (Files.exists(speciesDir)) {
                    try (var stream = Files.list(speciesDir)) {
                        // Only files ending in ".json" are read; each file's errors are logged and
                        // do not stop the others.
                        stream.filter(p -> p.toString().endsWith(".json"))
                                .forEach(p -> {
                                    try (Reader r = Files.newBufferedReader(p)) {
                                        JsonElement je = JsonParser.parseReader(r);
                                        List<MasteryManager.RewardItemCfg> items = new ArrayList<>();
                                        String speciesField = null;

                                        // Two layouts are accepted: an object with an optional
                                        // "species" string and a "rewards" array (preferred) or an
                                        // "items" array, or a bare array of reward objects.
                                        if (je != null && je.isJsonObject()) {
                                            JsonObject obj = je.getAsJsonObject();
                                            if (obj.has("species") && obj.get("species").isJsonPrimitive()) {
                                                speciesField = obj.get("species").getAsString();
                                            }
                                            JsonArray arr = null;
                                            if (obj.has("rewards") && obj.get("rewards").isJsonArray()) arr = obj.getAsJsonArray("rewards");
                                            else if (obj.has("items") && obj.get("items").isJsonArray()) arr = obj.getAsJsonArray("items");
                                            if (arr != null) {
                                                for (JsonElement el : arr) {
                                                    try {
                                                        JsonObject o = el.getAsJsonObject();
                                                        MasteryManager.RewardItemCfg ri = new MasteryManager.RewardItemCfg();
                                                        ri.id = o.get("id").getAsString();
                                                        // A missing count becomes 1 and any count below 1 is
                                                        // raised to 1, so 0 and -3 both become 1; an entry
                                                        // that is not an object or has no "id" throws and is
                                                        // skipped.
                                                        ri.count = o.has("count") ? Math.max(1, o.get("count").getAsInt()) : 1;
                                                        items.add(ri);
                                                    } catch (Exception ignored) {}
                                                }
                                            }
                                        } else if (je != null && je.isJsonArray()) {

                                            for (JsonElement el : je.getAsJsonArray()) {
                                                try {
                                                    JsonObject o = el.getAsJsonObject();
                                                    MasteryManager.RewardItemCfg ri = new MasteryManager.RewardItemCfg();
                                                    ri.id = o.get("id").getAsString();
                                                    ri.count = o.has("count") ? Math.max(1, o.get("count").getAsInt()) : 1;
                                                    items.add(ri);
                                                } catch (Exception ignored) {}
                                            }
                                        }


                                        // The species comes from the file's "species" field, or
                                        // from the file name when that is absent or blank.
                                        java.util.List<String> variants = new java.util.ArrayList<>();
                                        if (speciesField != null && !speciesField.isBlank()) {
                                            String s = speciesField.toLowerCase(Locale.ROOT).trim();
                                            variants.add(s);
                                            if (!s.contains(":")) {
                                                variants.add("cobblemon:" + s);
                                            }
                                        } else {
                                            String filename = p.getFileName().toString();
                                            // Drops the five-character ".json" suffix, so
                                            // "Pikachu.json" gives "pikachu".
                                            String stem = filename.substring(0, filename.length() - 5).toLowerCase(Locale.ROOT);
                                            variants.add(stem);
                                            if (!stem.contains(":")) {
                                                variants.add("cobblemon:" + stem);
                                            }
                                        }

                                        // Both variants, such as "pikachu" and
                                        // "cobblemon:pikachu", normalize to the same key, so only
                                        // the first putIfAbsent stores anything.
                                        for (String key : variants) {
                                            if (key != null && !key.isBlank()) {
                                                // putIfAbsent keeps the first file read for a
                                                // species; later files that map to the same key are
                                                // ignored, and which file comes first depends on the
                                                // order Files.list returns.
                                                speciesRewards.putIfAbsent(normalizeKey(key), items);
                                            }
                                        }
                                    } catch (Exception e) {
                                        CobblemonResearchTasks.LOGGER.warn("Failed to load species reward: " + p.getFileName(), e);
                                    }
                                });
                    }
                    // Counts distinct normalized keys, not files read.
                    CobblemonResearchTasks.LOGGER.info("Migrated " + speciesRewards.size() + " species rewards");
                }
            }


            // Saving comes before archiving, so if the save throws, the catch below runs and the
            // legacy directories stay in place.
            save();


            Path configDir = ConfigManager.getConfigDir();
            // The millisecond timestamp gives each migration run its own backup directory.
            Path archiveDir = configDir.resolve("legacy_backup_" + System.currentTimeMillis());
            Files.createDirectories(archiveDir);


            Path oldTasksDir = ConfigManager.getPokemonConfigDir();
            if (Files.exists(oldTasksDir)) {
                Files.move(oldTasksDir, archiveDir.resolve("pokemon"));
                CobblemonResearchTasks.LOGGER.info("Archived old task configs");
            }
            if (Files.exists(rewardsDir)) {
                Files.move(rewardsDir, archiveDir.resolve("rewards"));
                CobblemonResearchTasks.LOGGER.info("Archived old reward configs");
            }

            CobblemonResearchTasks.LOGGER.info("Migration complete! Old configs archived to: " + archiveDir);

        } catch (Exception e) {
            CobblemonResearchTasks.LOGGER.error("Migration failed", e);
        }
    }

    public SpeciesTasks getTasksFor(String speciesKey) {
        return tasks.get(normalizeKey(speciesKey));
    }

    /**
     * Unlike the other mutators this one saves immediately; a failed save is logged and the
     * in-memory change is kept.
     */
    public void setTasksFor(String speciesKey, SpeciesTasks tasks) {
        this.tasks.put(normalizeKey(speciesKey), tasks);
        try {
            save();
        } catch (IOException e) {
            CobblemonResearchTasks.LOGGER.error("Failed to auto-save after setting tasks", e);
        }
    }

    public void addTaskTo(String speciesKey, TaskDefinition task) {
        String key = normalizeKey(speciesKey);
        // A new entry keeps the caller's raw species string as its species field, while the map
        // key is normalized.
        SpeciesTasks st = tasks.computeIfAbsent(key, k -> {
            SpeciesTasks newSt = new SpeciesTasks();
            newSt.species = speciesKey;
            return newSt;
        });
        st.tasks.add(task);
    }

    public void removeTaskFrom(String speciesKey, String taskId) {
        SpeciesTasks st = tasks.get(normalizeKey(speciesKey));
        if (st != null && st.tasks != null) {
            // Removes every task with the given id; taskId must not be null because equals is
            // called on it.
            st.tasks.removeIf(t -> taskId.equals(t.id));
        }
    }

    public Map<String, SpeciesTasks> getAllTasks() {
        // A new map holding the same SpeciesTasks objects, so changes to the map do not affect the
        // database but changes to the objects do.
        return new HashMap<>(tasks);
    }

    public Map<String, List<MasteryManager.RewardItemCfg>> getAllSpeciesRewards() {
        return new HashMap<>(speciesRewards);
    }

    public MasteryManager.GlobalRewardsCfg getGlobalRewards() {
        return globalRewards;
    }

    public void setRewardsFor(String speciesKey, List<MasteryManager.RewardItemCfg> rewards) {
        speciesRewards.put(normalizeKey(speciesKey), rewards);
    }

    /**
     * Builds the same JSON shape as save(), but with an "exported" timestamp, written straight to
     * the target with no temp file and no loadFailed check.
     */
    public void exportToFile(Path file) throws IOException {
        JsonObject root = new JsonObject();
        root.addProperty("version", DB_VERSION);
        root.addProperty("exported", Instant.now().toString());

        JsonObject tasksObj = new JsonObject();
        for (var entry : tasks.entrySet()) {
            tasksObj.add(entry.getKey(), gson.toJsonTree(entry.getValue()));
        }
        root.add("tasks", tasksObj);

        JsonObject rewardsRoot = new JsonObject();
        rewardsRoot.add("global", gson.toJsonTree(globalRewards));

        JsonObject speciesObj = new JsonObject();
        for (var entry : speciesRewards.entrySet()) {
            speciesObj.add(entry.getKey(), gson.toJsonTree(entry.getValue()));
        }
        rewardsRoot.add("species", speciesObj);
        root.add("rewards", rewardsRoot);

        try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            gson.toJson(root, w);
        }
    }

    public void importFromFile(Path file) throws IOException {
        // Loading replaces only the sections present in the imported file; if it fails to parse,
        // the exception propagates before save() runs and loadFailed blocks later saves until a
        // load succeeds.
        loadFromUnifiedFile(file);
        save();
    }

    private static Path getMasterConfigFile() {
        return ConfigManager.getConfigDir().resolve("master_config.json");
    }

    public static String normalizeKey(String key) {
        // Null gives an empty string with no prefix, whereas a blank string becomes "cobblemon:".
        if (key == null) return "";
        // " Pikachu " becomes "cobblemon:pikachu", while a namespaced "MyMod:Foo" is only
        // lower-cased to "mymod:foo".
        String k = key.toLowerCase(Locale.ROOT).trim();
        if (!k.contains(":")) {
            k = "cobblemon:" + k;
        }
        return k;
    }
}
