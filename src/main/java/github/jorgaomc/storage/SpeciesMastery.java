/*
 * Tracks one species' mastery for a player: an overall progress counter, the set of claimed
 * mastery levels, and per-task progress counters and completion flags keyed by task id. Negative
 * increments are clamped to zero, so both kinds of counter only grow. toNbt writes the progress,
 * one "c"-prefixed flag per claimed level and two nested tags, "tasks" and "tasks_completed".
 * fromNbt rebuilds the same fields and returns an empty instance for a null tag.
 */
package github.jorgaomc.storage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2487;

public class SpeciesMastery {
    private int progress;
    private final Set<Integer> claimed = new HashSet<>();

    /**
     * Package-private, so code in this package can reach the map directly; callers elsewhere get
     * copies from the getters below.
     */
    final Map<String,Integer> taskProgress = new HashMap<>();

    final Set<String> taskCompleted = new HashSet<>();

    public int getProgress() { return progress; }
    /**
     * Math.max clamps a negative amount to zero: addProgress(-5) leaves progress unchanged, and
     * addProgress(3) on 10 gives 13.
     */
    public void addProgress(int amt) { progress += Math.max(0, amt); }

    public boolean isClaimed(int level) { return claimed.contains(level); }
    public void setClaimed(int level) { claimed.add(level); }

    public int getTaskProgress(String taskId) {
        return taskProgress.getOrDefault(taskId, 0);
    }
    public void addTaskProgress(String taskId, int amt) {
        // An unknown id starts at 0, so a first addTaskProgress("x", 2) stores 2; a negative
        // amount adds nothing but still puts the id in the map.
        taskProgress.put(taskId, getTaskProgress(taskId) + Math.max(0, amt));
    }
    public boolean isTaskCompleted(String taskId) {
        return taskCompleted.contains(taskId);
    }
    public void setTaskCompleted(String taskId) {
        taskCompleted.add(taskId);
    }

    /**
     * Returns a new map, so changes the caller makes do not reach this instance.
     */
    public Map<String, Integer> getTaskProgressMapCopy() {
        return new HashMap<>(taskProgress);
    }
    public Set<String> getTaskCompletedSetCopy() {
        return new HashSet<>(taskCompleted);
    }

    public class_2487 toNbt() {
        class_2487 tag = new class_2487();
        tag.method_10569("progress", progress);
        // A claimed level 2 is written under key "c2".
        for (int lvl : claimed) tag.method_10556("c" + lvl, true);

        class_2487 tasksTag = new class_2487();
        for (var e : taskProgress.entrySet()) {
            tasksTag.method_10569(e.getKey(), e.getValue());
        }
        tag.method_10566("tasks", tasksTag);

        class_2487 completedTag = new class_2487();
        for (String id : taskCompleted) {
            completedTag.method_10556(id, true);
        }
        tag.method_10566("tasks_completed", completedTag);

        return tag;
    }

    public static SpeciesMastery fromNbt(class_2487 tag) {
        SpeciesMastery s = new SpeciesMastery();
        if (tag == null) return s;

        s.progress = tag.method_10550("progress");

        // Reading checks only levels 1 to 5, so a claimed level outside that range does not
        // survive a save and reload.
        for (int lvl = 1; lvl <= 5; lvl++) {
            if (tag.method_10577("c" + lvl)) s.claimed.add(lvl);
        }

        if (tag.method_10545("tasks")) {
            class_2487 tasks = tag.method_10562("tasks");
            for (String key : tasks.method_10541()) {
                s.taskProgress.put(key, tasks.method_10550(key));
            }
        }

        if (tag.method_10545("tasks_completed")) {
            class_2487 comp = tag.method_10562("tasks_completed");
            for (String key : comp.method_10541()) {
                // Only task ids flagged true come back as completed.
                if (comp.method_10577(key)) s.taskCompleted.add(key);
            }
        }

        return s;
    }
}
