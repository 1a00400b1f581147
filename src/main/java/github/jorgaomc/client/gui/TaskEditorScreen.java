/*
 * Lets a player edit the task list of one species: the constructor copies the stored tasks into
 * editableTasks, and the screen draws them as scrollable cards with delete buttons, plus five
 * hand-drawn CustomButtons. Edits stay local until saveAndClose serializes the list with Gson and
 * sends it with the species key in a SaveTasksPayload. Loading a preset first requests the preset
 * list, and the receiver registered in method_25426 opens PresetLoadDialog when the response
 * arrives. Drawing and click handling each recompute the same panel and card geometry, so a layout
 * change must be made in both places.
 */
package github.jorgaomc.client.gui;

import com.google.gson.Gson;

import github.jorgaomc.network.LoadPresetPayload;
import github.jorgaomc.network.PresetListRequestPayload;
import github.jorgaomc.network.PresetListResponsePayload;
import github.jorgaomc.network.SavePresetPayload;
import github.jorgaomc.network.SaveTasksPayload;
import github.jorgaomc.storage.MasteryManager;
import github.jorgaomc.tasks.SpeciesTasks;
import github.jorgaomc.tasks.TaskDefinition;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class TaskEditorScreen extends class_437 {

    /**
     * Screen handed to method_1507 whenever the editor closes, whether by save, cancel, preset
     * load or method_25419.
     */
    private final class_437 parent;
    private final String speciesKey;
    /**
     * Working list that all edits touch; it is a separate ArrayList, so adding or removing here
     * leaves the stored list alone until saveAndClose sends it.
     */
    private List<TaskDefinition> editableTasks = new ArrayList<>();
    /**
     * Pixels scrolled down from the top of the list, kept between 0 and the maximum computed in
     * method_25401.
     */
    private int scrollOffset = 0;
    /**
     * Reset to -1 at the start of every list draw and set to the index of the card under the
     * mouse.
     */
    private int hoveredTaskIndex = -1;

    // Color scheme
    private static final int COLOR_PRIMARY = 0xFF2563EB;        // Blue
    private static final int COLOR_PRIMARY_HOVER = 0xFF1D4ED8;  // Darker blue
    private static final int COLOR_DANGER = 0xFFEF4444;         // Red
    private static final int COLOR_DANGER_HOVER = 0xFFDC2626;   // Darker red
    private static final int COLOR_SUCCESS = 0xFF10B981;        // Green
    private static final int COLOR_BACKGROUND = 0xF0111827;     // Dark background
    private static final int COLOR_PANEL = 0xF01F2937;          // Slightly lighter
    private static final int COLOR_CARD = 0xE0374151;           // Card background
    private static final int COLOR_BORDER = 0x40374151;         // Border
    private static final int COLOR_TEXT = 0xFFE5E7EB;           // Light text
    private static final int COLOR_TEXT_DIM = 0xFF9CA3AF;       // Dimmed text

    // Buttons
    private CustomButton addButton;
    /**
     * Buttons are created in method_25426 and stay null before it runs, which is why rendering and
     * click handling check each one for null.
     */
    private CustomButton saveButton;
    private CustomButton cancelButton;
    private CustomButton savePresetButton;
    private CustomButton loadPresetButton;


    public TaskEditorScreen(class_437 parent, String speciesKey) {
        super(class_2561.method_43470("Edit Tasks"));
        this.parent = parent;
        this.speciesKey = speciesKey;

        // Load existing tasks
        SpeciesTasks tasks = MasteryManager.get().getSpeciesTasks(speciesKey);
        // With no stored entry or no task list the editor simply starts empty.
        if (tasks != null && tasks.tasks != null) {
            editableTasks.addAll(tasks.tasks);
        }
    }

    @Override
    protected void method_25426() {
        int centerX = this.field_22789 / 2;
        // Bottom-row buttons sit 40 px above the lower edge, inside the 90 px strip the panel
        // leaves free below itself.
        int bottomY = this.field_22790 - 40;

        // Add new task button
        addButton = new CustomButton(centerX - 160, bottomY, 110, 24, "+ Add New Task", () -> {
            // The dialog gets this screen as its parent and addTask as its callback, so a created
            // task is appended to editableTasks.
            this.field_22787.method_1507(new TaskCreationDialog(this, speciesKey, this::addTask));
        });

        // Save button
        saveButton = new CustomButton(centerX - 40, bottomY, 80, 24, "\ud83d\udcbe Save", this::saveAndClose);

        // Cancel button
        cancelButton = new CustomButton(centerX + 50, bottomY, 110, 24, "Cancel", () -> this.field_22787.method_1507(parent));

        // Preset buttons in top-right
        int panelW = Math.min(700, this.field_22789 - 80);
        // Same panel maths as the drawing code: a width of 1000 gives panelW 700 and panelX 150, a
        // width of 500 gives panelW 420 and panelX 40. The preset buttons sit 200 and 100 px left
        // of the panel's right edge, each 90 wide, leaving 10 px gaps.
        int panelX = (this.field_22789 - panelW) / 2;
        savePresetButton = new CustomButton(panelX + panelW - 200, 35, 90, 20, "Save Preset", this::openSavePresetDialog);
        loadPresetButton = new CustomButton(panelX + panelW - 100, 35, 90, 20, "Load Preset", this::openLoadPresetDialog);

        // Register preset list response receiver, in place of one an earlier editor or init left
        ClientPlayNetworking.unregisterReceiver(PresetListResponsePayload.TYPE);
        // The lambda captures this editor, so the preset dialog opened on a response returns to
        // this instance and loads through its loadPreset.
        ClientPlayNetworking.registerReceiver(PresetListResponsePayload.TYPE, (payload, context) -> {
            // The screen change is queued through context.client().execute instead of being made
            // directly in the receiver.
            context.client().execute(() -> {
                this.field_22787.method_1507(new PresetLoadDialog(this, payload.presets(), this::loadPreset));
            });
        });
    }

    private void openSavePresetDialog() {
        // The payload carries only the chosen name; editableTasks is not sent with it.
        this.field_22787.method_1507(new PresetNameDialog(this, name -> {
            ClientPlayNetworking.send(new SavePresetPayload(name));
        }));
    }

    private void openLoadPresetDialog() {
        // Nothing is sent unless the player confirms; the preset list dialog itself opens later,
        // from the receiver, once the server answers.
        this.field_22787.method_1507(new ConfirmationDialog(this, "Load Preset?",
                "All unsaved changes will be lost.",
                () -> {
                    // Request preset list from server
                    ClientPlayNetworking.send(new PresetListRequestPayload());
                }));
    }

    /**
     * Returns to the parent straight after sending, without waiting for a reply, so editableTasks
     * is discarded rather than refreshed.
     */
    private void loadPreset(String presetName) {
        ClientPlayNetworking.send(new LoadPresetPayload(presetName));
        // Close editor
        this.field_22787.method_1507(parent);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Semi-transparent background
        context.method_25296(0, 0, this.field_22789, this.field_22790, COLOR_BACKGROUND, 0xF0000000);

        // Main panel
        int panelW = Math.min(700, this.field_22789 - 80);
        // The panel starts at y 30 and ends 90 px above the bottom edge, leaving room for the
        // button row at height minus 40.
        int panelH = this.field_22790 - 120;
        int panelX = (this.field_22789 - panelW) / 2;
        int panelY = 30;

        context.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, COLOR_PANEL);
        drawBorder(context, panelX, panelY, panelX + panelW, panelY + panelH, COLOR_BORDER);

        // Header
        String speciesName = formatSpeciesName(speciesKey);
        String headerText = "\u00a7lTask Editor: \u00a7r\u00a7f" + speciesName;
        int headerW = this.field_22793.method_1727(headerText);
        context.method_25303(this.field_22793, headerText, (this.field_22789 - headerW) / 2, panelY + 20, COLOR_TEXT);

        // Pluralizes by count: 1 gives "1 task configured", 0 or 2 give "0 tasks" or "2 tasks".
        String subtitle = "\u00a77" + editableTasks.size() + " task" + (editableTasks.size() != 1 ? "s" : "") + " configured";
        int subtitleW = this.field_22793.method_1727(subtitle);
        context.method_51433(this.field_22793, subtitle, (this.field_22789 - subtitleW) / 2, panelY + 36, COLOR_TEXT_DIM, false);

        // Task list area
        int listY = panelY + 60;
        // The list runs from panelY+60 to 20 px above the panel bottom; with a height of 480,
        // panelH is 360, the list starts at 90 and is 280 tall, the same band the click code
        // derives from height minus 200.
        int listH = panelH - 80;

        if (editableTasks.isEmpty()) {
            // Empty state
            String emptyText = "\u00a78No tasks yet. Click '+ Add New Task' to get started!";
            int emptyW = this.field_22793.method_1727(emptyText);
            context.method_51433(this.field_22793, emptyText, (this.field_22789 - emptyW) / 2, listY + listH / 2 - 10, COLOR_TEXT_DIM, false);
        } else {
            // Render task list
            renderTaskList(context, panelX + 20, listY, panelW - 40, listH, mouseX, mouseY);
        }

    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The buttons are drawn after the super call so they end up on top of what it draws.
        super.method_25394(context, mouseX, mouseY, delta);

        // Render buttons manually after custom rendering
        if (addButton != null) {
            addButton.render(context, this.field_22793, mouseX, mouseY);
        }
        if (saveButton != null) {
            saveButton.render(context, this.field_22793, mouseX, mouseY);
        }
        if (cancelButton != null) {
            cancelButton.render(context, this.field_22793, mouseX, mouseY);
        }
        if (savePresetButton != null) {
            savePresetButton.render(context, this.field_22793, mouseX, mouseY);
        }
        if (loadPresetButton != null) {
            loadPresetButton.render(context, this.field_22793, mouseX, mouseY);
        }
    }

    /**
     * Cards are 56 px tall with an 8 px gap, a 64 px stride that method_25401 also assumes; the
     * scissor is widened by 10 px on each side so card edges are not clipped.
     */
    private void renderTaskList(class_332 context, int x, int y, int w, int h, int mouseX, int mouseY) {
        // Enable scissor for scrolling
        enableScissor(context, x - 10, y, x + w + 10, y + h);

        // The first card starts scrollOffset pixels above the list top, so scrolling shifts every
        // card up by the same amount.
        int itemY = y - scrollOffset;
        hoveredTaskIndex = -1;

        for (int i = 0; i < editableTasks.size(); i++) {
            TaskDefinition task = editableTasks.get(i);
            int cardH = 56;

            // Only cards overlapping the visible band are drawn. With y 90, h 280 and scrollOffset
            // 100, card 0 spans -10 to 46 and is skipped, while card 1 spans 54 to 110 and is
            // drawn, clipped by the scissor.
            if (itemY + cardH >= y && itemY < y + h) {
                boolean hovering = mouseX >= x && mouseX <= x + w && mouseY >= itemY && mouseY <= itemY + cardH;
                if (hovering) hoveredTaskIndex = i;

                int cardColor = hovering ? COLOR_CARD : 0xD0374151;
                context.method_25294(x, itemY, x + w, itemY + cardH, cardColor);

                // Card border
                drawBorder(context, x, itemY, x + w, itemY + cardH,
                        hovering ? 0x60475569 : COLOR_BORDER);

                // Task number badge
                String badge = "#" + (i + 1);
                // The badge is 12 px wider than its text, and the title is placed after it, so
                // titles shift right once there are ten or more tasks.
                int badgeW = this.field_22793.method_1727(badge) + 12;
                context.method_25294(x + 12, itemY + 12, x + 12 + badgeW, itemY + 28, COLOR_PRIMARY);
                context.method_51433(this.field_22793, "\u00a7f" + badge, x + 18, itemY + 16, 0xFFFFFFFF, false);

                // Task title
                String title = task.title != null && !task.title.isEmpty() ? task.title : task.type.toString();
                // Long titles are cut to 42 characters plus "...", so a 50-character title is
                // shown as 45 characters.
                if (title.length() > 45) {
                    title = title.substring(0, 42) + "...";
                }
                context.method_51433(this.field_22793, "\u00a7f" + title, x + 24 + badgeW, itemY + 16, COLOR_TEXT, false);

                // Task details
                String details = buildTaskDetails(task);
                context.method_51433(this.field_22793, details, x + 16, itemY + 36, COLOR_TEXT_DIM, false);

                // Delete button
                int deleteW = 70;
                int deleteH = 22;
                // The delete button is right-aligned 12 px inside the card and spans 17 to 39 px
                // down its 56 px height; method_25402 repeats these numbers for hit testing.
                int deleteX = x + w - deleteW - 12;
                int deleteY = itemY + 17;

                boolean deleteHover = mouseX >= deleteX && mouseX <= deleteX + deleteW &&
                        mouseY >= deleteY && mouseY <= deleteY + deleteH;

                int deleteColor = deleteHover ? COLOR_DANGER_HOVER : COLOR_DANGER;
                context.method_25294(deleteX, deleteY, deleteX + deleteW, deleteY + deleteH, deleteColor);

                String deleteText = "\u00a7f\u2715 Delete";
                int deleteTextW = this.field_22793.method_1727(deleteText);
                context.method_51433(this.field_22793, deleteText,
                        deleteX + (deleteW - deleteTextW) / 2, deleteY + 7, 0xFFFFFFFF, false);
            }

            // The position advances for skipped cards too, so every card keeps its place
            // regardless of what was drawn.
            itemY += cardH + 8;
        }

        // Disable scissor
        disableScissor(context);
    }

    /**
     * Appends a "Label: value " segment for each field that is set, with colour codes before label
     * and value, then trims the trailing space; amount 3 and move "tackle" give "§7Amount: §f3
     * §7Move: §ftackle".
     */
    private String buildTaskDetails(TaskDefinition task) {
        StringBuilder sb = new StringBuilder("\u00a77");

        // An amount is shown only above 1, so a missing amount, which defaults to 1 here, and an
        // explicit 1 look the same.
        int amt = task.getAmountOrDefault(1);
        if (amt > 1) {
            sb.append("Amount: \u00a7f").append(amt).append(" \u00a77");
        }

        if (task.targetSpecies != null && !task.targetSpecies.isEmpty()) {
            sb.append("Target: \u00a7f").append(task.targetSpecies).append(" \u00a77");
        }

        if (task.targetType != null && !task.targetType.isEmpty()) {
            sb.append("Type: \u00a7f").append(task.targetType).append(" \u00a77");
        }

        if (task.friendship != null && task.friendship > 0) {
            sb.append("Friendship: \u00a7f").append(task.friendship).append(" \u00a77");
        }

        if (task.move != null && !task.move.isEmpty()) {
            sb.append("Move: \u00a7f").append(task.move);
        }

        String result = sb.toString().trim();
        // When nothing was appended only the leading colour code is left, and it is replaced by a
        // placeholder message.
        return result.equals("\u00a77") ? "\u00a78No additional parameters" : result;
    }

    /**
     * Drops everything up to the first colon and upper-cases the first letter, so "ns:fox" becomes
     * "Fox"; a key ending in a colon yields an empty name.
     */
    private String formatSpeciesName(String key) {
        if (key == null || key.isEmpty()) return "Unknown";

        String name = key.contains(":") ? key.substring(key.indexOf(":") + 1) : key;
        if (name.length() > 0) {
            name = name.substring(0, 1).toUpperCase() + name.substring(1);
        }
        return name;
    }

    // Input handling
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only left clicks are handled here; any other button goes straight to the superclass.
        if (button != 0) return super.method_25402(mouseX, mouseY, button);

        // Check buttons first
        if (addButton != null && addButton.mouseClicked(mouseX, mouseY, button)) {
            // Each button acts only if its last render found the mouse over it, and the first one
            // that handles the click ends the method.
            return true;
        }
        if (saveButton != null && saveButton.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        if (cancelButton != null && cancelButton.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        if (savePresetButton != null && savePresetButton.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        if (loadPresetButton != null && loadPresetButton.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }

        // Check delete buttons in task list
        int panelW = Math.min(700, this.field_22789 - 80);
        int panelX = (this.field_22789 - panelW) / 2;
        int listX = panelX + 20;
        int listW = panelW - 40;

        // Fixed to the panel top of 30 plus 60, the same list top renderTaskList uses.
        int listY = 90; // Panel top (30) + 60, as in the list drawing
        int itemY = listY - scrollOffset;

        for (int i = 0; i < editableTasks.size(); i++) {
            int cardH = 56;
            // The band height here, height minus 200, equals listH in the drawing code; the extra
            // mouseY check ignores clicks on the clipped, invisible parts of cards.
            if (itemY + cardH >= listY && itemY < listY + (this.field_22790 - 200) && mouseY >= listY && mouseY < listY + (this.field_22790 - 200)) {
                int deleteW = 70;
                int deleteH = 22;
                int deleteX = listX + listW - deleteW - 12;
                int deleteY = itemY + 17;

                if (mouseX >= deleteX && mouseX <= deleteX + deleteW &&
                        mouseY >= deleteY && mouseY <= deleteY + deleteH) {
                    // Removing and returning at once means one click deletes at most one task and
                    // the loop never runs on shifted indices.
                    editableTasks.remove(i);
                    return true;
                }
            }
            itemY += cardH + 8;
        }

        return super.method_25402(mouseX, mouseY, button);
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Uses the 64 px card stride: 10 tasks give 640 px, and with a height of 480 the visible
        // band is 280, so maxScroll is 360.
        int totalHeight = editableTasks.size() * 64;
        int visibleHeight = this.field_22790 - 200;
        int maxScroll = Math.max(0, totalHeight - visibleHeight);

        // Each unit of vertical scroll moves 20 px, positive amounts scrolling toward the top; the
        // result is clamped to 0..maxScroll and then truncated to an int.
        scrollOffset = (int) Math.max(0, Math.min(maxScroll, scrollOffset - verticalAmount * 20));
        return true;
    }

    /**
     * Callback given to TaskCreationDialog; new tasks always go to the end of the list.
     */
    private void addTask(TaskDefinition task) {
        editableTasks.add(task);
    }

    /**
     * Builds a fresh SpeciesTasks from the working list, sends it as JSON together with the
     * species key, then returns to the parent.
     */
    private void saveAndClose() {
        // Send modified tasks to server via network
        SpeciesTasks tasks = new SpeciesTasks();
        tasks.species = speciesKey;
        tasks.tasks = new ArrayList<>(editableTasks);

        String json = new Gson().toJson(tasks);
        ClientPlayNetworking.send(new SaveTasksPayload(speciesKey, json));

        this.field_22787.method_1507(parent);
    }

    /**
     * Goes back to the parent without sending anything, so unsaved edits are dropped.
     */
    @Override
    public void method_25419() {
        this.field_22787.method_1507(parent);
    }

    // Helper methods
    private void drawBorder(class_332 context, int x1, int y1, int x2, int y2, int color) {
        // Draws four one-pixel lines along the inside of the rectangle's edges.
        context.method_25294(x1, y1, x2, y1 + 1, color);
        context.method_25294(x1, y2 - 1, x2, y2, color);
        context.method_25294(x1, y1, x1 + 1, y2, color);
        context.method_25294(x2 - 1, y1, x2, y2, color);
    }

    private void enableScissor(class_332 ctx, int x1, int y1, int x2, int y2) {
        ctx.method_44379(x1, y1, x2, y2);
    }

    private void disableScissor(class_332 ctx) {
        ctx.method_44380();
    }

    /**
     * Simple clickable button drawn manually.
     */
    private static class CustomButton {
        /**
         * Geometry and action are fixed at construction; only hovered changes, and only during
         * render.
         */
        private final int x, y, width, height;
        private final String text;
        private final Runnable onClick;
        private boolean hovered = false;

        public CustomButton(int x, int y, int width, int height, String text, Runnable onClick) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.text = text;
            this.onClick = onClick;
        }

        public void render(class_332 context, class_327 textRenderer, int mouseX, int mouseY) {
            // Bounds are inclusive, so the pixel just past the right and bottom edges still counts
            // as hovered.
            hovered = mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;

            int bgColor = hovered ? COLOR_PRIMARY_HOVER : COLOR_PRIMARY;
            context.method_25294(x, y, x + width, y + height, bgColor);

            // Unhovered buttons get a bevel: a light top and left edge and a dark bottom and right
            // edge.
            if (!hovered) {
                // Light border when not hovered
                context.method_25294(x, y, x + width, y + 1, 0x30FFFFFF);
                context.method_25294(x, y, x + 1, y + height, 0x30FFFFFF);
                context.method_25294(x, y + height - 1, x + width, y + height, 0x30000000);
                context.method_25294(x + width - 1, y, x + width, y + height, 0x30000000);
            }

            int textWidth = textRenderer.method_1727(text);
            int textX = x + (width - textWidth) / 2;
            // Centres 8 px tall text vertically, so a 24 px button puts it at y+8.
            int textY = y + (height - 8) / 2;
            context.method_51433(textRenderer, "\u00a7f" + text, textX, textY, 0xFFFFFFFF, true);
        }

        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // Depends on hovered from the latest render, so a button that has never been drawn
            // cannot be clicked.
            if (button == 0 && hovered) {
                onClick.run();
                return true;
            }
            return false;
        }
    }
}
