/*
 * Records each player's research-task progress per Pokémon species, updates it from game events
 * (defeats, evolutions, level-ups, fishing, riding, friendship, captures), and hands out
 * configured item rewards. One shared instance holds species level configs in bySpecies and
 * per-player PlayerMasteryData in perPlayer. Each event handler looks up the species's task list
 * through getSpeciesTasks, updates the matching SpeciesMastery, and, when given a player object,
 * sends a completion message. A task counts as done when it is in the completed set or its
 * progress has reached a per-type target; isSpeciesComplete, computeOverallCompletionPercent and
 * buildPlayerSnapshotJson each apply that rule. Player data is saved as per-UUID JSON backups and
 * as NBT, and the constructor loads bundled defaults, then user configs, then tasks, in that
 * order.
 */
package github.jorgaomc.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import github.jorgaomc.CobblemonResearchTasks;
import github.jorgaomc.config.ConfigManager;
import github.jorgaomc.tasks.SpeciesTasks;
import github.jorgaomc.tasks.TaskDefinition;
import github.jorgaomc.tasks.TaskType;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Event handlers, resets, getters and the snapshot builder are synchronized on the single
 * instance; the reward-claim, backup, NBT and periodic scan methods are not.
 */
public class MasteryManager {
    // Global and species (Pokémon-specific) reward config holders
    public static class RewardItemCfg { public String id; public int count = 1; }
    /**
     * Maps a global tier number to the items claimGlobalTier gives out; only keys 1 to 10 can ever
     * be claimed.
     */
    public static class GlobalRewardsCfg { public Map<Integer, java.util.List<RewardItemCfg>> tiers = new HashMap<>(); }
    public static class SpeciesRewardCfg { public Map<String, java.util.List<RewardItemCfg>> rewards = new HashMap<>(); }
    
    /**
     * Created during class initialisation, so the constructor's config and task loading runs the
     * first time MasteryManager is used.
     */
    private static final MasteryManager INSTANCE = new MasteryManager();
    public static MasteryManager get() { return INSTANCE; }

    /**
     * One mastery level of a species: the aggregate progress needed for claim and the item that
     * rewardStack builds. Gson creates instances through the no-argument constructor, so fields
     * missing from a JSON file keep these initial values.
     */
    public static class LevelCfg {
        public int required_amount = 10;
        public String reward_id = "minecraft:air";
        public int reward_count = 0;
    }

    /**
     * levels is keyed by level index starting at 1; ensureDefaultLevels fills indexes 1 to 5, or 1
     * to 3 for legendaries, without replacing levels that are already present.
     */
    public static class SpeciesCfg {
        public String species = "";
        public int dex = 0;
        public boolean is_legendary = false;
        public Map<Integer, LevelCfg> levels = new HashMap<>();
    }


    /**
     * Pretty printing applies to backups, copied default configs and the speciesRewards tree;
     * buildPlayerSnapshotJson writes its final string with a separate plain Gson.
     */
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Keyed by the lowercased species string from each config's species field, not by file name.
     */
    private final Map<String, SpeciesCfg> bySpecies = new ConcurrentHashMap<>();
    /**
     * Most entry points create a player's record lazily with computeIfAbsent; fromNbt and
     * loadBackup replace a record wholesale.
     */
    private final Map<UUID, PlayerMasteryData> perPlayer = new ConcurrentHashMap<>();

    /** Reset all per-player data (progress, tasks, rewards) when a new world is started. */
    public synchronized void resetForNewWorld(net.minecraft.server.MinecraftServer server) {
        // Wipe rewards and progress for all players
        perPlayer.clear();
    }

    /** Reset only task progress/completed for a player, keep rewards. */
    public synchronized void resetTasksFor(java.util.UUID player) {
        // computeIfAbsent means resetting a player with no record leaves an empty record behind,
        // which saveBackup would then write.
        PlayerMasteryData data = perPlayer.computeIfAbsent(player, k -> new PlayerMasteryData());
        for (var e : data.species.entrySet()) {
            SpeciesMastery sm = e.getValue();
            if (sm == null) continue;
            // Only task progress and completion are cleared; species records and the claimed tier
            // and species sets stay, so rewards already taken cannot be claimed again until
            // resetRewardsFor runs.
            sm.taskProgress.clear();
            sm.taskCompleted.clear();
        }
    }

    /** Reset only rewards for a player, keep task progress/complete. */
    public synchronized void resetRewardsFor(java.util.UUID player) {
        PlayerMasteryData data = perPlayer.computeIfAbsent(player, k -> new PlayerMasteryData());
        // Task state is left as it is, so any tier or species the player still qualifies for can
        // be claimed again right away.
        data.claimedGlobalTiers.clear();
        data.claimedSpeciesRewards.clear();
    }

    /** Mark all defined tasks for all species as completed for the player. */
    public synchronized int completeAllTasksFor(java.util.UUID player) {
        int changed = 0;
        PlayerMasteryData data = perPlayer.computeIfAbsent(player, k -> new PlayerMasteryData());
        // Walks every species key known to TaskDatabase and stores progress under that exact key,
        // which resolveSpeciesMastery then finds on its first lookup.
        for (var entry : TaskDatabase.get().getAllTasks().entrySet()) {
            String speciesKey = entry.getKey();
            SpeciesTasks st = entry.getValue();
            if (st == null || st.tasks == null) continue;
            SpeciesMastery sm = data.getOrCreate(speciesKey);
            for (TaskDefinition t : st.tasks) {
                changed += completeOneTask(sm, speciesKey, t);
            }
        }
        // The count is the number of tasks completeOneTask reported as changed; friendship,
        // capture and evolve tasks add 1 even when they were already complete.
        return changed;
    }

    /** Mark tasks for a single species key as completed for the player. */
    public synchronized int completeTasksFor(java.util.UUID player, String speciesKeyRaw) {
        // Blank or null input returns before any player record is created.
        if (speciesKeyRaw == null || speciesKeyRaw.isBlank()) return 0;
        // The key is normalised before lookup, and the mastery record below is stored under this
        // normalised key even when getSpeciesTasks matched a different variant.
        String key = TaskDatabase.normalizeKey(speciesKeyRaw);
        SpeciesTasks st = getSpeciesTasks(key);
        if (st == null || st.tasks == null) return 0;
        PlayerMasteryData data = perPlayer.computeIfAbsent(player, k -> new PlayerMasteryData());
        SpeciesMastery sm = data.getOrCreate(key);
        int changed = 0;
        for (TaskDefinition t : st.tasks) {
            changed += completeOneTask(sm, key, t);
        }
        return changed;
    }

    /**
     * Forces one task to its finished state and returns 1 when it counts the task as changed.
     * Counted types (and any type not listed) only raise progress to the target: with amount 5,
     * progress 3 gains 2 and returns 1, while progress 7 returns 0 unchanged. These types are not
     * added to the completed set; they count as done through their progress.
     */
    private int completeOneTask(SpeciesMastery sm, String speciesKey, TaskDefinition t) {
        if (t == null || t.type == null) return 0;
        int before = sm.getTaskProgress(t.id);
        switch (t.type) {
            // These labels fall through into the default block, so they behave like any type that
            // is not listed.
            case DEFEAT_ANY_COUNT:
            case DEFEAT_SPECIES:
            case DEFEAT_TYPE_COUNT:
            case LEVEL_UP_COUNT:
            case FISH_THIS:
            case RIDE_DISTANCE_BLOCKS:
            default: {
                // Math.max means an amount of 0 or less still needs a progress of 1.
                int target = Math.max(1, t.getAmountOrDefault(1));
                if (before < target) {
                    sm.addTaskProgress(t.id, target - before);
                    return 1;
                }
                return 0;
            }
            case FRIENDSHIP_AT_LEAST: {
                // The friendship threshold wins when it is set: friendship 160 gives a target of
                // 160 whatever the amount; with no threshold, the amount (default 1) is used.
                int target = Math.max(1, t.friendship != null ? t.friendship : t.getAmountOrDefault(1));
                if (before < target) sm.addTaskProgress(t.id, target - before);
                // Marked completed unconditionally, so this branch returns 1 even when the task
                // was already done.
                sm.setTaskCompleted(t.id);
                return 1;
            }
            case CAPTURE_THIS:
            case EVOLVE_THIS: {
                // The target is 1 here even if the capture amount is higher; the task still counts
                // as done because it is added to the completed set.
                int target = 1;
                if (before < target) sm.addTaskProgress(t.id, target - before);
                sm.setTaskCompleted(t.id);
                return 1;
            }
        }
    }

