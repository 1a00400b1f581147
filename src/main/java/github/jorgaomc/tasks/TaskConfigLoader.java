/*
 * Builds the in-memory map of per-species research task definitions from JSON files in the Pokémon
 * config directory. Before reading, it copies any bundled default files that are missing, writes a
 * starter pikachu.json if none exists, and caches the bundled defaults in memory. Each user file
 * is then topped up with bundled tasks whose ids it has never recorded, saved back to disk if
 * anything changed, and re-read into a SpeciesTasks object. A record of known ids in each file
 * keeps tasks the user deleted from coming back on later loads.
 */
package github.jorgaomc.tasks;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import github.jorgaomc.CobblemonResearchTasks;
import github.jorgaomc.config.ConfigManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Each call to loadAll clears and rebuilds both maps, so the class holds only the result of the
 * most recent load.
 */
public class TaskConfigLoader {
    /**
     * Pretty printing keeps rewritten user files readable. No serializeNulls call is made, so null
     * fields are left out of the JSON it writes.
     */
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Species tasks keyed by the file's species string lowercased as written, e.g. "pikachu" or
     * "cobblemon:pikachu". No namespace is added to this key.
     */
    private final Map<String, SpeciesTasks> bySpecies = new HashMap<>();
    /**
     * Parsed bundled defaults, keyed by normalized species ("cobblemon:pikachu") and also by the
     * bare path ("pikachu").
     */
    private final java.util.Map<String, JsonObject> bundledDefaultsBySpecies = new java.util.HashMap<>();

