/*
 * Draws a three-column research screen from a JSON snapshot given to the constructor: a scrollable
 * species list, the selected species' tasks and species reward, and ten global reward tiers with
 * overall progress. The constructor parses the snapshot once into maps and sets. method_25426 then
 * builds the sorted species list from MasteryManager, picks the selection and computes every
 * layout coordinate that the drawing, click and scroll methods read, so it must run before them.
 * Each method_25420 call rebuilds the claim buttons, method_25394 draws them, and method_25402
 * tests them against the hover state their last draw recorded. A claim sends a payload and is also
 * marked in the local sets.
 */
package github.jorgaomc.client.gui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import github.jorgaomc.CobblemonResearchTasksClient;
import github.jorgaomc.client.ClientPrefs;
import github.jorgaomc.network.ClaimGlobalRewardPayload;
import github.jorgaomc.network.ClaimSpeciesRewardPayload;
import github.jorgaomc.storage.MasteryManager;
import github.jorgaomc.storage.TaskDatabase;
import github.jorgaomc.tasks.SpeciesTasks;
import github.jorgaomc.tasks.TaskDefinition;
import github.jorgaomc.tasks.TaskType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class MasteryScreen extends class_437 {

    // Color scheme
    private static final int COLOR_PRIMARY = 0xFF2563EB;
    private static final int COLOR_PRIMARY_HOVER = 0xFF1D4ED8;
    private static final int COLOR_SUCCESS = 0xFF10B981;
    private static final int COLOR_BACKGROUND = 0xF0111827;
    private static final int COLOR_PANEL = 0xF01F2937;
    private static final int COLOR_CARD = 0xE0374151;
    private static final int COLOR_BORDER = 0x40374151;
    private static final int COLOR_TEXT = 0xFFE5E7EB;
    private static final int COLOR_TEXT_DIM = 0xFF9CA3AF;

    // Layout
    private static final int TOP = 40;
    private static final int LEFT_W = 110;
    private static final int RIGHT_W = 185;
    private static final int ROW_H = 14;
    private static final int TASK_H = 24;

    // Snapshot
    private JsonObject speciesSnap = new JsonObject();
    /**
     * Reward item lines keyed by normalized species key, and tier items keyed by tier number; both
     * hold text already formatted by readItems.
     */
    private final Map<String, List<String>> speciesRewardItems = new HashMap<>();
    private final Map<Integer, List<String>> tierItems = new HashMap<>();
    /**
     * Claims from the snapshot plus ones clicked in this screen, so Claimed shows at once without
     * a new snapshot.
     */
    private final Set<Integer> claimedGlobal = new HashSet<>();
    private final Set<String> claimedSpecies = new HashSet<>();
    /**
     * Overall counts behind the percentage and tier unlocks; when they are absent they stay 0,
     * which renderTiers shows as 0%.
     */
    private int totalTasks = 0;
    private int completedTasks = 0;

    /**
     * Species with at least one task, in sorted order; list row i shows speciesKeys.get(i), which
     * the row-index arithmetic in method_25402 relies on.
     */
    private final List<String> speciesKeys = new ArrayList<>();
    private String selectedKey;
    /**
     * Offsets of the three scrolling areas, each kept within 0 and content height minus visible
     * height by scrolled.
     */
    private int speciesScroll = 0;
    private int taskScroll = 0;
    private int tierScroll = 0;

    /**
     * Layout coordinates, all set in method_25426 from field_22789 and field_22790; until it runs
     * they are all 0.
     */
    private int listX, centerX1, centerX2, rightX1, rightX2, bottom, taskTop, taskBottom, rewardTop, tierTop;

    // Buttons (claim buttons are rebuilt every frame)
    private CustomButton editButton;
    /**
     * Claim buttons from the last method_25420 call; tier buttons are kept apart because only they
     * lie in the scrolling tier area and are tested only inside it.
     */
    private final List<CustomButton> buttons = new ArrayList<>();
    private final List<CustomButton> tierButtons = new ArrayList<>();

    public MasteryScreen(String snapshotJson) {
        super(class_2561.method_43470("Research Tasks"));
        // Fields are filled in order, so if one part throws, for example on a non-object item
        // entry in readItems, everything parsed before it stays and the rest keeps its default.
        try {
            JsonObject root = JsonParser.parseString(snapshotJson).getAsJsonObject();
            if (root.has("species")) speciesSnap = root.getAsJsonObject("species");
            if (root.has("claimedGlobal")) {
                for (JsonElement e : root.getAsJsonArray("claimedGlobal")) claimedGlobal.add(e.getAsInt());
            }
            if (root.has("claimedSpecies")) {
                // Keys are normalized on the way in so lookups by a normalized key find them.
                for (JsonElement e : root.getAsJsonArray("claimedSpecies")) claimedSpecies.add(TaskDatabase.normalizeKey(e.getAsString()));
            }
            if (root.has("totalTasks")) totalTasks = root.get("totalTasks").getAsInt();
            if (root.has("completedTasks")) completedTasks = root.get("completedTasks").getAsInt();
            if (root.has("globalRewards")) {
                // Each tier object needs a numeric tier and may carry an items array; a tier
                // number outside 1 to 10 is stored but never drawn.
                for (JsonElement e : root.getAsJsonObject("globalRewards").getAsJsonArray("tiers")) {
                    JsonObject tier = e.getAsJsonObject();
                    tierItems.put(tier.get("tier").getAsInt(), readItems(tier.get("items")));
                }
            }
            if (root.has("speciesRewards")) {
                for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("speciesRewards").entrySet()) {
                    speciesRewardItems.put(TaskDatabase.normalizeKey(e.getKey()), readItems(e.getValue()));
                }
            }
        } catch (Exception ignored) {
            // Empty or unreadable snapshot: open with no progress
        }
    }

    @Override
    protected void method_25426() {
        // Rebuilt on every run, so species whose task lists became empty or non-empty since the
        // last run are dropped or added.
        speciesKeys.clear();
        for (String key : TaskDatabase.get().getAllTasks().keySet()) {
            if (!tasksOf(key).isEmpty()) speciesKeys.add(key);
        }
        Collections.sort(speciesKeys);

        // A selection still in the list is kept across runs; otherwise the last species saved in
        // ClientPrefs is used, then the first in sort order, then null when no species has tasks.
        if (selectedKey == null || !speciesKeys.contains(selectedKey)) {
            String last = TaskDatabase.normalizeKey(ClientPrefs.getLastSpecies());
            selectedKey = speciesKeys.contains(last) ? last : (speciesKeys.isEmpty() ? null : speciesKeys.get(0));
        }

        // Example with field_22789 = 480 and field_22790 = 270: list 18 to 128, center 138 to 267,
        // right 277 to 462, bottom 254, tasks 54 to 174, species reward from 180, tiers from 62.
        listX = 18;
        centerX1 = listX + LEFT_W + 10;
        rightX2 = this.field_22789 - 18;
        rightX1 = rightX2 - RIGHT_W;
        centerX2 = rightX1 - 10;
        bottom = this.field_22790 - 16;
        taskTop = TOP + 14;
        taskBottom = bottom - 80;
        rewardTop = taskBottom + 6;
        tierTop = TOP + 22;

        // The edit button exists only in edit mode with a selection; its lambda reads selectedKey
        // at click time and opens TaskEditorScreen with this screen as parent.
        editButton = null;
        if (CobblemonResearchTasksClient.editMode && selectedKey != null) {
            editButton = new CustomButton(rightX2 - 70, 14, 70, 16, "Edit Tasks",
                    () -> this.field_22787.method_1507(new TaskEditorScreen(this, selectedKey)));
        }
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25296(0, 0, this.field_22789, this.field_22790, COLOR_BACKGROUND, 0xF0000000);

        // Main panel
        context.method_25294(8, 8, this.field_22789 - 8, this.field_22790 - 8, COLOR_PANEL);
        drawBorder(context, 8, 8, this.field_22789 - 8, this.field_22790 - 8, COLOR_BORDER);
        context.method_51433(this.field_22793, "§lResearch Tasks", listX, 18, COLOR_TEXT, false);
        context.method_25294(9, TOP - 8, this.field_22789 - 9, TOP - 7, COLOR_BORDER);

        // Cleared before the render helpers add this draw's claim buttons, so the lists never keep
        // buttons from earlier draws or from a previously selected species.
        buttons.clear();
        tierButtons.clear();
        renderSpeciesList(context, mouseX, mouseY);
        renderTasks(context);
        renderSpeciesReward(context);
        renderTiers(context);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);

        if (editButton != null) {
            editButton.render(context, this.field_22793, mouseX, mouseY);
        }
        for (CustomButton b : buttons) {
            b.render(context, this.field_22793, mouseX, mouseY);
        }
        // Tier buttons use the same method_44379 and method_44380 bounds as the tier list, the
        // band in which method_25402 accepts their clicks.
        context.method_44379(rightX1, tierTop, rightX2, bottom);
        for (CustomButton b : tierButtons) {
            b.render(context, this.field_22793, mouseX, mouseY);
        }
        context.method_44380();
    }

    private void renderSpeciesList(class_332 context, int mouseX, int mouseY) {
        drawBorder(context, listX - 1, TOP - 1, listX + LEFT_W + 1, bottom + 1, COLOR_BORDER);
        context.method_44379(listX, TOP, listX + LEFT_W, bottom);
        // Rows start speciesScroll above TOP. Only rows overlapping TOP to bottom are drawn, but y
        // advances for every key, so each row stays at index times ROW_H.
        int y = TOP - speciesScroll;
        for (String key : speciesKeys) {
            if (y + ROW_H > TOP && y < bottom) {
                // Hover also requires the cursor to be inside the list's vertical bounds, so a row
                // that is partly scrolled out is not highlighted by a cursor above or below the
                // list.
                boolean hovering = mouseX >= listX && mouseX < listX + LEFT_W && mouseY >= y && mouseY < y + ROW_H
                        && mouseY >= TOP && mouseY < bottom;
                // The selected row's highlight takes precedence over hover.
                if (key.equals(selectedKey)) {
                    context.method_25294(listX, y, listX + LEFT_W, y + ROW_H, COLOR_PRIMARY);
                } else if (hovering) {
                    context.method_25294(listX, y, listX + LEFT_W, y + ROW_H, COLOR_CARD);
                }
                context.method_51433(this.field_22793, trim(formatSpeciesName(key), LEFT_W - 8), listX + 4, y + 3, COLOR_TEXT, false);
            }
            y += ROW_H;
        }
        context.method_44380();
    }

    private void renderTasks(class_332 context) {
        if (selectedKey == null) {
            context.method_51433(this.field_22793, "No species have tasks yet.", centerX1, TOP, COLOR_TEXT_DIM, false);
            return;
        }
        context.method_51433(this.field_22793, "§l" + trim(formatSpeciesName(selectedKey), centerX2 - centerX1), centerX1, TOP, COLOR_TEXT, false);

        JsonObject entry = speciesEntry(selectedKey);
        // A species missing from the snapshot gives an empty entry, so each of its tasks shows 0
        // progress and Not done.
        JsonObject progress = entry.has("progress") ? entry.getAsJsonObject("progress") : new JsonObject();
        Set<String> completed = new HashSet<>();
        if (entry.has("completed")) {
            for (JsonElement e : entry.getAsJsonArray("completed")) completed.add(e.getAsString());
        }

        context.method_44379(centerX1, taskTop, centerX2, taskBottom);
        int y = taskTop - taskScroll;
        for (TaskDefinition t : tasksOf(selectedKey)) {
            if (y + TASK_H > taskTop && y < taskBottom) {
                int target = targetOf(t);
                // Progress is looked up by task id; a task with no id, or with no progress entry,
                // counts as 0.
                int p = t.id != null && progress.has(t.id) ? progress.get(t.id).getAsInt() : 0;
                // A task is done when its id is listed in completed or its progress reached the
                // target; a done task shows target / target even if its recorded progress is
                // lower.
                boolean done = completed.contains(t.id) || p >= target;

                context.method_25294(centerX1, y, centerX2, y + TASK_H - 2, COLOR_CARD);
                if (done) context.method_25294(centerX1, y, centerX1 + 2, y + TASK_H - 2, COLOR_SUCCESS);

                // A non-blank title is used as is; otherwise MasteryManager builds a label from
                // the species key and the task.
                String label = t.title != null && !t.title.isBlank() ? t.title : MasteryManager.get().buildTaskLabel(selectedKey, t);
                context.method_51433(this.field_22793, trim(label, centerX2 - centerX1 - 12), centerX1 + 6, y + 3, COLOR_TEXT, false);
                context.method_51433(this.field_22793, (done ? target : Math.min(p, target)) + " / " + target,
                        centerX1 + 6, y + 13, COLOR_TEXT_DIM, false);
                String status = done ? "§a✔ Done" : "§7Not done";
                // The status is right-aligned at centerX2 - 6 by subtracting its method_1727
                // value.
                context.method_51433(this.field_22793, status, centerX2 - 6 - this.field_22793.method_1727(status), y + 13, COLOR_TEXT, false);
            }
            y += TASK_H;
        }
        context.method_44380();
    }

    private void renderSpeciesReward(class_332 context) {
        if (selectedKey == null) return;
        context.method_51433(this.field_22793, "§lSpecies Reward", centerX1, rewardTop + 3, COLOR_TEXT, false);

        // The key is copied into a local, so the claim lambda sends the species the button was
        // built for, not the one selected at click time.
        String key = selectedKey;
        List<String> items = speciesRewardItems.getOrDefault(key, Collections.emptyList());
        JsonObject entry = speciesEntry(key);
        boolean allCompleted = entry.has("allCompleted") && entry.get("allCompleted").getAsBoolean();
        // A claimed reward shows Claimed; otherwise a Claim button appears only when the snapshot
        // says allCompleted and there are items to give.
        if (claimedSpecies.contains(key)) {
            context.method_51433(this.field_22793, "§aClaimed", centerX2 - this.field_22793.method_1727("Claimed"), rewardTop + 3, COLOR_TEXT, false);
        } else if (allCompleted && !items.isEmpty()) {
            buttons.add(new CustomButton(centerX2 - 50, rewardTop, 50, 14, "Claim", () -> {
                ClientPlayNetworking.send(new ClaimSpeciesRewardPayload(key));
                // Marking the claim locally replaces the button with Claimed from the next draw
                // on, so it cannot be pressed twice in this screen.
                claimedSpecies.add(key);
            }));
        }

        int y = rewardTop + 18;
        if (items.isEmpty()) {
            context.method_51433(this.field_22793, "No reward items", centerX1 + 6, y, COLOR_TEXT_DIM, false);
        }
        for (String item : items) {
            // Item lines stop before passing bottom; later items are not shown, and this area does
            // not scroll.
            if (y + 8 > bottom) break;
            context.method_51433(this.field_22793, trim(item, centerX2 - centerX1 - 6), centerX1 + 6, y, COLOR_TEXT_DIM, false);
            y += 10;
        }
    }

    private void renderTiers(class_332 context) {
        // The percentage is an integer rounded down: 7 of 30 tasks gives 23, and the bar then
        // fills 185 * 23 / 100 = 42 of RIGHT_W.
        int pct = totalTasks > 0 ? completedTasks * 100 / totalTasks : 0;
        context.method_51433(this.field_22793, "§lOverall: " + pct + "%", rightX1, TOP, COLOR_TEXT, false);
        String counts = completedTasks + " / " + totalTasks;
        context.method_51433(this.field_22793, counts, rightX2 - this.field_22793.method_1727(counts), TOP, COLOR_TEXT_DIM, false);
        context.method_25294(rightX1, TOP + 12, rightX2, TOP + 16, COLOR_CARD);
        context.method_25294(rightX1, TOP + 12, rightX1 + RIGHT_W * pct / 100, TOP + 16, COLOR_SUCCESS);

        context.method_44379(rightX1, tierTop, rightX2, bottom);
        int y = tierTop - tierScroll;
        // There are exactly ten tiers, and tier n unlocks at n * 10 percent; a tier missing from
        // the snapshot shows No reward items and never gets a Claim button.
        for (int tier = 1; tier <= 10; tier++) {
            List<String> items = tierItems.getOrDefault(tier, Collections.emptyList());
            // The height comes from tierHeight, so the drawing and the scroll limit in
            // method_25401 agree.
            int h = tierHeight(items);
            if (y + h > tierTop && y < bottom) {
                context.method_25294(rightX1, y, rightX2, y + h - 2, COLOR_CARD);
                context.method_51433(this.field_22793, "§l" + (tier * 10) + "%", rightX1 + 4, y + 4, pct >= tier * 10 ? COLOR_TEXT : COLOR_TEXT_DIM, false);
                if (claimedGlobal.contains(tier)) {
                    context.method_51433(this.field_22793, "§aClaimed", rightX2 - 4 - this.field_22793.method_1727("Claimed"), y + 4, COLOR_TEXT, false);
                } else if (pct >= tier * 10 && !items.isEmpty()) {
                    // The loop variable is copied into a final local so the lambda can capture it.
                    final int t = tier;
                    tierButtons.add(new CustomButton(rightX2 - 44, y + 2, 40, 12, "Claim", () -> {
                        ClientPlayNetworking.send(new ClaimGlobalRewardPayload(t));
                        claimedGlobal.add(t);
                    }));
                }
                int iy = y + 16;
                if (items.isEmpty()) {
                    context.method_51433(this.field_22793, "No reward items", rightX1 + 4, iy, COLOR_TEXT_DIM, false);
                }
                for (String item : items) {
                    context.method_51433(this.field_22793, trim(item, RIGHT_W - 6), rightX1 + 4, iy, COLOR_TEXT_DIM, false);
                    iy += 10;
                }
            }
            y += h;
        }
        context.method_44380();
    }

    // Input handling
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only button 0 is handled here; other buttons go straight to super.
        if (button != 0) return super.method_25402(mouseX, mouseY, button);

        // The order of checks is the edit button, the species claim button, the tier claim
        // buttons, then list rows, and the first hit consumes the click. A button responds only if
        // the last draw left it hovered.
        if (editButton != null && editButton.mouseClicked(mouseX, mouseY, button)) return true;
        for (CustomButton b : buttons) {
            if (b.mouseClicked(mouseX, mouseY, button)) return true;
        }
        // Tier buttons count only inside the tier band, so a button scrolled out of view cannot be
        // hit.
        if (mouseY >= tierTop && mouseY < bottom) {
            for (CustomButton b : tierButtons) {
                if (b.mouseClicked(mouseX, mouseY, button)) return true;
            }
        }

        if (mouseX >= listX && mouseX < listX + LEFT_W && mouseY >= TOP && mouseY < bottom) {
            // The row index comes from the click position: mouseY 75 with speciesScroll 14 gives
            // (75 - 40 + 14) / 14 = 3, the fourth key. A click below the last row gives an index
            // past the end and falls through.
            int i = (int) (mouseY - TOP + speciesScroll) / ROW_H;
            if (i >= 0 && i < speciesKeys.size()) {
                selectedKey = speciesKeys.get(i);
                // The pick is saved to ClientPrefs, and taskScroll resets to the top because the
                // old offset belonged to another species.
                ClientPrefs.setLastSpecies(selectedKey);
                taskScroll = 0;
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // The area is chosen by mouseX alone: left of centerX1 scrolls the species list, left of
        // rightX1 scrolls the tasks, and anything else scrolls the tiers. The event is always
        // reported as handled.
        if (mouseX < centerX1) {
            speciesScroll = scrolled(speciesScroll, speciesKeys.size() * ROW_H, bottom - TOP, verticalAmount);
        } else if (mouseX < rightX1) {
            // With no selection, tasksOf gives an empty list, so the limit is 0 and taskScroll
            // stays 0.
            taskScroll = scrolled(taskScroll, tasksOf(selectedKey).size() * TASK_H, taskBottom - taskTop, verticalAmount);
        } else {
            int total = 0;
            // Sums the same heights renderTiers uses; ten tiers with one item each give 10 * 30 =
            // 300.
            for (int tier = 1; tier <= 10; tier++) total += tierHeight(tierItems.getOrDefault(tier, Collections.emptyList()));
            tierScroll = scrolled(tierScroll, total, bottom - tierTop, verticalAmount);
        }
        return true;
    }

    // Helper methods
    private int scrolled(int offset, int contentH, int visibleH, double amount) {
        // Each scroll unit moves 20, and positive amounts move toward the top. For example,
        // contentH 400, visibleH 200, offset 190 and amount -1 give 210, which is clamped to 200;
        // content shorter than the view gives a limit of 0.
        int maxScroll = Math.max(0, contentH - visibleH);
        return (int) Math.max(0, Math.min(maxScroll, offset - amount * 20));
    }

    private int tierHeight(List<String> items) {
        // The height is 20 of header plus 10 per item line, with at least one line for the No
        // reward items text: 0 or 1 items give 30, and 3 items give 50.
        return 20 + 10 * Math.max(1, items.size());
    }

    private List<TaskDefinition> tasksOf(String key) {
        // A null key, a species without tasks, or a null task list all give an empty list, which
        // callers treat as no tasks.
        SpeciesTasks st = key == null ? null : MasteryManager.get().getSpeciesTasks(key);
        return st != null && st.tasks != null ? st.tasks : Collections.emptyList();
    }

    private int targetOf(TaskDefinition t) {
        // FRIENDSHIP_AT_LEAST targets the friendship value and falls back to amount; EVOLVE_THIS
        // is always 1; other types use amount, defaulting to 1. Results are at least 1, so amount
        // 0 still needs 1.
        if (t.type == TaskType.FRIENDSHIP_AT_LEAST) return Math.max(1, t.friendship != null ? t.friendship : t.getAmountOrDefault(1));
        if (t.type == TaskType.EVOLVE_THIS) return 1;
        return Math.max(1, t.getAmountOrDefault(1));
    }

    private JsonObject speciesEntry(String key) {
        // The exact key is tried first. If it is absent, a linear scan compares each snapshot key
        // after normalizeKey, so a snapshot keyed in another form still matches. Missing or
        // non-object entries give an empty object.
        JsonElement el = speciesSnap.get(key);
        if (el == null) {
            for (Map.Entry<String, JsonElement> e : speciesSnap.entrySet()) {
                if (TaskDatabase.normalizeKey(e.getKey()).equals(key)) { el = e.getValue(); break; }
            }
        }
        return el != null && el.isJsonObject() ? el.getAsJsonObject() : new JsonObject();
    }

    private static List<String> readItems(JsonElement arr) {
        List<String> out = new ArrayList<>();
        // Missing or non-array input gives an empty list; each element must be an object, because
        // getAsJsonObject is called on it.
        if (arr == null || !arr.isJsonArray()) return out;
        for (JsonElement e : arr.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if (!o.has("id") || o.get("id").isJsonNull()) continue;
            // Entries without an id, or with a null id, are skipped, and count defaults to 1; id
            // minecraft:diamond with count 3 gives 3 x minecraft:diamond.
            out.add((o.has("count") ? o.get("count").getAsInt() : 1) + " x " + o.get("id").getAsString());
        }
        return out;
    }

    private String trim(String text, int maxW) {
        // Text that fits is returned as is; otherwise characters are dropped from the end until
        // the text plus ... fits, and if nothing fits the result is ... alone.
        if (this.field_22793.method_1727(text) <= maxW) return text;
        while (!text.isEmpty() && this.field_22793.method_1727(text + "...") > maxW) {
            text = text.substring(0, text.length() - 1);
        }
        return text + "...";
    }

    private String formatSpeciesName(String key) {
        if (key == null || key.isEmpty()) return "Unknown";
        // Drops everything up to the first colon and uppercases the first letter, so mod:bulbasaur
        // gives Bulbasaur; a key ending in a colon gives an empty name.
        String name = key.contains(":") ? key.substring(key.indexOf(":") + 1) : key;
        if (name.length() > 0) {
            name = name.substring(0, 1).toUpperCase() + name.substring(1);
        }
        return name;
    }

    private void drawBorder(class_332 context, int x1, int y1, int x2, int y2, int color) {
        // Draws four method_25294 strips, each one unit thick, along the inner edges of x1 to x2
        // and y1 to y2.
        context.method_25294(x1, y1, x2, y1 + 1, color);
        context.method_25294(x1, y2 - 1, x2, y2, color);
        context.method_25294(x1, y1, x1 + 1, y2, color);
        context.method_25294(x2 - 1, y1, x2, y2, color);
    }

    /**
     * A button drawn and hit-tested by this screen itself. hovered is set only in render, so a
     * click counts only if the last render saw the cursor over the button.
     */
    private static class CustomButton {
        private final int x, y, width, height;
        private final String text;
        private final Runnable onClick;
        private boolean hovered = false;

        public CustomButton(int x, int y, int width, int height, String text, Runnable onClick) {
            this.x = x; this.y = y; this.width = width; this.height = height; this.text = text; this.onClick = onClick;
        }

        public void render(class_332 context, class_327 textRenderer, int mouseX, int mouseY) {
            // The bounds include x + width and y + height.
            hovered = mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
            context.method_25294(x, y, x + width, y + height, hovered ? COLOR_PRIMARY_HOVER : COLOR_PRIMARY);
            int textWidth = textRenderer.method_1727(text);
            // The text is centered: on a 50-wide button, text 26 wide starts 12 in, and the
            // vertical offset assumes text 8 tall.
            context.method_51433(textRenderer, "§f" + text, x + (width - textWidth) / 2, y + (height - 8) / 2, 0xFFFFFFFF, true);
        }

        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            if (button == 0 && hovered) { onClick.run(); return true; }
            return false;
        }
    }
}