    // Public helpers for commands/networking to perform reward claims
    /**
     * Attempt to claim the global tier reward for the player, if eligible.
     * Tier boundaries use overall completion percent: 10,20,30,40,50,60,70,80,90,100
     */
    public void claimGlobalTier(class_3222 sp, int tier) {
        // A null player returns silently, with no message.
        if (sp == null) return;
        // Tiers outside 1 to 10 would index past the required array, so they are rejected first.
        if (tier < 1 || tier > 10) return;
        java.util.UUID uuid = sp.method_5667();
        PlayerMasteryData data = perPlayer.computeIfAbsent(uuid, k -> new PlayerMasteryData());
        // A tier that is already claimed returns without a message or any recalculation.
        if (data.claimedGlobalTiers.contains(tier)) return; // already claimed
        // Compute overall completion percentage across all species tasks
        float pct = computeOverallCompletionPercent(data);
        // The required percent is the tier number times ten; tier 3 needs 30.
        int[] required = {10,20,30,40,50,60,70,80,90,100};
        // The 1e-6 slack stops a float result that lands a hair below a boundary from failing.
        // Example: 3 of 10 tasks gives 30.0, which passes tier 3 but fails tier 4.
        if (pct + 1e-6 < required[tier-1]) {
            sendActionBar(sp, "Not enough completion for tier " + tier);
            return;
        }
        // Reward items come from TaskDatabase's global config, so a reload changes what a tier
        // pays out without touching claimed flags.
        java.util.List<RewardItemCfg> items = TaskDatabase.get().getGlobalRewards().tiers.get(tier);
        // A tier with no rewards configured is not marked claimed, so the player can claim it once
        // rewards exist.
        if (items == null || items.isEmpty()) { sendActionBar(sp, "No rewards configured for tier " + tier); return; }
        giveRewards(sp, items);
        // The tier is recorded only after the items have been handed out.
        data.claimedGlobalTiers.add(tier);
        sendActionBar(sp, "Completed Tier " + tier + " of the Research Tasks");
    }

    /**
     * Attempt to claim a Pokémon-specific (species) reward. Requires all species tasks are completed.
     */
    public void claimSpeciesReward(class_3222 sp, String speciesKey) {
        if (sp == null || speciesKey == null) return;
        // Lowercased, with cobblemon as the namespace when none is given: "Pikachu" becomes
        // "cobblemon:pikachu". The claimed set and the reward map both use this form.
        String key = speciesKey.toLowerCase(java.util.Locale.ROOT);
        if (!key.contains(":")) key = "cobblemon:" + key;
        java.util.UUID uuid = sp.method_5667();
        PlayerMasteryData data = perPlayer.computeIfAbsent(uuid, k -> new PlayerMasteryData());
        // Already claimed species return silently.
        if (data.claimedSpeciesRewards.contains(key)) return; // already claimed
        // isSpeciesComplete tries key variants, but the reward lookup below uses only this exact
        // normalised key.
        if (!isSpeciesComplete(uuid, key)) { sendActionBar(sp, "Complete all tasks first"); return; }
        java.util.List<RewardItemCfg> items = TaskDatabase.get().getAllSpeciesRewards().get(key);
        if (items == null || items.isEmpty()) { sendActionBar(sp, "No rewards configured for this Pokémon"); return; }
        giveRewards(sp, items);
        data.claimedSpeciesRewards.add(key);
        sendActionBar(sp, "Claimed species reward");
    }

    /**
     * Hands out each configured item; entries with a null id, an id that does not parse, or an id
     * that is not in the registry are skipped without notice.
     */
    private void giveRewards(class_3222 sp, java.util.List<RewardItemCfg> items) {
        for (RewardItemCfg it : items) {
            if (it == null || it.id == null) continue;
            // A null result is treated as an unparsable id.
            class_2960 id = class_2960.method_12829(it.id);
            if (id == null) continue;
            // Registry lookup returns an Optional; an unknown id becomes null and is skipped.
            class_1792 item = class_7923.field_41178.method_17966(id).orElse(null);
            if (item == null) continue;
            // Counts below 1 are raised to 1, so a configured count of 0 still gives one item.
            class_1799 stack = new class_1799(item, Math.max(1, it.count));
            // A copy is offered to the inventory; the original stack, still at full count, is what
            // method_7328 receives when method_7394 returns false.
            boolean added = sp.method_31548().method_7394(stack.method_7972());
            if (!added) sp.method_7328(stack, false);
        }
    }

    /**
     * True only when every defined task for the species counts as done; a species with no tasks
     * never counts as complete. EVOLVE_THIS has no progress branch below, so it counts only
     * through the completed set.
     */
    private boolean isSpeciesComplete(UUID player, String speciesKey) {
        SpeciesTasks tasks = getSpeciesTasks(speciesKey);
        if (tasks == null || tasks.tasks == null || tasks.tasks.isEmpty()) return false;
        // get is used rather than computeIfAbsent, so checking an unknown player creates no
        // record.
        PlayerMasteryData data = perPlayer.get(player);
        if (data == null) return false;
        // Progress may be stored under whatever key an event handler used, so the record is found
        // through key variants rather than an exact match.
        SpeciesMastery sm = resolveSpeciesMastery(data, speciesKey);
        if (sm == null) return false;
        // Copies are read so the counting below works from one fixed view of the record.
        java.util.Set<String> comp = sm.getTaskCompletedSetCopy();
        java.util.Map<String,Integer> prog = sm.getTaskProgressMapCopy();
        int completed = 0;
        for (TaskDefinition t : tasks.tasks) {
            boolean done = comp.contains(t.id);
            if (!done) {
                switch (t.type) {
                    case FRIENDSHIP_AT_LEAST -> {
                        int p = prog.getOrDefault(t.id, 0);
                        int thr = t.friendship != null ? t.friendship : t.getAmountOrDefault(1);
                        if (p >= Math.max(1, thr)) done = true;
                    }
                    // Counted tasks are done once stored progress reaches the amount, raised to at
                    // least 1; progress above the target still counts.
                    case DEFEAT_ANY_COUNT, DEFEAT_SPECIES, DEFEAT_TYPE_COUNT, LEVEL_UP_COUNT, FISH_THIS, RIDE_DISTANCE_BLOCKS, CAPTURE_THIS -> {
                        int p = prog.getOrDefault(t.id, 0);
                        if (p >= Math.max(1, t.getAmountOrDefault(1))) done = true;
                    }
                }
            }
            if (done) completed++;
        }
        // Example: 4 tasks with 4 counted as done gives true; 3 of 4 gives false.
        return completed >= tasks.tasks.size();
    }

    /**
     * Tries the lowercased key exactly, then each variant from buildKeyVariants in order; the
     * first record found wins.
     */
    private SpeciesMastery resolveSpeciesMastery(PlayerMasteryData data, String key) {
        if (data == null || key == null) return null;
        String k = key.toLowerCase(java.util.Locale.ROOT);
        SpeciesMastery sm = data.species.get(k);
        if (sm != null) return sm;
        // try variants
        for (String v : buildKeyVariants(k)) {
            sm = data.species.get(v);
            if (sm != null) return sm;
        }
        return null;
    }