    public Map<String, SpeciesTasks> loadAll() {
        // Both maps are cleared first, so a file removed or broken since the last load drops out
        // of the result.
        bySpecies.clear();
        bundledDefaultsBySpecies.clear();
        try {
            // The bootstrap steps below run in this order: bundled copies first, then the example.
            // A bundled pikachu.json therefore wins over the generated one. The cache must be
            // filled before the per-file loop, which reads it.
            java.nio.file.Path dir = ConfigManager.getPokemonConfigDir();
            Files.createDirectories(dir);
            // First-run bootstrap: copy any bundled defaults from the mod jar if they don't exist
            ensureBundledDefaults(dir);

            // Ensure a starter example is present after bootstrap
            ensureExample(dir);

            // Cache bundled defaults (in-memory) for incremental top-up without copying files again
            loadBundledDefaultsIntoMemory();

            try (java.util.stream.Stream<java.nio.file.Path> stream = Files.list(dir)) {
                // Only entries whose names end in .json, in any letter case, are read. The list
                // order is not defined, so if two files name the same species, whichever is read
                // last replaces the other.
                stream.filter(p -> p.getFileName().toString().toLowerCase(java.util.Locale.ROOT).endsWith(".json"))
                        .forEach(p -> {
                            try {
                                JsonObject root;
                                // getAsJsonObject throws when the file's top level is not an
                                // object. The catch below then logs that file, and the remaining
                                // files still load.
                                try (java.io.Reader r = Files.newBufferedReader(p)) {
                                    root = JsonParser.parseReader(r).getAsJsonObject();
                                }
                                if (root == null || !root.has("species")) return;

                                // Incremental top-up: if a bundled default now has new tasks not yet known,
                                // append them to the tasks array and update _known_tasks.
                                String speciesRaw = safeAsString(root.get("species"));
                                // A blank or missing species skips the file entirely, so it is
                                // neither rewritten nor loaded.
                                if (speciesRaw == null || speciesRaw.isBlank()) { return; }
                                // Normalized so it matches the keys of the bundled cache, e.g.
                                // "Pikachu" becomes "cobblemon:pikachu".
                                String speciesKey = normalizeSpeciesKey(speciesRaw);
                                boolean changed = false;
                                // Ensure tasks array exists
                                JsonArray tasksArr = root.has("tasks") && root.get("tasks").isJsonArray() ? root.getAsJsonArray("tasks") : new JsonArray();
                                // A file with no tasks key gets an empty array, and it is flagged
                                // so the added key is saved.
                                if (!root.has("tasks")) { root.add("tasks", tasksArr); changed = true; }

                                // Build a set of current task ids in the user's file
                                java.util.Set<String> currentIds = new java.util.LinkedHashSet<>();
                                // Non-object entries and tasks without an id are left out of the
                                // set of current ids.
                                for (com.google.gson.JsonElement el : tasksArr) {
                                    if (el == null || !el.isJsonObject()) continue;
                                    JsonObject t = el.getAsJsonObject();
                                    String id = safeAsString(t.get("id"));
                                    if (id != null) currentIds.add(id);
                                }
                                // Load known tasks snapshot
                                java.util.Set<String> known = new java.util.LinkedHashSet<>();
                                // _known_tasks records every id this file has ever held or been
                                // given. Ids in it are not re-added, even after the user deletes
                                // them.
                                if (root.has("_known_tasks") && root.get("_known_tasks").isJsonArray()) {
                                    for (com.google.gson.JsonElement kEl : root.getAsJsonArray("_known_tasks")) {
                                        if (kEl.isJsonPrimitive()) known.add(kEl.getAsString());
                                    }
                                }
                                // Seeded from the current ids only. Bundled tasks missing from the
                                // file at this point are still new, so they get added below.
                                // Example: file has capture and evolve, bundled adds fish_1. known
                                // becomes {capture, evolve}, then fish_1 is appended and recorded.
                                if (known.isEmpty()) {
                                    // First time: capture current ids as known to avoid mass re-additions
                                    known.addAll(currentIds);
                                    JsonArray kArr = new JsonArray();
                                    for (String s : known) kArr.add(s);
                                    root.add("_known_tasks", kArr);
                                    changed = true;
                                }

                                // Compare with bundled defaults and add any *new* tasks (not previously known)
                                JsonObject bundled = getBundledDefaultsFor(speciesKey);
                                // Nothing is topped up when the species has no bundled default or
                                // the default has no tasks array.
                                if (bundled != null && bundled.has("tasks") && bundled.get("tasks").isJsonArray()) {
                                    JsonArray defTasks = bundled.getAsJsonArray("tasks");
                                    // Grouped defeat_species_* / defeat_type_* tasks are only topped up
                                    // if the user file has already seen at least one id of that group.
                                    final String defeatPrefix = "defeat_species_";
                                    // Both flags are computed once before the loop, so ids added
                                    // during the loop do not turn a group on.
                                    boolean knownAnyDefeatSpecies = hasAnyWithPrefix(known, defeatPrefix);
                                    final String defeatTypePrefix = "defeat_type_";
                                    boolean knownAnyDefeatType = hasAnyWithPrefix(known, defeatTypePrefix);

                                    for (com.google.gson.JsonElement dEl : defTasks) {
                                        if (!dEl.isJsonObject()) continue;
                                        JsonObject dTask = dEl.getAsJsonObject();
                                        String id = safeAsString(dTask.get("id"));
                                        if (id == null || id.isBlank()) continue;
                                        // Skip defeat_species_* if user never had any defeat_species_* ids recorded
                                        if (id.startsWith(defeatPrefix) && !knownAnyDefeatSpecies) continue;
                                        if (id.startsWith(defeatTypePrefix) && !knownAnyDefeatType) continue;
                                        // If previously known, skip (intentional deletion respected). If new, add.
                                        if (!known.contains(id)) {
                                            tasksArr.add(dTask.deepCopy());
                                            known.add(id);
                                            changed = true;
                                        }
                                    }
                                }

                                // The file is rewritten only when a task, the tasks array or the
                                // known list was added, so unchanged files keep their original
                                // formatting.
                                if (changed) {
                                    // Persist updated file with new tasks and updated known set
                                    JsonArray kArr = new JsonArray();
                                    for (String s : known) kArr.add(s);
                                    root.add("_known_tasks", kArr);
                                    // The known list is rebuilt from the set so it includes ids
                                    // added in the loop above.
                                    try (java.io.Writer w = Files.newBufferedWriter(p, StandardCharsets.UTF_8)) {
                                        gson.toJson(root, w);
                                    }
                                }

                                // Now parse into the POJO (using Gson to hydrate)
                                SpeciesTasks s;
                                // The POJO is read back from disk instead of from root, so it
                                // reflects exactly what was saved.
                                try (java.io.Reader r2 = Files.newBufferedReader(p)) {
                                    s = gson.fromJson(r2, SpeciesTasks.class);
                                }
                                if (s == null || s.species == null || s.species.isBlank()) return;
                                // Entries with a null type are dropped. This includes entries
                                // whose type string matches no TaskType constant, since Gson maps
                                // unknown enum names to null.
                                if (s.tasks != null) s.tasks.removeIf(t -> t == null || t.type == null);
                                String key = s.species.toLowerCase(java.util.Locale.ROOT);
                                bySpecies.put(key, s);
                            } catch (Exception e) {
                                // Catches parse, write and read errors for this file only. The
                                // load goes on with the next file.
                                CobblemonResearchTasks.LOGGER.warn("Failed to load task config: " + p.getFileName(), e);
                            }
                        });
            }
        } catch (Exception e) {
            // Reached when the directory cannot be created or listed. Files processed before the
            // error stay in the result.
            CobblemonResearchTasks.LOGGER.warn("Failed loading task configs", e);
        }
        // Returns a new map so callers cannot add or remove entries in the internal one. The
        // SpeciesTasks objects themselves are shared.
        return new HashMap<>(bySpecies);
    }

    