    /**
     * Percent of all tasks in TaskDatabase that this player has done. Example: species with 4 and
     * 6 tasks and 3 done in total give 30.0. Species the player has no record for add to the total
     * but never to the completed count.
     */
    private float computeOverallCompletionPercent(PlayerMasteryData data) {
        if (data == null) return 0f;
        int total = 0, completed = 0;
        for (var entry : TaskDatabase.get().getAllTasks().entrySet()) {
            SpeciesTasks st = entry.getValue();
            if (st == null || st.tasks == null) continue;
            int count = st.tasks.size();
            total += count;
            SpeciesMastery sm = resolveSpeciesMastery(data, entry.getKey());
            java.util.Set<String> compSet = sm != null ? sm.getTaskCompletedSetCopy() : java.util.Collections.emptySet();
            // Without a record, the species's tasks stay in the total and none count as done.
            if (sm == null) continue;
            java.util.Map<String,Integer> prog = sm.getTaskProgressMapCopy();
            for (TaskDefinition t : st.tasks) {
                boolean done = compSet.contains(t.id);
                if (!done) {
                    switch (t.type) {
                        case FRIENDSHIP_AT_LEAST -> {
                            int p = prog.getOrDefault(t.id, 0);
                            int thr = t.friendship != null ? t.friendship : t.getAmountOrDefault(1);
                            if (p >= Math.max(1, thr)) done = true;
                        }
                        case DEFEAT_ANY_COUNT, DEFEAT_SPECIES, DEFEAT_TYPE_COUNT, LEVEL_UP_COUNT, FISH_THIS, RIDE_DISTANCE_BLOCKS, CAPTURE_THIS -> {
                            int p = prog.getOrDefault(t.id, 0);
                            if (p >= Math.max(1, t.getAmountOrDefault(1))) done = true;
                        }
                    }
                }
                if (done) completed++;
            }
        }
        // With no tasks loaded the result is 0, which also avoids dividing by zero and means no
        // tier can be claimed.
        if (total <= 0) return 0f;
        return (completed * 100.0f) / total;
    }

    /**
     * Builds lookup keys by swapping, removing or restoring spaces, underscores and hyphens in the
     * path, each both bare and namespaced, plus a cobblemon-namespaced form when another namespace
     * was given. The LinkedHashSet removes duplicates but keeps the order, so the unchanged path
     * is tried first. Example "cobblemon:mr mime" gives "mr mime", "cobblemon:mr mime", "mr_mime",
     * "cobblemon:mr_mime", "mr-mime", "cobblemon:mr-mime", "mrmime", "cobblemon:mrmime".
     */
    private java.util.List<String> buildKeyVariants(String raw) {
        String k = raw == null ? "" : raw.toLowerCase(java.util.Locale.ROOT).trim();
        java.util.Set<String> out = new java.util.LinkedHashSet<>();
        // Null, empty or all-space input gives an empty list, so callers simply find no match.
        if (k.isEmpty()) return new java.util.ArrayList<>();
        String ns = k, path = k;
        int c = k.indexOf(":");
        // The split is at the first colon only: "a:b:c" gives namespace "a" and path "b:c". Input
        // with no colon gets cobblemon as its namespace.
        if (c >= 0) { ns = k.substring(0, c); path = k.substring(c + 1); }
        else { ns = "cobblemon"; path = k; }
        java.util.List<String> pathVars = new java.util.ArrayList<>();
        pathVars.add(path);
        pathVars.add(path.replace(' ', '_'));
        pathVars.add(path.replace(' ', '-'));
        pathVars.add(path.replace(" ", ""));
        pathVars.add(path.replace('_', ' '));
        pathVars.add(path.replace('-', ' '));
        pathVars.add(path.replace("_", ""));
        pathVars.add(path.replace("-", ""));
        for (String p : pathVars) {
            // Blank variants are skipped so that no bare namespace key such as "cobblemon:" is
            // added.
            if (p == null || p.isBlank()) continue;
            out.add(p);
            out.add(ns + ":" + p);
            if (!"cobblemon".equals(ns)) out.add("cobblemon:" + p);
        }
        // The full lowercased, trimmed input is added last; usually it is already in the set.
        out.add(k);
        return new java.util.ArrayList<>(out);
    }
    
    // Reloads task definitions at runtime.
    public void refreshTasks() {
        // Any exception is logged and not rethrown, so a bad task file does not stop the caller.
        try { TaskDatabase.get().load(); } catch (Exception e) { CobblemonResearchTasks.LOGGER.warn("Failed to refresh tasks", e); }
    }

    /**
     * Look up tasks for a species across multiple key variants and namespaces.
     * Accepts raw keys like "Multi Strike Urshifu" or "cobblemon:Multi Strike Urshifu".
     */
    public SpeciesTasks getSpeciesTasks(String speciesKey) {
        // A null key gives null. Otherwise the key is normalised, looked up directly, then looked
        // up by each variant; the first hit is returned.
        if (speciesKey == null) return null;
        String key = TaskDatabase.normalizeKey(speciesKey);
        SpeciesTasks st = TaskDatabase.get().getTasksFor(key);
        if (st != null) return st;
        // try variants
        for (String k : buildKeyVariants(key)) {
            st = TaskDatabase.get().getTasksFor(k);
            if (st != null) return st;
        }
        return null;
    }

    // Live event handlers
    /** Handle a defeat event for an attacker species, optional target species/types. */
    public synchronized void handleDefeat(UUID player, String attackerSpecies, String targetSpecies, java.util.Set<String> targetTypesLower) {
        // Passes a null player object, so progress is updated but no completion message is sent.
        handleDefeatWithNotify(null, player, attackerSpecies, targetSpecies, targetTypesLower);
    }

    public synchronized void handleDefeatWithNotify(class_3222 sp, UUID player, String attackerSpecies, String targetSpecies, java.util.Set<String> targetTypesLower) {
        // A null attacker is ignored before any player record is created.
        if (attackerSpecies == null) return;
        String attackerKey = attackerSpecies.toLowerCase(java.util.Locale.ROOT);
    SpeciesTasks tasks = getSpeciesTasks(attackerKey);
        if (tasks == null || tasks.tasks == null) return;
        PlayerMasteryData data = perPlayer.computeIfAbsent(player, k -> new PlayerMasteryData());
        // The record is stored under the lowercased raw attacker key, which may differ from the
        // TaskDatabase key that matched; the completion checks reconnect the two through
        // resolveSpeciesMastery.
        SpeciesMastery sm = data.getOrCreate(attackerKey);
        for (TaskDefinition t : tasks.tasks) {
            switch (t.type) {
                // Each defeat adds 1 to every DEFEAT_ANY_COUNT task of the attacker species;
                // progress keeps rising past the target.
                case DEFEAT_ANY_COUNT -> {
                    int before = sm.getTaskProgress(t.id);
                    sm.addTaskProgress(t.id, 1);
                    maybeNotifyCompleted(sp, attackerKey, t, before);
                }
                case DEFEAT_SPECIES -> {
                    // break here leaves only the switch, so the loop goes on to the next task.
                    if (targetSpecies == null || t.targetSpecies == null || t.targetSpecies.isBlank()) break;
                    
                    // Use proper key variants matching like getSpeciesTasks()
                    String targetKey = t.targetSpecies.toLowerCase(java.util.Locale.ROOT).trim();
                    // Variants of the configured target are compared with the defeated key: target
                    // "Mr Mime" matches a defeated "cobblemon:mr_mime" through its
                    // "cobblemon:mr_mime" variant.
                    java.util.List<String> variants = buildKeyVariants(targetKey);
                    
                    boolean matches = false;
                    // The defeated key is only lowercased, not trimmed or given a namespace, so it
                    // must equal one variant exactly.
                    String defeatedKey = targetSpecies.toLowerCase(java.util.Locale.ROOT);
                    
                    // Check if the defeated Pokemon matches any variant of the target
                    for (String v : variants) {
                        if (defeatedKey.equals(v)) {
                            matches = true;
                            break;
                        }
                    }
                    
                    if (matches) {
                        int before = sm.getTaskProgress(t.id);
                        sm.addTaskProgress(t.id, 1);
                        maybeNotifyCompleted(sp, attackerKey, t, before);
                    }
                }
                case DEFEAT_TYPE_COUNT -> {
                    // A task without a target type, or a defeat with no known types, gives no
                    // progress.
                    if (t.targetType == null || t.targetType.isBlank()) break;
                    if (targetTypesLower == null || targetTypesLower.isEmpty()) break;
                    String type = t.targetType.toLowerCase(java.util.Locale.ROOT).trim();
                    // The configured type is lowercased and trimmed, but the incoming set is
                    // matched as given, so callers must pass lowercase entries.
                    if (targetTypesLower.contains(type)) {
                        int before = sm.getTaskProgress(t.id);
                        sm.addTaskProgress(t.id, 1);
                        maybeNotifyCompleted(sp, attackerKey, t, before);
                    }
                }
                // Evolve, level-up, fishing, riding, friendship and capture tasks are handled by
                // their own methods.
                default -> { /* not handled here */ }
            }
        }
    }

    public synchronized void handleEvolve(UUID player, String species) {
        handleEvolveWithNotify(null, player, species);
    }

    public synchronized void handleEvolveWithNotify(class_3222 sp, UUID player, String species) {
        String key = species.toLowerCase(java.util.Locale.ROOT);
    SpeciesTasks tasks = getSpeciesTasks(key);
    if (tasks == null || tasks.tasks == null) return;
        PlayerMasteryData data = perPlayer.computeIfAbsent(player, k -> new PlayerMasteryData());
        SpeciesMastery sm = data.getOrCreate(key);
        for (TaskDefinition t : tasks.tasks) {
            // Every EVOLVE_THIS task of the species is marked completed on each evolution;
            // progress is not touched.
            if (t.type == TaskType.EVOLVE_THIS) {
                boolean was = sm.isTaskCompleted(t.id);
                sm.setTaskCompleted(t.id);
                // The message is sent only the first time the task goes from not completed to
                // completed.
                if (!was && sp != null) sendActionBar(sp, "Completed: " + buildTaskLabel(key, t));
            }
        }
    }

    public synchronized void handleLevelUp(UUID player, String species, int levelsGained) {
        handleLevelUpWithNotify(null, player, species, levelsGained);
    }

    public synchronized void handleLevelUpWithNotify(class_3222 sp, UUID player, String species, int levelsGained) {
        // A non-positive gain is counted as one level, so every level-up event moves progress
        // forward.
        if (levelsGained <= 0) levelsGained = 1;
        String key = species.toLowerCase(java.util.Locale.ROOT);
    SpeciesTasks tasks = getSpeciesTasks(key);
    if (tasks == null || tasks.tasks == null) return;
        PlayerMasteryData data = perPlayer.computeIfAbsent(player, k -> new PlayerMasteryData());
        SpeciesMastery sm = data.getOrCreate(key);
        for (TaskDefinition t : tasks.tasks) {
            if (t.type == TaskType.LEVEL_UP_COUNT) {
                int before = sm.getTaskProgress(t.id);
                sm.addTaskProgress(t.id, levelsGained);
                maybeNotifyCompleted(sp, key, t, before);
            }
        }
    }

    /**
     * Sends a completion message only when this update moved progress across the target. Example:
     * target 10, before 9, after 10 sends it; before 10, after 11 does not. The record is read
     * again through sp's UUID and speciesKey, so callers must pass the same player and key they
     * just updated.
     */
    private void maybeNotifyCompleted(class_3222 sp, String speciesKey, TaskDefinition t, int before) {
        if (sp == null) return;
        // Determine target for this task
        int target = 1;
        // The target rules match those in completeOneTask and the completion checks.
        if (t.type == TaskType.FRIENDSHIP_AT_LEAST) target = Math.max(1, t.friendship != null ? t.friendship : t.getAmountOrDefault(1));
        else if (t.type == TaskType.EVOLVE_THIS) target = 1;
        else target = Math.max(1, t.getAmountOrDefault(1));
        // After progress update, fetch current
        PlayerMasteryData data = perPlayer.computeIfAbsent(sp.method_5667(), k -> new PlayerMasteryData());
        SpeciesMastery sm = data.getOrCreate(speciesKey);
        int after = sm.getTaskProgress(t.id);
        boolean completedNow = before < target && after >= target;
        if (completedNow) {
            sendActionBar(sp, "Completed: " + buildTaskLabel(speciesKey, t));
        }
    }

    public synchronized void handleFishing(UUID player, String species) {
        // Bait "any" matches every bait requirement, so this variant credits every FISH_THIS task
        // of the species.
        handleFishingWithNotify(null, player, species, "any");
    }

    public synchronized void handleFishingWithNotify(class_3222 sp, UUID player, String species, String baitId) {
        if (species == null) return;
        String key = species.toLowerCase(java.util.Locale.ROOT);
        SpeciesTasks tasks = getSpeciesTasks(key);
        if (tasks == null || tasks.tasks == null) return;
        PlayerMasteryData data = perPlayer.computeIfAbsent(player, k -> new PlayerMasteryData());
        SpeciesMastery sm = data.getOrCreate(key);
        
        // Normalize the caught bait ID for comparison
        String normalizedBait = baitId != null ? baitId.toLowerCase(java.util.Locale.ROOT) : "any";
        // A bait id without a namespace gets cobblemon, so "empty_bait" becomes
        // "cobblemon:empty_bait"; "any" is left alone.
        if (!normalizedBait.contains(":") && !normalizedBait.equals("any")) {
            normalizedBait = "cobblemon:" + normalizedBait;
        }
        
        for (TaskDefinition t : tasks.tasks) {
            if (t.type == TaskType.FISH_THIS) {
                // Check if bait matches the requirement
                boolean baitMatches = true;
                // Tasks with no bait, a blank bait or "any" accept every catch.
                if (t.baitId != null && !t.baitId.isBlank() && !t.baitId.equalsIgnoreCase("any")) {
                    String requiredBait = t.baitId.toLowerCase(java.util.Locale.ROOT);
                    if (!requiredBait.contains(":")) {
                        requiredBait = "cobblemon:" + requiredBait;
                    }
                    
                    // Handle empty bait requirement
                    if (requiredBait.equals("cobblemon:empty_bait")) {
                        // The empty-bait requirement is matched by its namespaced id, or by a
                        // caller that reported "any".
                        baitMatches = normalizedBait.equals("cobblemon:empty_bait") || normalizedBait.equals("any");
                    } else {
                        // A caught bait of "any" satisfies every requirement.
                        baitMatches = normalizedBait.equals(requiredBait) || normalizedBait.equals("any");
                    }
                }
                
                if (baitMatches) {
                    int before = sm.getTaskProgress(t.id);
                    sm.addTaskProgress(t.id, 1);
                    maybeNotifyCompleted(sp, key, t, before);
                }
            }
        }
    }

    public synchronized void handleRidingDistanceWithNotify(class_3222 sp, UUID player, String species, int blocks) {
        // A null species or a non-positive distance is ignored before any record is created.
        if (species == null || blocks <= 0) return;
        String key = species.toLowerCase(java.util.Locale.ROOT);
        SpeciesTasks tasks = getSpeciesTasks(key);
        if (tasks == null || tasks.tasks == null) return;
        PlayerMasteryData data = perPlayer.computeIfAbsent(player, k -> new PlayerMasteryData());
        SpeciesMastery sm = data.getOrCreate(key);
        for (TaskDefinition t : tasks.tasks) {
            if (t.type == TaskType.RIDE_DISTANCE_BLOCKS) {
                int before = sm.getTaskProgress(t.id);
                sm.addTaskProgress(t.id, blocks);
                maybeNotifyCompleted(sp, key, t, before);
            }
        }
    }

    /**
     * Per-player position tracking used to turn mounted movement into ride-distance progress.
     */
    private static class RideTrack {
        String species;
        double lastX, lastY, lastZ;
        double remainder; // accumulate fractional distance
    }
    /**
     * Keyed by player UUID; an entry is removed as soon as the player is not riding a recognised
     * Pokémon.
     */
    private final Map<UUID, RideTrack> rideTracking = new HashMap<>();