    /**
     * On first run (or if missing), copy all JSON templates from our resources into the world config dir.
     * Preserves user edits—existing files are never overwritten.
     */
    private void ensureBundledDefaults(java.nio.file.Path dir) {
    try {
    // index.txt lists the bundled file names, one per line. The jar cannot be listed directly, so
    // this index is the only source of names.
    String indexPath = "/data/" + CobblemonResearchTasks.MOD_ID + "/pokemon_tasks/index.txt";
        // Look up the bundled index file
        java.io.InputStream is = TaskConfigLoader.class.getResourceAsStream(indexPath);
        // The fallback folder is tried only when the mod id differs from it, so the same path is
        // not looked up twice.
        if (is == null && !CobblemonResearchTasks.MOD_ID.equals("cobblemonresearchtasks")) {
            // Fallback: if MOD_ID is different from expected folder, try cobblemonresearchtasks path
            indexPath = "/data/cobblemonresearchtasks/pokemon_tasks/index.txt";
            is = TaskConfigLoader.class.getResourceAsStream(indexPath);
        }
        // try-with-resources closes whichever index stream was found, and a null stream is allowed
        // here.
        try (java.io.InputStream index = is) {
            if (index == null) return; // nothing bundled
            String content = new String(index.readAllBytes(), StandardCharsets.UTF_8);
            // trim also strips a trailing carriage return, so index files with Windows line
            // endings work.
            for (String line : content.split("\n")) {
                String name = line.trim();
                if (name.isEmpty() || name.startsWith("#")) continue;
                if (!name.endsWith(".json")) continue;
                java.nio.file.Path target = dir.resolve(name);
                // A file already present is never replaced, so user edits survive. Files.copy
                // without replace options would also throw on an existing target.
                if (Files.exists(target)) continue; // never overwrite
                // Copy resource file content
                try (java.io.InputStream src = TaskConfigLoader.class.getResourceAsStream("/data/" + CobblemonResearchTasks.MOD_ID + "/pokemon_tasks/" + name)) {
                    java.io.InputStream res = src;
                    if (res == null && !CobblemonResearchTasks.MOD_ID.equals("cobblemonresearchtasks")) {
                        res = TaskConfigLoader.class.getResourceAsStream("/data/cobblemonresearchtasks/pokemon_tasks/" + name);
                    }
                    // A name listed in the index but missing from the jar is skipped. The empty
                    // catch also skips a copy that fails, and the loop moves on to the next name.
                    if (res == null) continue;
                    try (java.io.InputStream in = res) {
                        Files.copy(in, target);
                    }
                } catch (Exception ignored) { }
            }
        } catch (Exception ignored) { }
    } catch (Exception ignored) { }
    }

    /**
     * Load bundled default species task files into memory for incremental top-ups.
     * Keys are lowercased species strings (with or without namespace) mapping to their JsonObject root.
     */
    private void loadBundledDefaultsIntoMemory() {
        try {
            // Reads the same index and lookup paths as ensureBundledDefaults, but parses each file
            // into memory instead of copying it.
            String indexPath = "/data/" + CobblemonResearchTasks.MOD_ID + "/pokemon_tasks/index.txt";
            java.io.InputStream is = TaskConfigLoader.class.getResourceAsStream(indexPath);
            if (is == null && !CobblemonResearchTasks.MOD_ID.equals("cobblemonresearchtasks")) {
                indexPath = "/data/cobblemonresearchtasks/pokemon_tasks/index.txt";
                is = TaskConfigLoader.class.getResourceAsStream(indexPath);
            }
            try (java.io.InputStream index = is) {
                if (index == null) return;
                String content = new String(index.readAllBytes(), StandardCharsets.UTF_8);
                for (String line : content.split("\n")) {
                    String name = line.trim();
                    if (name.isEmpty() || name.startsWith("#")) continue;
                    if (!name.endsWith(".json")) continue;
                    String resPath = "/data/" + CobblemonResearchTasks.MOD_ID + "/pokemon_tasks/" + name;
                    java.io.InputStream res = TaskConfigLoader.class.getResourceAsStream(resPath);
                    if (res == null && !CobblemonResearchTasks.MOD_ID.equals("cobblemonresearchtasks")) {
                        res = TaskConfigLoader.class.getResourceAsStream("/data/cobblemonresearchtasks/pokemon_tasks/" + name);
                    }
                    if (res == null) continue;
                    // The reader closes the resource stream. A file that fails to parse is skipped
                    // by the empty catch below.
                    try (java.io.InputStreamReader r = new java.io.InputStreamReader(res, StandardCharsets.UTF_8)) {
                        JsonObject obj = JsonParser.parseReader(r).getAsJsonObject();
                        if (obj == null || !obj.has("species")) continue;
                        String species = safeAsString(obj.get("species"));
                        if (species == null || species.isBlank()) continue;
                        // Example: species "Bulbasaur" is stored under "cobblemon:bulbasaur" and
                        // also under "bulbasaur".
                        String key = normalizeSpeciesKey(species);
                        bundledDefaultsBySpecies.put(key, obj);
                        // Also store path-only key for easier matching
                        int c = key.indexOf(':');
                        if (c >= 0) {
                            String path = key.substring(c + 1);
                            // putIfAbsent keeps the first bundled file for a bare path, so two
                            // namespaces sharing a path do not replace each other there.
                            bundledDefaultsBySpecies.putIfAbsent(path, obj);
                        }
                    } catch (Exception ignored) { }
                }
            }
        } catch (Exception ignored) { }
    }

    /**
     * Looks up the full key, then the bare path, then three variants of the path. Example:
     * "cobblemon:mr_mime" tries "cobblemon:mr_mime", "mr_mime", "mr_mime" with spaces removed,
     * "mrmime", and finally "mr_mime" with hyphens removed.
     */
    private JsonObject getBundledDefaultsFor(String speciesKey) {
        if (speciesKey == null) return null;
        String k = speciesKey.toLowerCase(java.util.Locale.ROOT);
        JsonObject o = bundledDefaultsBySpecies.get(k);
        if (o != null) return o;
        // Try path-only
        int c = k.indexOf(':');
        // A key without a colon is used whole as the path.
        String path = c >= 0 ? k.substring(c + 1) : k;
        o = bundledDefaultsBySpecies.get(path);
        if (o != null) return o;
        // Try some simple variants
        String[] variants = new String[]{ path.replace(" ", ""), path.replace("_", ""), path.replace("-", "") };
        for (String v : variants) {
            o = bundledDefaultsBySpecies.get(v);
            if (o != null) return o;
        }
        return null;
    }