    /**
     * Each call measures how far each mounted player has moved horizontally since the previous
     * call and credits whole blocks to that mount's species. Exceptions are swallowed, per player
     * and overall, so one failure does not end the scan.
     */
    public void scanAndUpdateRiding(MinecraftServer server) {
        try {
            for (class_3222 sp : server.method_3760().method_14571()) {
                try {
                    class_1297 vehicle = sp.method_5854();
                    // Dropping the track on dismount means the next ride starts from a fresh
                    // position, so the distance walked between rides is never counted.
                    if (vehicle == null) {
                        rideTracking.remove(sp.method_5667());
                        continue;
                    }
                    String species = resolveRiddenPokemonSpecies(vehicle);
                    // A vehicle that cannot be resolved to a species also clears the track.
                    if (species == null) {
                        rideTracking.remove(sp.method_5667());
                        continue;
                    }
                    // track movement
                    RideTrack rt = rideTracking.computeIfAbsent(sp.method_5667(), k -> {
                        RideTrack r = new RideTrack();
                        r.species = species;
                        r.lastX = sp.method_23317();
                        r.lastY = sp.method_23318();
                        r.lastZ = sp.method_23321();
                        r.remainder = 0;
                        return r;
                    });
                    double x = sp.method_23317();
                    double y = sp.method_23318();
                    double z = sp.method_23321();
                    double dx = x - rt.lastX;
                    double dy = y - rt.lastY;
                    double dz = z - rt.lastZ;
                    // Only horizontal movement counts. Example: dx 3 and dz 4 give 5 blocks.
                    double dist = Math.hypot(dx, dz); // horizontal distance only
                    // The last position is updated before the small-move check, so tiny moves are
                    // dropped, not stored up.
                    rt.lastX = x; rt.lastY = y; rt.lastZ = z;
                    // Switching to another Pokémon keeps the same track, so its remainder carries
                    // over to the new species.
                    rt.species = species;
                    if (dist <= 0.0001) continue;
                    // Example: remainder 0.6 plus 1.7 gives 2.3, which credits 2 blocks and keeps
                    // 0.3. The 1e-6 slack lets 2.9999999 count as 3.
                    double total = rt.remainder + dist;
                    int fullBlocks = (int) Math.floor(total + 1e-6);
                    rt.remainder = total - fullBlocks;
                    if (fullBlocks > 0) {
                        handleRidingDistanceWithNotify(sp, sp.method_5667(), species, fullBlocks);
                    }
                } catch (Throwable ignored) {}
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Finds the species through reflection: getPokemon, then getOriginalPokemon, then a field
     * named pokemon. A missing accessor or a null result falls through to the next try.
     * getDeclaredField searches only the vehicle's own class, not its superclasses.
     */
    private String resolveRiddenPokemonSpecies(Object vehicle) {
        if (vehicle == null) return null;
        try {
            Class<?> clazz = vehicle.getClass();
            if (!(clazz.getName().contains("cobblemon") || clazz.getName().toLowerCase(java.util.Locale.ROOT).contains("pokemon"))) {
                // still try, mods can wrap differently
            }
            // Try common accessors
            try {
                Object pokemon = clazz.getMethod("getPokemon").invoke(vehicle);
                if (pokemon != null) {
                    return getSpeciesIdentifierFromPokemon(pokemon);
                }
            } catch (Throwable ignored) {}
            try {
                Object pokemon = clazz.getMethod("getOriginalPokemon").invoke(vehicle);
                if (pokemon != null) {
                    return getSpeciesIdentifierFromPokemon(pokemon);
                }
            } catch (Throwable ignored) {}
            try {
                java.lang.reflect.Field f = clazz.getDeclaredField("pokemon");
                f.setAccessible(true);
                Object pokemon = f.get(vehicle);
                // If the field exists but holds null, the method returns null with no further
                // tries.
                if (pokemon == null) return null;
                return getSpeciesIdentifierFromPokemon(pokemon);
            } catch (Throwable ignored) {}
        } catch (Throwable ignored) {}
        return null;
    }

    public synchronized void updateFriendship(UUID player, String species, int friendship) {
        updateFriendshipWithNotify(null, player, species, friendship);
    }

    /**
     * Progress for a friendship task holds the highest friendship seen: stored 120 with a reading
     * of 100 stays 120, and a reading of 150 adds 30. Completion is decided by the current
     * reading, and once set it stays.
     */
    public synchronized void updateFriendshipWithNotify(class_3222 sp, UUID player, String species, int friendship) {
        String key = species.toLowerCase(java.util.Locale.ROOT);
        SpeciesTasks tasks = getSpeciesTasks(key);
        if (tasks == null || tasks.tasks == null) return;
        PlayerMasteryData data = perPlayer.computeIfAbsent(player, k -> new PlayerMasteryData());
        SpeciesMastery sm = data.getOrCreate(key);
        for (TaskDefinition t : tasks.tasks) {
            if (t.type == TaskType.FRIENDSHIP_AT_LEAST) {
                int before = sm.getTaskProgress(t.id);
                // Store best-known friendship as progress for display/tracking
                if (friendship > before) sm.addTaskProgress(t.id, friendship - before);
                int thr = t.friendship != null ? t.friendship : t.getAmountOrDefault(1);
                boolean wasCompleted = sm.isTaskCompleted(t.id);
                if (friendship >= thr) {
                    // Mark completed once friendship reaches the threshold
                    sm.setTaskCompleted(t.id);
                }
                if (sp != null) {
                    int after = sm.getTaskProgress(t.id);
                    // Crossing is judged on stored progress, and the message needs the task not to
                    // have been completed before this call.
                    boolean crossed = before < thr && after >= thr;
                    if (!wasCompleted && crossed) {
                        sendActionBar(sp, "Completed: " + buildTaskLabel(key, t));
                    }
                }
            }
        }
    }

    /**
     * For every online player, reads the party through reflection and feeds each member's
     * friendship into updateFriendship. That variant has no player object, so scans never send
     * completion messages.
     */
    public void scanAndUpdateFriendship(MinecraftServer server) {
        try {
            List<class_3222> playerList = server.method_3760().method_14571();
            for (class_3222 sp : playerList) {
                try {
                    Object party = getParty(sp);
                    if (party == null) continue;
                    List<?> list = getPartyList(party);
                    if (list == null) continue;
                    for (Object p : list) {
                        try {
                            String speciesKey = getSpeciesIdentifierFromPokemon(p);
                            if (speciesKey == null) continue;
                            int fs = getFriendshipFromPokemon(p);
                            // Members whose species or friendship cannot be read are skipped, or
                            // counted at friendship 0, which never raises stored progress.
                            updateFriendship(sp.method_5667(), speciesKey, fs);
                        } catch (Throwable ignored) {}
                    }
                } catch (Throwable ignored) {}
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Loads the party provider class by name and calls its static get(player) first. Only
     * NoSuchMethodException falls back to the Companion object's get; any other failure returns
     * null.
     */
    private Object getParty(class_3222 sp) {
        try {
            Class<?> prov = Class.forName("com.cobblemon.mod.common.api.storage.party.PartyProvider");
            // Try a static accessor first
            try {
                return prov.getMethod("get", class_3222.class).invoke(null, sp);
            } catch (NoSuchMethodException ignored) {
                // Kotlin class with Companion field
                Object comp = prov.getField("Companion").get(null);
                return comp.getClass().getMethod("get", class_3222.class).invoke(comp, sp);
            }
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Tries getAll, then toList; a getAll result that is not a List also falls through to toList.
     */
    private List<?> getPartyList(Object party) {
        try {
            Object list = party.getClass().getMethod("getAll").invoke(party);
            if (list instanceof List<?> l) return l;
        } catch (Throwable ignored) {}
        try {
            Object arr = party.getClass().getMethod("toList").invoke(party);
            return (arr instanceof List<?> l) ? l : null;
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * Numbers are truncated with intValue; anything else is parsed from its string form, and any
     * failure gives 0.
     */
    private int getFriendshipFromPokemon(Object pokemon) {
        try {
            Object val = pokemon.getClass().getMethod("getFriendship").invoke(pokemon);
            if (val instanceof Number n) return n.intValue();
            return Integer.parseInt(String.valueOf(val));
        } catch (Throwable t) { return 0; }
    }

    /**
     * Prefers the species identifier, lowercased, as the key; failing that, builds one from the
     * species name with cobblemon as the default namespace: "Pikachu" becomes "cobblemon:pikachu".
     * Any reflection failure gives null.
     */
    private String getSpeciesIdentifierFromPokemon(Object pokemon) {
        try {
            Object species = pokemon.getClass().getMethod("getSpecies").invoke(pokemon);
            if (species == null) return null;
            try {
                Object idObj = species.getClass().getMethod("getIdentifier").invoke(species);
                if (idObj instanceof class_2960 id) return id.toString().toLowerCase(java.util.Locale.ROOT);
                if (idObj != null) return String.valueOf(idObj).toLowerCase(java.util.Locale.ROOT);
            } catch (Throwable ignored) {}
            try {
                String name = String.valueOf(species.getClass().getMethod("getName").invoke(species));
                if (name == null || name.isBlank()) return null;
                String path = name.toLowerCase(java.util.Locale.ROOT);
                return path.contains(":") ? path : ("cobblemon:" + path);
            } catch (Throwable ignored) {}
            return null;
        } catch (Throwable t) { return null; }
    }

    // Helpers for messaging/labels
    public void sendActionBar(class_3222 sp, String msg) {
        // Null player or message sends nothing, so notify variants can pass a null player freely.
        if (sp == null || msg == null) return;
        sp.method_7353(class_2561.method_43470(msg).method_27692(class_124.field_1065), true);
    }

    private SpeciesMastery getOrCreateSpeciesMastery(UUID player, String speciesKey) {
        PlayerMasteryData data = perPlayer.computeIfAbsent(player, k -> new PlayerMasteryData());
        return data.getOrCreate(speciesKey.toLowerCase(java.util.Locale.ROOT));
    }

    /**
     * Strips the namespace and uppercases the first character: "cobblemon:pikachu" becomes
     * "Pikachu". Underscores are kept, so "mr_mime" becomes "Mr_mime". A missing or empty name
     * gives "this Pokémon".
     */
    private String prettifySpecies(String speciesKey) {
        if (speciesKey == null) return "this Pokémon";
        int idx = speciesKey.indexOf(":");
        String path = idx >= 0 ? speciesKey.substring(idx + 1) : speciesKey;
        if (path.isEmpty()) return "this Pokémon";
        return Character.toUpperCase(path.charAt(0)) + path.substring(1);
    }

    /**
     * A non-blank title replaces the generated text. Otherwise the text is built from the type:
     * LEVEL_UP_COUNT with amount 5 for "cobblemon:eevee" gives "Level up Eevee 5×".
     */
    public String buildTaskLabel(String speciesKey, TaskDefinition t) {
        if (t == null || t.type == null) return "Task";
        // Prefer explicit title if present
        if (t.title != null && !t.title.isBlank()) return t.title;
        String s = prettifySpecies(speciesKey);
        int amt = t.getAmountOrDefault(1);
        String type = t.targetType != null ? t.targetType : "";
        String targetSpecies = t.targetSpecies != null ? t.targetSpecies : "target";
        return switch (t.type) {
            case CAPTURE_THIS -> (amt > 1) ? ("Capture this Pokémon " + amt + "×") : "Capture this Pokémon";
            case EVOLVE_THIS -> "Evolve this Pokémon";
            case LEVEL_UP_COUNT -> "Level up " + s + " " + amt + "×";
            case DEFEAT_ANY_COUNT -> "Defeat " + amt + " Pokémon using " + s;
            case DEFEAT_SPECIES -> "Defeat " + targetSpecies + " " + amt + "× using " + s;
            case DEFEAT_TYPE_COUNT -> "Defeat " + amt + " " + type + "-type Pokémon using " + s;
            case FRIENDSHIP_AT_LEAST -> "Reach friendship " + (t.friendship != null ? t.friendship : amt) + "+ with " + s;
            case FISH_THIS -> {
                String base = "Fish up " + amt + "× " + s;
                String baitPart = "";
                // The namespace is stripped and underscores become spaces, so
                // "cobblemon:empty_bait" turns into "empty bait" and is worded as " without bait".
                if (t.baitId != null && !t.baitId.isBlank() && !t.baitId.equalsIgnoreCase("any")) {
                    String bait = t.baitId;
                    if (bait.contains(":")) bait = bait.substring(bait.indexOf(":") + 1);
                    bait = bait.replace("_", " ");
                    if (bait.equalsIgnoreCase("empty bait")) baitPart = " without bait";
                    else baitPart = " using " + bait;
                }
                yield base + baitPart;
            }
            // Distance is shown as at least 1, matching the minimum target used in the completion
            // checks.
            case RIDE_DISTANCE_BLOCKS -> "Ride " + s + " for " + Math.max(1, amt) + " blocks";
            default -> "Task";
        };
    }

    public synchronized void handleCapture(UUID player, String species) { handleCaptureWithNotify(null, player, species); }

    /**
     * Each capture adds 1 to every CAPTURE_THIS task of the species and marks it completed once
     * progress reaches the amount (at least 1). Example: with amount 3, the third capture
     * completes it.
     */
    public synchronized void handleCaptureWithNotify(class_3222 sp, UUID player, String species) {
        String key = species.toLowerCase(java.util.Locale.ROOT);
    SpeciesTasks tasks = getSpeciesTasks(key);
        if (tasks == null || tasks.tasks == null) return;
        PlayerMasteryData data = perPlayer.computeIfAbsent(player, k -> new PlayerMasteryData());
        SpeciesMastery sm = data.getOrCreate(key);
        for (TaskDefinition t : tasks.tasks) {
            if (t.type == TaskType.CAPTURE_THIS) {
                int before = sm.getTaskProgress(t.id);
                sm.addTaskProgress(t.id, 1);
                int target = Math.max(1, t.getAmountOrDefault(1));
                if (sm.getTaskProgress(t.id) >= target) {
                    sm.setTaskCompleted(t.id);
                }
                // Called after the completed flag is set, so the message and the flag change in
                // the same call.
                maybeNotifyCompleted(sp, key, t, before);
            }
        }
    }

    // Builds a JSON snapshot of a player's tasks, species reward eligibility and reward definitions
    public synchronized String buildPlayerSnapshotJson(UUID player) {
        // get is used, so an unknown player gets a snapshot with no species and no claimed arrays;
        // the overall totals and reward definitions are still included.
        PlayerMasteryData data = perPlayer.get(player);
        JsonObject root = new JsonObject();
        JsonObject speciesObj = new JsonObject();
        if (data != null) {
            // Species appear under the keys stored in the player's record, which may differ from
            // TaskDatabase keys.
            for (var e : data.species.entrySet()) {
                String species = e.getKey();
                SpeciesMastery sm = e.getValue();
                JsonObject sObj = new JsonObject();
                // progress map
                JsonObject prog = new JsonObject();
                for (var pe : sm.getTaskProgressMapCopy().entrySet()) { prog.addProperty(pe.getKey(), pe.getValue()); }
                sObj.add("progress", prog);
                JsonArray comp = new JsonArray();
                for (String id : sm.getTaskCompletedSetCopy()) { comp.add(id); }
                sObj.add("completed", comp);
                // compute species-specific completion
                boolean allCompleted = false;
                // The task list is found with variant matching, so a record stored under a raw key
                // still gets its allCompleted flag.
                SpeciesTasks stasks = getSpeciesTasks(species);
                if (stasks != null && stasks.tasks != null && !stasks.tasks.isEmpty()) {
                    java.util.Set<String> compSet = sm.getTaskCompletedSetCopy();
                    java.util.Map<String,Integer> pmap = sm.getTaskProgressMapCopy();
                    int done = 0;
                    for (TaskDefinition t : stasks.tasks) {
                        boolean ok = compSet.contains(t.id);
                        if (!ok) {
                            switch (t.type) {
                                case FRIENDSHIP_AT_LEAST -> {
                                    int p = pmap.getOrDefault(t.id, 0);
                                    int thr = t.friendship != null ? t.friendship : t.getAmountOrDefault(1);
                                    if (p >= Math.max(1, thr)) ok = true;
                                }
                                case DEFEAT_ANY_COUNT, DEFEAT_SPECIES, DEFEAT_TYPE_COUNT, LEVEL_UP_COUNT, FISH_THIS, RIDE_DISTANCE_BLOCKS, CAPTURE_THIS -> {
                                    int p = pmap.getOrDefault(t.id, 0);
                                    if (p >= Math.max(1, t.getAmountOrDefault(1))) ok = true;
                                }
                            }
                        }
                        if (ok) done++;
                    }
                    // Same rule as isSpeciesComplete; a species with no tasks reports false.
                    allCompleted = done >= stasks.tasks.size();
                }
                sObj.addProperty("allCompleted", allCompleted);
                speciesObj.add(species, sObj);
            }
            // claimed rewards
            JsonArray claimedGlobal = new JsonArray();
            // The claimed arrays are written only when the player has a record.
            for (int tier : data.claimedGlobalTiers) claimedGlobal.add(tier);
            root.add("claimedGlobal", claimedGlobal);
            JsonArray claimedSpecies = new JsonArray();
            for (String sp : data.claimedSpeciesRewards) claimedSpecies.add(sp);
            root.add("claimedSpecies", claimedSpecies);
        }
        root.add("species", speciesObj);
        // Overall stats: total tasks across all species, and how many are completed for this player
        int totalTasks = 0, completedTasks = 0;
        for (var entry : TaskDatabase.get().getAllTasks().entrySet()) {
            SpeciesTasks st = entry.getValue();
            if (st == null || st.tasks == null) continue;
            totalTasks += st.tasks.size();
            // Without player data the totals still count every task, and the completed count stays
            // 0.
            if (data == null) continue;
            SpeciesMastery sm = resolveSpeciesMastery(data, entry.getKey());
            // A species with no record uses empty views, so none of its tasks count as done.
            java.util.Set<String> compSet = sm != null ? sm.getTaskCompletedSetCopy() : java.util.Collections.emptySet();
            java.util.Map<String,Integer> prog = sm != null ? sm.getTaskProgressMapCopy() : java.util.Collections.emptyMap();
            for (TaskDefinition t : st.tasks) {
                boolean done = compSet.contains(t.id);
                if (!done) {
                    switch (t.type) {
                        case FRIENDSHIP_AT_LEAST -> {
                            int p = prog.getOrDefault(t.id, 0);
                            int thr = t.friendship != null ? t.friendship : t.getAmountOrDefault(1);
                            if (p >= Math.max(1, thr)) done = true;
                        }
                        case DEFEAT_ANY_COUNT, DEFEAT_SPECIES, DEFEAT_TYPE_COUNT, LEVEL_UP_COUNT, FISH_THIS, RIDE_DISTANCE_BLOCKS, CAPTURE_THIS -> {
                            int p = prog.getOrDefault(t.id, 0);
                            if (p >= Math.max(1, t.getAmountOrDefault(1))) done = true;
                        }
                    }
                }
                if (done) completedTasks++;
            }
        }
        // These two totals let a reader work out the same percentage that
        // computeOverallCompletionPercent gives for tier claims.
        root.addProperty("totalTasks", totalTasks);
        root.addProperty("completedTasks", completedTasks);
        // tier definitions and per-species rewards
        JsonObject grObj = new JsonObject();
        JsonArray tiersArr = new JsonArray();
        GlobalRewardsCfg globalRewards = TaskDatabase.get().getGlobalRewards();
        if (globalRewards != null && globalRewards.tiers != null) {
            // Tiers are written in the map's iteration order, each carrying its own tier number,
            // so readers should use that field rather than array position.
            for (var entry : globalRewards.tiers.entrySet()) {
                JsonObject tObj = new JsonObject();
                tObj.addProperty("tier", entry.getKey());
                JsonArray itemsArr = new JsonArray();
                for (var item : entry.getValue()) {
                    JsonObject iObj = new JsonObject();
                    iObj.addProperty("id", item.id);
                    iObj.addProperty("count", item.count);
                    itemsArr.add(iObj);
                }
                tObj.add("items", itemsArr);
                tiersArr.add(tObj);
            }
        }
        grObj.add("tiers", tiersArr);
        root.add("globalRewards", grObj);
        // The species reward map is serialised whole, keyed as TaskDatabase holds it.
        root.add("speciesRewards", gson.toJsonTree(TaskDatabase.get().getAllSpeciesRewards()));
        // The final string comes from a new Gson without pretty printing.
        return new Gson().toJson(root);
    }

    /**
     * Reads the aggregate progress used by claim, not task progress; an unknown player gives 0.
     */
    public synchronized int getProgress(UUID player, String species) {
        PlayerMasteryData data = perPlayer.get(player);
        if (data == null) return 0;
        return data.getProgress(species);
    }

    public synchronized SpeciesMastery getPlayerMastery(UUID player, String species) {
        PlayerMasteryData data = perPlayer.get(player);
        if (data == null) return null;
        // Only the species is lowercased; no key variants are tried here.
        return data.species.get(species.toLowerCase(java.util.Locale.ROOT));
    }

    /**
     * Level-based claim: false if the level was already claimed, is not defined, or aggregate
     * progress is below its required amount. Example: a non-legendary level 2 needs progress 25.
     * It only records the claim; rewardStack builds the item.
     */
    public synchronized boolean claim(UUID player, String species, int level) {
        PlayerMasteryData data = perPlayer.computeIfAbsent(player, k -> new PlayerMasteryData());
        SpeciesMastery sm = data.getOrCreate(species);
        if (sm.isClaimed(level)) return false;
        // getSpeciesCfg creates and caches a default non-legendary config for an unknown species,
        // so the default thresholds apply.
        SpeciesCfg cfg = getSpeciesCfg(species, 0);
        LevelCfg l = cfg.levels.get(level);
        if (l == null) return false;
        if (sm.getProgress() < l.required_amount) return false;
        sm.setClaimed(level);
        return true;
    }

    /**
     * Returns class_1799.field_8037 when the level is undefined, the id does not parse, or the
     * item is not registered.
     */
    public class_1799 rewardStack(String species, int level) {
        SpeciesCfg cfg = getSpeciesCfg(species, 0);
        LevelCfg l = cfg.levels.get(level);
        if (l == null) return class_1799.field_8037;
        class_2960 id = class_2960.method_12829(l.reward_id);
        if (id == null) return class_1799.field_8037;
        class_1792 item = class_7923.field_41178.method_17966(id).orElse(null);
        if (item == null) return class_1799.field_8037;
        // The count is at least 1, even though a new LevelCfg has reward_count 0.
        return new class_1799(item, Math.max(1, l.reward_count));
    }

    // NBT/JSON backups
    public class_2487 toNbt(UUID uuid) {
        // An unknown player gives a new empty compound.
        PlayerMasteryData data = perPlayer.get(uuid);
        return data == null ? new class_2487() : data.toNbt();
    }

    public void fromNbt(UUID uuid, class_2487 tag) {
        // Replaces any data already held for this player.
        perPlayer.put(uuid, PlayerMasteryData.fromNbt(tag));
    }

    /**
     * Reads <uuid>.json from the backup directory and replaces the in-memory record. A missing
     * file leaves memory unchanged; Gson returns null for an empty file, which is also ignored.
     * Errors are logged, not thrown.
     */
    public void loadBackup(Path worldDir, UUID uuid) {
        try {
            Path dir = ConfigManager.getBackupPlayerDataDir(worldDir);
            Path file = dir.resolve(uuid.toString() + ".json");
            if (Files.exists(file)) {
                try (java.io.Reader r = Files.newBufferedReader(file)) {
                    PlayerMasteryData d = gson.fromJson(r, PlayerMasteryData.class);
                    if (d != null) perPlayer.put(uuid, d);
                }
            }
        } catch (Exception e) {
            CobblemonResearchTasks.LOGGER.warn("Failed to load backup for {}", uuid, e);
        }
    }

    /**
     * A player with no record writes nothing, so an existing backup file is kept; otherwise the
     * file is overwritten with pretty-printed JSON.
     */
    public void saveBackup(Path worldDir, UUID uuid) {
        try {
            PlayerMasteryData d = perPlayer.get(uuid);
            if (d == null) return;
            Path dir = ConfigManager.getBackupPlayerDataDir(worldDir);
            Files.createDirectories(dir);
            Path file = dir.resolve(uuid.toString() + ".json");
            try (Writer w = Files.newBufferedWriter(file)) { gson.toJson(d, w); }
        } catch (Exception e) {
            CobblemonResearchTasks.LOGGER.warn("Failed to save backup for {}", uuid, e);
        }
    }

    /**
     * Saves a backup only for players currently online, into the directory that method_27050
     * returns.
     */
    public void autosave(MinecraftServer server) {
        Path worldDir = server.method_27050(class_5218.field_24188);
        for (class_3222 p : server.method_3760().method_14571()) {
            saveBackup(worldDir, p.method_5667());
        }
    }

    // Gives the research book once per player and records it in the backup
    public void ensureResearchBookGranted(class_3222 sp, Path worldDir) {
        // Granted at most once per player record; the flag lives in the backed-up data.
        if (sp == null) return;
        UUID uuid = sp.method_5667();
        PlayerMasteryData data = perPlayer.computeIfAbsent(uuid, k -> new PlayerMasteryData());
        if (data.gaveResearchBook) return;
        class_1792 item = class_7923.field_41178.method_17966(class_2960.method_60655("cobblemonresearchtasks", "research_book")).orElse(null);
        // If the item is not registered, the method returns before the flag is set, so it tries
        // again next time.
        if (item == null) return;
        class_1799 stack = new class_1799(item, 1);
        boolean added = sp.method_31548().method_7394(stack.method_7972());
        if (!added) sp.method_7328(stack, false);
        data.gaveResearchBook = true;
        // Saving straight away means a restart before the next autosave will not give the book
        // again.
        saveBackup(worldDir, uuid);
    }

    /**
     * Order matters: bundled defaults fill bySpecies first, user files then replace entries with
     * the same species key, and tasks load last. Any exception is logged and leaves whatever
     * loaded so far.
     */
    private MasteryManager() {
        try {
            loadDefaultConfigs();  // Load bundled defaults first
            loadSpeciesConfigs();  // Then load user configs (which override defaults)
            refreshTasks(); // load tasks after configs
        } catch (Exception e) {
            CobblemonResearchTasks.LOGGER.error("Failed loading mastery species configs", e);
        }
    }
    
    /**
     * Loads a fixed list of bundled resources; a resource that is missing is skipped silently, and
     * a parse failure is logged only at debug level.
     */
    private void loadDefaultConfigs() {
        try {
            // Load bundled default configs from JAR resources
            String[] defaultConfigs = {
                "pikachu.json",
                "charizard.json", 
                "mewtwo.json",
                "articuno.json",
                "bulbasaur.json",
                "squirtle.json",
                "charmander.json",
                "eevee.json",
                "lucario.json", 
                "garchomp.json",
                "rayquaza.json",
                "dialga.json"
            };
            
            for (String configFile : defaultConfigs) {
                try {
                    // Load from JAR resources
                    try (var is = getClass().getResourceAsStream("/data/cobblemonresearchtasks/pokemon_configs/" + configFile)) {
                        if (is != null) {
                            try (java.io.Reader r = new java.io.InputStreamReader(is)) {
                                SpeciesCfg cfg = gson.fromJson(r, SpeciesCfg.class);
                                // Files without a species field are ignored; the key is lowercased
                                // and missing levels are filled in before storing.
                                if (cfg != null && cfg.species != null) {
                                    cfg.species = cfg.species.toLowerCase(java.util.Locale.ROOT);
                                    ensureDefaultLevels(cfg);
                                    bySpecies.put(cfg.species, cfg);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    CobblemonResearchTasks.LOGGER.debug("Couldn't load default config: {}", configFile);
                }
            }
            
            // Also copy defaults to config folder if they don't exist
            copyDefaultConfigsToFolder();
            
        } catch (Exception e) {
            CobblemonResearchTasks.LOGGER.warn("Failed to load bundled defaults", e);
        }
    }
    
    /**
     * Writes each loaded config to the config folder only when no file with that name exists, so
     * user edits are never overwritten. It runs before loadSpeciesConfigs, so bySpecies holds only
     * bundled defaults here, and the files it writes are read back at once. File names come from
     * the species field, not the resource names.
     */
    private void copyDefaultConfigsToFolder() {
        try {
            Path configDir = ConfigManager.getPokemonConfigDir();
            Files.createDirectories(configDir);
            
            // Copy each loaded default config to the folder if it doesn't exist
            for (String speciesName : bySpecies.keySet()) {
                Path targetFile = configDir.resolve(speciesName + ".json");
                if (!Files.exists(targetFile)) {
                    try (Writer w = Files.newBufferedWriter(targetFile)) {
                        gson.toJson(bySpecies.get(speciesName), w);
                        CobblemonResearchTasks.LOGGER.info("Created default config: {}.json", speciesName);
                    }
                }
            }
        } catch (Exception e) {
            CobblemonResearchTasks.LOGGER.warn("Failed to copy default configs", e);
        }
    }

    /**
     * Levels beyond this range that were already defined are kept, and putIfAbsent never replaces
     * a configured level.
     */
    private void ensureDefaultLevels(SpeciesCfg cfg) {
        int maxLevel = cfg.is_legendary ? 3 : 5;
        for (int i = 1; i <= maxLevel; i++) {
            cfg.levels.putIfAbsent(i, defaultLevel(i, cfg.is_legendary));
        }
    }

    /**
     * Default thresholds rise with the level index. An index outside the table returns a LevelCfg
     * with its field defaults (10, "minecraft:air", 0).
     */
    private LevelCfg defaultLevel(int idx, boolean isLegendary) {
        LevelCfg l = new LevelCfg();
        if (isLegendary) {
            switch (idx) {
                case 1 -> { l.required_amount = 25; l.reward_id = "minecraft:diamond_block"; l.reward_count = 2; }
                case 2 -> { l.required_amount = 75; l.reward_id = "minecraft:netherite_ingot"; l.reward_count = 4; }
                case 3 -> { l.required_amount = 150; l.reward_id = "minecraft:nether_star"; l.reward_count = 1; }
            }
        } else {
            switch (idx) {
                case 1 -> { l.required_amount = 10; l.reward_id = "minecraft:iron_ingot"; l.reward_count = 8; }
                case 2 -> { l.required_amount = 25; l.reward_id = "minecraft:gold_ingot"; l.reward_count = 8; }
                case 3 -> { l.required_amount = 50; l.reward_id = "minecraft:diamond"; l.reward_count = 4; }
                case 4 -> { l.required_amount = 100; l.reward_id = "minecraft:emerald"; l.reward_count = 8; }
                case 5 -> { l.required_amount = 150; l.reward_id = "minecraft:netherite_scrap"; l.reward_count = 2; }
            }
        }
        return l;
    }

    /**
     * Reads every .json file in the config folder; the species field, not the file name, decides
     * the key. Files.list gives no set order, so of two files with the same species the one read
     * last wins. A bad file is logged and skipped, but a failure to list the folder reaches the
     * constructor.
     */
    private void loadSpeciesConfigs() throws Exception {
        Path dir = ConfigManager.getPokemonConfigDir();
        Files.createDirectories(dir);
        try (Stream<Path> stream = Files.list(dir)) {
            stream.filter(p -> p.toString().endsWith(".json")).forEach(path -> {
                try (Reader r = Files.newBufferedReader(path)) {
                    SpeciesCfg cfg = gson.fromJson(r, SpeciesCfg.class);
                    if (cfg != null && cfg.species != null) {
                        cfg.species = cfg.species.toLowerCase(java.util.Locale.ROOT);
                        ensureDefaultLevels(cfg);
                        bySpecies.put(cfg.species, cfg);
                        CobblemonResearchTasks.LOGGER.debug("Loaded user config: {}", cfg.species);
                    }
                } catch (Exception e) {
                    CobblemonResearchTasks.LOGGER.warn("Bad species config {}: {}", path.getFileName(), e.toString());
                }
            });
        }
    }


    /**
     * An unknown species gets a default non-legendary config that is cached in bySpecies;
     * dexIfKnown is used only at that moment.
     */
    public SpeciesCfg getSpeciesCfg(String species, int dexIfKnown) {
        String key = species.toLowerCase(java.util.Locale.ROOT);
        SpeciesCfg cfg = bySpecies.get(key);
        if (cfg == null) {
            cfg = new SpeciesCfg();
            cfg.species = key;
            cfg.dex = dexIfKnown;
            cfg.is_legendary = false;
            ensureDefaultLevels(cfg);
            bySpecies.put(key, cfg);
        }
        return cfg;
    }

    // Public API to be called by game hooks/listeners
    public synchronized void incrementProgress(UUID player, String species, int amount) {
        // Aggregate species progress, separate from task progress, which claim compares with level
        // thresholds.
        PlayerMasteryData data = perPlayer.computeIfAbsent(player, k -> new PlayerMasteryData());
        data.addProgress(species, amount);
    }
}