    /**
     * Returns false for a null or empty set or a null or blank prefix. Otherwise it stops at the
     * first match.
     */
    private static boolean hasAnyWithPrefix(java.util.Set<String> set, String prefix) {
        if (set == null || set.isEmpty() || prefix == null || prefix.isBlank()) return false;
        for (String s : set) {
            if (s != null && s.startsWith(prefix)) return true;
        }
        return false;
    }

    /**
     * A null input gives an empty string. Any key that already contains a colon keeps its own
     * namespace.
     */
    private static String normalizeSpeciesKey(String raw) {
        if (raw == null) return "";
        String k = raw.toLowerCase(java.util.Locale.ROOT).trim();
        if (!k.contains(":")) {
            k = "cobblemon:" + k;
        }
        return k;
    }

    /**
     * Primitives give their text, so a number 25 becomes "25". Objects and arrays give their JSON
     * text, and a JSON null gives the text "null". Only a missing element gives null.
     */
    private static String safeAsString(JsonElement el) {
        if (el == null) return null;
        if (el.isJsonPrimitive()) return el.getAsString();
        return String.valueOf(el);
    }

    /**
     * Writes the schema guide only when README.md is absent, so an edited copy is kept.
     */
    private void ensureReadme(java.nio.file.Path dir) {
        try {
            java.nio.file.Path readme = dir.resolve("README.md");
            if (!Files.exists(readme)) {
                try (java.io.Writer w = Files.newBufferedWriter(readme, StandardCharsets.UTF_8)) {
                    w.write(readmeText());
                }
            }
        } catch (Exception ignored) { }
    }

    /**
     * Written through Gson from examplePikachu, and only when pikachu.json does not exist yet.
     */
    private void ensureExample(java.nio.file.Path dir) {
        try {
            java.nio.file.Path example = dir.resolve("pikachu.json");
            if (!Files.exists(example)) {
                SpeciesTasks ex = examplePikachu();
                try (java.io.Writer w = Files.newBufferedWriter(example, StandardCharsets.UTF_8)) {
                    gson.toJson(ex, w);
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * One task of each kind that needs no extra setup. The defeat_species_ and defeat_type_ ids
     * also turn on group top-ups for this file.
     */
    private SpeciesTasks examplePikachu() {
        SpeciesTasks s = new SpeciesTasks();
        s.species = "pikachu";
        s.dex = 25;
        s.tasks.add(task("capture", TaskType.CAPTURE_THIS, 1, null, null, null, 0));
        s.tasks.add(task("evolve", TaskType.EVOLVE_THIS, 1, null, null, null, 0));
        s.tasks.add(task("defeat_any_25", TaskType.DEFEAT_ANY_COUNT, 25, null, null, null, 0));
        s.tasks.add(task("defeat_species_geodude", TaskType.DEFEAT_SPECIES, 5, "geodude", null, null, 0));
        s.tasks.add(task("defeat_type_water_15", TaskType.DEFEAT_TYPE_COUNT, 15, null, "water", null, 0));
        // The friendship task passes 200 both as amount and as friendship.
        s.tasks.add(task("friendship_200", TaskType.FRIENDSHIP_AT_LEAST, 200, null, null, null, 200));
    s.tasks.add(task("fish_1", TaskType.FISH_THIS, 1, null, null, null, 0));
    s.tasks.add(task("level_up_10", TaskType.LEVEL_UP_COUNT, 10, null, null, null, 0));
    return s;
    }

    /**
     * Builds one task definition. No title is set, and targetSpecies, targetType and move may be
     * null.
     */
    private TaskDefinition task(String id, TaskType type, int amount, String targetSpecies, String targetType, String move, int friendship) {
        TaskDefinition t = new TaskDefinition();
        // A friendship of zero or less becomes null, so Gson leaves the field out. Example: 0
        // gives no friendship key, and 200 writes "friendship": 200.
        t.id = id; t.type = type; t.amount = amount; t.targetSpecies = targetSpecies; t.targetType = targetType; t.move = move; t.friendship = friendship > 0 ? friendship : null;
        return t;
    }

    /**
     * Markdown guide to the file format for users, returned as one fixed string.
     */
    private String readmeText() {
        return "# Cobblemon Mastery Species Tasks\n" +
                "Place one JSON per species in this folder. The filename is not important, but set the 'species' field.\n\n" +
                "Example: see pikachu.json.\n\n" +
                "Schema (Java-ish):\n\n" +
                "{\n" +
                "  \"species\": \"pikachu\",            // required. Use species path/name (e.g., 'pikachu', 'cobblemon:pikachu')\n" +
                "  \"dex\": 25,                     // optional dex number (for docs only)\n" +
                "  \"tasks\": [\n" +
                "    {\n" +
                "      \"id\": \"capture\",            // required unique id per species\n" +
                "      \"type\": \"CAPTURE_THIS\",     // one of: DEFEAT_ANY_COUNT, CAPTURE_THIS, EVOLVE_THIS, DEFEAT_SPECIES, DEFEAT_TYPE_COUNT, FRIENDSHIP_AT_LEAST, LEVEL_UP_COUNT, FISH_THIS, RIDE_DISTANCE_BLOCKS\n" +
                "      \"title\": \"Catch a Pikachu\", // optional label override for UI\n" +
                "      \"amount\": 1,                  // for *_COUNT tasks: how many. For FRIENDSHIP_AT_LEAST: threshold (or use 'friendship'). For RIDE_DISTANCE_BLOCKS: blocks to ride.\n" +
                "      \"targetSpecies\": \"geodude\", // for DEFEAT_SPECIES only (optional)\n" +
                "      \"targetType\": \"water\",      // for DEFEAT_TYPE_COUNT only (pokemon type in lowercase)\n" +
                "      \"friendship\": 200              // FRIENDSHIP_AT_LEAST threshold (alternative to amount)\n" +
                "    }\n" +
                "  ]\n" +
                "}\n\n" +
                "Task types explained:\n" +
                "- CAPTURE_THIS: Capture this Pokémon X times (set 'amount', default 1).\n" +
                "- EVOLVE_THIS: Evolve this Pokémon once (e.g., Pikachu -> Raichu).\n" +
                "- DEFEAT_ANY_COUNT: Defeat X Pokémon using this species.\n" +
                "- DEFEAT_SPECIES: Defeat X of a specific target species (set targetSpecies).\n" +
                "- DEFEAT_TYPE_COUNT: Defeat X Pokémon of a given type (set targetType).\n" +
                "- FRIENDSHIP_AT_LEAST: Reach the given friendship value (set friendship or amount).\n" +
                "- LEVEL_UP_COUNT: Level up this Pokémon X times.\n" +
                "- FISH_THIS: Catch this Pokémon via fishing X times (Cobblemon's BOBBER_SPAWN_POKEMON_POST).\n" +
                "- RIDE_DISTANCE_BLOCKS: Travel X blocks while riding this Pokémon (Cobblemon 1.7 ride/mount).\n\n" +
                "Notes:\n" +
                "- Do NOT assign tasks to specific individual Pokémon here. These tasks apply to the species as a whole for the player.\n" +
                "- Defeat tracking credits only the killer Pokémon using Cobblemon's BATTLE_FAINTED context.origin.\n" +
                "- Friendship thresholds are checked against the Pokémon's friendship stat.\n" +
                "- Evolving or Capturing this Pokémon completes those tasks once.\n" +
                "- All fields are optional unless marked required; irrelevant fields for a type are ignored.\n";
    }
}
