/*
 * Builds a TaskDefinition for one species key through a panel of inputs. A grid of TaskType
 * buttons sets selectedType, and the needs* checks on that type decide which inputs are drawn,
 * take clicks, take keys and are read on save. Each frame, renderFields places the inputs, so
 * their hit areas follow the layout of the last draw. Mouse, key and character events try the
 * title input first and then each needed input, in one fixed order. The create button reads the
 * shown inputs into a new task and passes it to onSave; it, cancel and method_25419 then pass
 * parent to method_1507 on field_22787.
 */
package github.jorgaomc.client.gui;

import github.jorgaomc.tasks.TaskDefinition;
import github.jorgaomc.tasks.TaskType;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

public class TaskCreationDialog extends class_437 {
    private final class_437 parent;
    private final String speciesKey;
    private final Consumer<TaskDefinition> onSave;
    
    /**
     * The current type. Rendering, event routing and createAndSave all read it through the needs*
     * checks, so changing it changes what is shown, what gets input and what is saved. It starts
     * as CAPTURE_THIS.
     */
    private TaskType selectedType = TaskType.CAPTURE_THIS;
    
    // Input fields
    private CustomTextField titleField;
    /**
     * Every input but the title is built at 0,0, and renderFieldAt moves it into its layout cell
     * before each draw.
     */
    private CustomTextField amountField;
    private CustomTextField targetSpeciesField;
    private CustomTextField targetTypeField;
    private CustomTextField friendshipField;
    private CustomTextField moveField;
    
    // Color palette
    private static final int COLOR_PRIMARY = 0xFF2563EB;
    private static final int COLOR_PRIMARY_HOVER = 0xFF1D4ED8;
    private static final int COLOR_SECONDARY = 0xFF10B981;
    
    private static final int COLOR_BACKGROUND = 0xF0111827;
    private static final int COLOR_PANEL = 0xF01F2937;
    private static final int COLOR_CARD = 0xE0374151;
    private static final int COLOR_BORDER = 0x40374151;
    
    private static final int COLOR_TEXT = 0xFFE5E7EB;
    private static final int COLOR_TEXT_DIM = 0xFF9CA3AF;
    private static final int COLOR_INPUT_BG = 0xFF1F2937;
    /**
     * Index into TaskType.values() of the type button under the mouse, or -1 for none.
     * renderTaskTypeSelector resets it and sets it on every pass, and method_25394 reads it to
     * pick a tooltip.
     */
    private int hoveredTypeIndex = -1;
    
    // Buttons
    private CustomButton createButton;
    private CustomButton cancelButton;
    
    /**
     * speciesKey is used only in the subtitle, through formatSpeciesName. onSave gets one new task
     * for each press of the create button.
     */
    public TaskCreationDialog(class_437 parent, String speciesKey, Consumer<TaskDefinition> onSave) {
        super(class_2561.method_43470("Create New Task"));
        this.parent = parent;
        this.speciesKey = speciesKey;
        this.onSave = onSave;
    }
    
    /**
     * Builds all inputs and both buttons once, with length limits. amount starts as "1", so it
     * parses unless the user edits it. Only the title gets its final place here, centred at y 165.
     * The buttons are 100 wide and sit 40 above the bottom edge: the left one spans centerX-105 to
     * centerX-5, and the right one starts at centerX+5. Their positions come from field_22789 and
     * field_22790 at the moment this runs.
     */
    @Override
    protected void method_25426() {
        int centerX = this.field_22789 / 2;
        int panelW = 480;
        int panelX = (this.field_22789 - panelW) / 2;
        
        int fieldW = 200;
        int fieldH = 20;
        int leftColX = panelX + 30;
        int rightColX = centerX + 10;
        int startY = 165;
        
        titleField = new CustomTextField(this.field_22793, centerX - fieldW/2, startY, fieldW, fieldH, 
            "Display Title", "e.g. Master Catcher");
        titleField.setMaxLength(128);
        
        amountField = new CustomTextField(this.field_22793, 0, 0, fieldW, fieldH, 
            "Amount", "e.g. 5");
        amountField.setText("1");
        amountField.setMaxLength(6);
        
        targetSpeciesField = new CustomTextField(this.field_22793, 0, 0, fieldW, fieldH, 
            "Target Species", "e.g. pikachu");
        targetSpeciesField.setMaxLength(64);
        
        targetTypeField = new CustomTextField(this.field_22793, 0, 0, fieldW, fieldH, 
            "Target Type", "e.g. electric");
        targetTypeField.setMaxLength(32);
        
        friendshipField = new CustomTextField(this.field_22793, 0, 0, fieldW, fieldH, 
            "Min Friendship", "0-255");
        friendshipField.setMaxLength(3);
        
        moveField = new CustomTextField(this.field_22793, 0, 0, fieldW, fieldH, 
            "Required Move", "e.g. tackle");
        moveField.setMaxLength(64);
        
        int buttonY = this.field_22790 - 40;
        createButton = new CustomButton(centerX - 105, buttonY, 100, 24, "Create Task", this::createAndSave);
        cancelButton = new CustomButton(centerX + 5, buttonY, 100, 24, "Cancel", () -> 
            this.field_22787.method_1507(parent));
    }
    
    /**
     * Fills the whole area with a gradient, then draws a 480-wide panel centred across, from y 15
     * down to 40 above the bottom. The header and subtitle are centred by measuring their widths.
     * The type grid starts at panelY + 45 = 60, and the click handler repeats that 60 as typeY;
     * both must change together or clicks miss the buttons.
     */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25296(0, 0, this.field_22789, this.field_22790, COLOR_BACKGROUND, 0xF0000000);
        
        int panelW = 480;
        int panelH = this.field_22790 - 40;
        int panelX = (this.field_22789 - panelW) / 2;
        int panelY = 15;
        
        context.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, COLOR_PANEL);
        drawBorder(context, panelX, panelY, panelX + panelW, panelY + panelH, COLOR_BORDER);
        
        // Header
        String headerText = "§lCreate New Task";
        int headerW = this.field_22793.method_1727(headerText);
        context.method_51433(this.field_22793, headerText, (this.field_22789 - headerW) / 2, 
            panelY + 15, COLOR_TEXT, false);
        
        String speciesName = formatSpeciesName(speciesKey);
        String subtitle = "§7for §f" + speciesName;
        int subtitleW = this.field_22793.method_1727(subtitle);
        context.method_51433(this.field_22793, subtitle, (this.field_22789 - subtitleW) / 2, 
            panelY + 28, COLOR_TEXT_DIM, false);
        
        // Task Type Selector
        renderTaskTypeSelector(context, panelX + 20, panelY + 45, panelW - 40, mouseX, mouseY);
    }
    
    /**
     * Calls super first, then the inputs and the two buttons. The tooltip comes last so it is
     * drawn over everything else.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        
        renderFields(context, mouseX, mouseY, delta);
        
        createButton.render(context, this.field_22793, mouseX, mouseY);
        cancelButton.render(context, this.field_22793, mouseX, mouseY);
        // The bounds check rejects the -1 that means nothing is hovered.
        if (hoveredTypeIndex >= 0 && hoveredTypeIndex < TaskType.values().length) {
            TaskType type = TaskType.values()[hoveredTypeIndex];
            String tooltip = getTaskTypeTooltip(type);
            if (tooltip != null) {
                // The box starts 12 pixels right of and 20 above the cursor, and is 16 wider than
                // the tooltip text so the text gets 8 pixels of padding on each side.
                int tooltipX = mouseX + 12;
                int tooltipY = mouseY - 20;
                int tooltipW = this.field_22793.method_1727(tooltip) + 16;
                int tooltipH = 24;
                
                context.method_25294(tooltipX, tooltipY, tooltipX + tooltipW, tooltipY + tooltipH, 0xE01F2937);
                drawBorder(context, tooltipX, tooltipY, tooltipX + tooltipW, tooltipY + tooltipH, COLOR_PRIMARY);
                context.method_51433(this.field_22793, "§f" + tooltip, tooltipX + 8, tooltipY + 8, COLOR_TEXT, false);
            }
        }
    }
    
    /**
     * Places each input the current type needs into a two-column grid under the title. For
     * DEFEAT_SPECIES, amount goes left at y 205 and target species goes right at y 205, which
     * moves currentY to 245; move then goes left at y 245.
     */
    private void renderFields(class_332 context, int mouseX, int mouseY, float delta) {
        int panelW = 480;
        int panelX = (this.field_22789 - panelW) / 2;
        int centerX = this.field_22789 / 2;
        int fieldW = 200;
        int fieldH = 20;
        int leftColX = panelX + 30;
        int rightColX = centerX + 10;
        int startY = 165;
        int spacingY = 40;
        
        titleField.render(context, mouseX, mouseY, delta);
        
        // The title has the first row to itself, so the other inputs start one spacing lower, at
        // 165 + 40 = 205.
        int currentY = startY + spacingY;
        boolean left = true;
        
        // Each block below follows one pattern: the input fills the next cell, left and then
        // right, and currentY grows only after a right cell is filled. For CAPTURE_THIS only
        // amount shows, in the left cell at y 205.
        if (needsAmount(selectedType)) {
            renderFieldAt(amountField, left ? leftColX : rightColX, currentY, context, mouseX, mouseY, delta);
            if (!left) currentY += spacingY;
            left = !left;
        }
        
        if (needsTargetSpecies(selectedType)) {
            renderFieldAt(targetSpeciesField, left ? leftColX : rightColX, currentY, context, mouseX, mouseY, delta);
            if (!left) currentY += spacingY;
            left = !left;
        }
        
        if (needsTargetType(selectedType)) {
            renderFieldAt(targetTypeField, left ? leftColX : rightColX, currentY, context, mouseX, mouseY, delta);
            if (!left) currentY += spacingY;
            left = !left;
        }
        
        if (needsFriendship(selectedType)) {
            renderFieldAt(friendshipField, left ? leftColX : rightColX, currentY, context, mouseX, mouseY, delta);
            if (!left) currentY += spacingY;
            left = !left;
        }
        
        if (needsMove(selectedType)) {
            renderFieldAt(moveField, left ? leftColX : rightColX, currentY, context, mouseX, mouseY, delta);
            if (!left) currentY += spacingY;
            left = !left;
        }
    }
    
    
    /**
     * setX and setY also move the inner widget that the click handler tests, so hit areas follow
     * the layout drawn here.
     */
    private void renderFieldAt(CustomTextField field, int x, int y, class_332 context, int mouseX, int mouseY, float delta) {
        field.setX(x);
        field.setY(y);
        field.render(context, mouseX, mouseY, delta);
    }
    
    /**
     * True for every type except EVOLVE_THIS and FRIENDSHIP_AT_LEAST. The needs* checks are shared
     * by rendering, event routing and createAndSave, so editing one changes the shown, the
     * focusable and the saved inputs together.
     */
    private boolean needsAmount(TaskType type) {
        return type != TaskType.EVOLVE_THIS && type != TaskType.FRIENDSHIP_AT_LEAST;
    }
    
    private boolean needsTargetSpecies(TaskType type) {
        return type == TaskType.DEFEAT_SPECIES;
    }
    
    private boolean needsTargetType(TaskType type) {
        return type == TaskType.DEFEAT_TYPE_COUNT;
    }
    
    private boolean needsFriendship(TaskType type) {
        return type == TaskType.FRIENDSHIP_AT_LEAST;
    }
    
    /**
     * Only the three defeat types take a move.
     */
    private boolean needsMove(TaskType type) {
        return type == TaskType.DEFEAT_ANY_COUNT ||
            type == TaskType.DEFEAT_SPECIES ||
            type == TaskType.DEFEAT_TYPE_COUNT;
    }
    
    /**
     * Draws an 85-high card with the type buttons in three columns, each 18 high with a 4-pixel
     * gap. With w = 440, btnW = (440 - 30) / 3 = 136. Index 4 then sits in column 1 of row 1, at x
     * + 150 and y + 44. Row 2 ends at y + 84; a fourth row would start at y + 88, below the card.
     */
    private void renderTaskTypeSelector(class_332 context, int x, int y, int w, int mouseX, int mouseY) {
        context.method_25294(x, y, x + w, y + 85, COLOR_CARD);
        drawBorder(context, x, y, x + w, y + 85, COLOR_BORDER);
        
        context.method_51433(this.field_22793, "§7Select Task Type:", x + 10, y + 8, COLOR_TEXT_DIM, false);
        
        TaskType[] types = TaskType.values();
        int cols = 3;
        int btnW = (w - 30) / cols;
        int btnH = 18;
        int gap = 4;
        hoveredTypeIndex = -1;
        
        for (int i = 0; i < types.length; i++) {
            int col = i % cols;
            int row = i / cols;
            
            int btnX = x + 10 + col * (btnW + gap);
            int btnY = y + 22 + row * (btnH + gap);
            
            boolean isSelected = types[i] == selectedType;
            // The hover test includes both edges, and the click handler uses the same test.
            boolean isHovered = mouseX >= btnX && mouseX <= btnX + btnW &&
                mouseY >= btnY && mouseY <= btnY + btnH;
            if (isHovered) hoveredTypeIndex = i;

            // The selected colour wins over the hover colour. Only buttons that are neither
            // selected nor hovered get a border.
            int bgColor = isSelected ? COLOR_PRIMARY : (isHovered ? COLOR_PRIMARY_HOVER : COLOR_INPUT_BG);
            context.method_25294(btnX, btnY, btnX + btnW, btnY + btnH, bgColor);
            
            if (!isSelected && !isHovered) {
                drawBorder(context, btnX, btnY, btnX + btnW, btnY + btnH, COLOR_BORDER);
            }
            
            String typeName = formatTypeName(types[i]);
            int textW = this.field_22793.method_1727(typeName);
            int textColor = isSelected || isHovered ? 0xFFFFFFFF : COLOR_TEXT;
            // Centres the name in the button. The vertical offset treats text as 8 pixels tall:
            // (18 - 8) / 2 = 5.
            context.method_51433(this.field_22793, typeName,
                btnX + (btnW - textW) / 2, btnY + (btnH - 8) / 2, textColor, false);
        }
    }
    
    /**
     * Turns a constant name into title case; FRIENDSHIP_AT_LEAST becomes "Friendship At Least".
     * Empty words from doubled underscores are skipped. trim removes the space added after the
     * last word.
     */
    private String formatTypeName(TaskType type) {
        String name = type.name().replace("_", " ");
        String[] words = name.split(" ");
        StringBuilder result = new StringBuilder();
        
        for (String word : words) {
            if (word.length() > 0) {
                result.append(word.substring(0, 1).toUpperCase());
                if (word.length() > 1) {
                    result.append(word.substring(1).toLowerCase());
                }
                result.append(" ");
            }
        }
        
        return result.toString().trim();
    }
    /**
     * Short help text for each type, shown while its button is hovered. The default branch returns
     * the constant name as it stands.
     */
    private String getTaskTypeTooltip(TaskType type) {
        switch (type) {
            case CAPTURE_THIS: return "Capture this Pokémon species";
            case EVOLVE_THIS: return "Evolve this Pokémon";
            case DEFEAT_ANY_COUNT: return "Defeat any Pokémon using this species";
            case DEFEAT_SPECIES: return "Defeat a specific species using this one";
            case DEFEAT_TYPE_COUNT: return "Defeat Pokémon of a certain type";
            case FRIENDSHIP_AT_LEAST: return "Reach a friendship threshold";
            case FISH_THIS: return "Fish up this Pokémon";
            case LEVEL_UP_COUNT: return "Level up this Pokémon";
            case RIDE_DISTANCE_BLOCKS: return "Ride this Pokémon for distance";
            default: return type.name();
        }
    }
    
    /**
     * Takes the text after the first colon and upper-cases only its first letter, leaving the rest
     * unchanged; "ns:pikachu" becomes "Pikachu". A key that ends at its colon, such as "ns:",
     * gives an empty name. A null or empty key gives "Unknown".
     */
    private String formatSpeciesName(String key) {
        if (key == null || key.isEmpty()) return "Unknown";
        String name = key.contains(":") ? key.substring(key.indexOf(":") + 1) : key;
        if (name.length() > 0) {
            name = name.substring(0, 1).toUpperCase() + name.substring(1);
        }
        return name;
    }
    
    /**
     * Any button other than 0 goes straight to super. Otherwise the click is tried in order
     * against the title, the needed inputs, create, cancel and then the type grid, and the first
     * hit returns true. An input that takes the click gets focus and all others lose it, so at
     * most one input is focused.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0) return super.method_25402(mouseX, mouseY, button);
        
        if (titleField.mouseClicked(mouseX, mouseY, button)) {
            unfocusOthers(titleField);
            return true;
        }
        
        if (needsAmount(selectedType) && amountField.mouseClicked(mouseX, mouseY, button)) {
            unfocusOthers(amountField);
            return true;
        }
        
        if (needsTargetSpecies(selectedType) && targetSpeciesField.mouseClicked(mouseX, mouseY, button)) {
            unfocusOthers(targetSpeciesField);
            return true;
        }
        
        if (needsTargetType(selectedType) && targetTypeField.mouseClicked(mouseX, mouseY, button)) {
            unfocusOthers(targetTypeField);
            return true;
        }
        
        if (needsFriendship(selectedType) && friendshipField.mouseClicked(mouseX, mouseY, button)) {
            unfocusOthers(friendshipField);
            return true;
        }
        
        if (needsMove(selectedType) && moveField.mouseClicked(mouseX, mouseY, button)) {
            unfocusOthers(moveField);
            return true;
        }
        
        // These checks use the hover state from the last render, not the coordinates passed here.
        if (createButton.mouseClicked(mouseX, mouseY, button)) return true;
        if (cancelButton.mouseClicked(mouseX, mouseY, button)) return true;
    
        // Repeats the geometry of renderTaskTypeSelector: typeY 60 equals panelY 15 + 45, and the
        // width, columns, sizes and gap match. A change to either copy must be made in both.
        int panelW = 480;
        int panelX = (this.field_22789 - panelW) / 2;
        int typeX = panelX + 20;
        int typeY = 60;
        int typeW = panelW - 40;
        
        TaskType[] types = TaskType.values();
        int cols = 3;
        int btnW = (typeW - 30) / cols;
        int btnH = 18;
        int gap = 4;
                
        for (int i = 0; i < types.length; i++) {
            int col = i % cols;
            int row = i / cols;
            int btnX = typeX + 10 + col * (btnW + gap);
            int btnY = typeY + 22 + row * (btnH + gap);
            
            if (mouseX >= btnX && mouseX <= btnX + btnW &&
                mouseY >= btnY && mouseY <= btnY + btnH) {
                TaskType oldType = selectedType;
                selectedType = types[i];
                
                // Switching to a different type clears focus from every input, so an input that
                // the new type hides cannot keep focus. Clicking the type that is already selected
                // leaves focus as it is.
                if (oldType != selectedType) {
                    unfocusOthers(null);
                }
                return true;
            }
        }
        
        return super.method_25402(mouseX, mouseY, button);
    }
    
    /**
     * Focuses only the given input and clears all the others; passing null clears all six.
     */
    private void unfocusOthers(CustomTextField selected) {
        titleField.setFocused(titleField == selected);
        amountField.setFocused(amountField == selected);
        targetSpeciesField.setFocused(targetSpeciesField == selected);
        targetTypeField.setFocused(targetTypeField == selected);
        friendshipField.setFocused(friendshipField == selected);
        moveField.setFocused(moveField == selected);
    }
    
    /**
     * Offers the key to the title input and then to each needed input, stopping at the first that
     * reports it handled. Hidden inputs are skipped, so they never take keys.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (titleField.keyPressed(keyCode, scanCode, modifiers)) return true;
        if (needsAmount(selectedType) && amountField.keyPressed(keyCode, scanCode, modifiers)) return true;
        if (needsTargetSpecies(selectedType) && targetSpeciesField.keyPressed(keyCode, scanCode, modifiers)) return true;
        if (needsTargetType(selectedType) && targetTypeField.keyPressed(keyCode, scanCode, modifiers)) return true;
        if (needsFriendship(selectedType) && friendshipField.keyPressed(keyCode, scanCode, modifiers)) return true;
        if (needsMove(selectedType) && moveField.keyPressed(keyCode, scanCode, modifiers)) return true;
        return super.method_25404(keyCode, scanCode, modifiers);
    }
    
    /**
     * Same order and skipping as key handling, for typed characters.
     */
    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (titleField.charTyped(chr, modifiers)) return true;
        if (needsAmount(selectedType) && amountField.charTyped(chr, modifiers)) return true;
        if (needsTargetSpecies(selectedType) && targetSpeciesField.charTyped(chr, modifiers)) return true;
        if (needsTargetType(selectedType) && targetTypeField.charTyped(chr, modifiers)) return true;
        if (needsFriendship(selectedType) && friendshipField.charTyped(chr, modifiers)) return true;
        if (needsMove(selectedType) && moveField.charTyped(chr, modifiers)) return true;
        return super.method_25400(chr, modifiers);
    }
    
    /**
     * Each call makes a task with a new random UUID and the current type. Title, target species,
     * target type and move are set only when their trimmed text is non-empty, so blank inputs
     * leave TaskDefinition's own values.
     */
    private void createAndSave() {
        TaskDefinition task = new TaskDefinition();
        task.id = UUID.randomUUID().toString();
        task.type = selectedType;
        
        String titleText = titleField.getText().trim();
        if (!titleText.isEmpty()) task.title = titleText;
        
        // amount comes from the amount input, or, for FRIENDSHIP_AT_LEAST, from the friendship
        // input. For example, friendship "200" sets both amount and friendship to 200. Text that
        // does not parse, and EVOLVE_THIS, give 1.
        if (needsAmount(selectedType)) {
            try {
                task.amount = Integer.parseInt(amountField.getText().trim());
            } catch (NumberFormatException e) {
                task.amount = 1;
            }
        } else if (selectedType == TaskType.FRIENDSHIP_AT_LEAST) {
            try {
                task.amount = Integer.parseInt(friendshipField.getText().trim());
            } catch (NumberFormatException e) {
                task.amount = 1;
            }
        } else {
            task.amount = 1;
        }
        
        if (needsTargetSpecies(selectedType)) {
            String ts = targetSpeciesField.getText().trim();
            if (!ts.isEmpty()) task.targetSpecies = ts;
        }
        
        if (needsTargetType(selectedType)) {
            String tt = targetTypeField.getText().trim();
            if (!tt.isEmpty()) task.targetType = tt;
        }
        
        // Unlike amount, friendship stays unset when the text is blank or does not parse. Only the
        // three-character limit bounds it, so any value up to 999 parses.
        if (needsFriendship(selectedType)) {
            String ft = friendshipField.getText().trim();
            if (!ft.isEmpty()) {
                try {
                    task.friendship = Integer.parseInt(ft);
                } catch (NumberFormatException ignored) {}
            }
        }
        
        if (needsMove(selectedType)) {
            String mt = moveField.getText().trim();
            if (!mt.isEmpty()) task.move = mt;
        }
        
        // The task reaches onSave before control passes to parent.
        onSave.accept(task);
        this.field_22787.method_1507(parent);
    }
    
    /**
     * Passes parent to method_1507 without saving anything, as the cancel button does.
     */
    @Override
    public void method_25419() {
        this.field_22787.method_1507(parent);
    }
    
    /**
     * Draws four 1-pixel strips along the inside edges of the rectangle, so the border covers the
     * outer pixels of any fill drawn before it.
     */
    private void drawBorder(class_332 context, int x1, int y1, int x2, int y2, int color) {
        context.method_25294(x1, y1, x2, y1 + 1, color);
        context.method_25294(x1, y2 - 1, x2, y2, color);
        context.method_25294(x1, y1, x1 + 1, y2, color);
        context.method_25294(x2 - 1, y1, x2, y2, color);
    }
    
    /**
     * Wraps a class_342 set one pixel inside each edge. The wrapper draws its own background and
     * border around it, the label 18 above and the example 9 above. x and y are kept to draw that
     * frame, and setX and setY keep the inner widget offset by one.
     */
    private static class CustomTextField {
        private final class_342 field;
        private final String label;
        private final String example;
        private int x, y;
        private final int width, height;
        private final class_327 tr;
        
        public CustomTextField(class_327 tr, int x, int y, int w, int h, String label, String example) {
            this.tr = tr;
            this.field = new class_342(tr, x + 1, y + 1, w - 2, h - 2, class_2561.method_43470(label));
            this.field.method_1858(false);
            this.label = label;
            this.example = example;
            this.x = x;
            this.y = y;
            this.width = w;
            this.height = h;
        }
        
        public void setX(int x) {
            this.x = x;
            this.field.method_46421(x + 1);
        }
        
        public void setY(int y) {
            this.y = y;
            this.field.method_46419(y + 1);
        }
        
        public boolean isFocused() {
            return field.method_25370();
        }
        
        public void render(class_332 ctx, int mouseX, int mouseY, float delta) {
            ctx.method_51433(tr, "§f" + label, x, y - 18, COLOR_TEXT, false);
            ctx.method_51433(tr, "§8" + example, x, y - 9, COLOR_TEXT_DIM, false);
            
            // The border colour follows the inner widget's focus, which unfocusOthers sets.
            boolean focused = field.method_25370();
            
            ctx.method_25294(x, y, x + width, y + height, COLOR_INPUT_BG);
            
            int borderColor = focused ? COLOR_PRIMARY : COLOR_BORDER;
            ctx.method_25294(x, y, x + width, y + 1, borderColor);
            ctx.method_25294(x, y + height - 1, x + width, y + height, borderColor);
            ctx.method_25294(x, y, x + 1, y + height, borderColor);
            ctx.method_25294(x + width - 1, y, x + width, y + height, borderColor);
            
            // The inner widget is drawn last so its text sits over the filled background.
            field.method_25394(ctx, mouseX, mouseY, delta);
        }
        
        public boolean mouseClicked(double mx, double my, int b) {
            return field.method_25402(mx, my, b);
        }
        
        public void setFocused(boolean f) {
            field.method_25365(f);
        }
        
        public boolean keyPressed(int k, int s, int m) {
            return field.method_25404(k, s, m);
        }
        
        public boolean charTyped(char c, int m) {
            return field.method_25400(c, m);
        }
        
        public void setMaxLength(int l) {
            field.method_1880(l);
        }
        
        public void setText(String t) {
            field.method_1852(t);
        }
        
        public String getText() {
            return field.method_1882();
        }
    }
    
    /**
     * A filled button with centred text. Its position and size are fixed when it is built.
     */
    private static class CustomButton {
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
            // The hover state is stored here so mouseClicked can use it; a click counts only where
            // the mouse was during the last render.
            hovered = mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
            
            int bgColor = hovered ? COLOR_PRIMARY_HOVER : COLOR_PRIMARY;
            
            context.method_25294(x, y, x + width, y + height, bgColor);
            
            int textWidth = textRenderer.method_1727(text);
            int textX = x + (width - textWidth) / 2;
            int textY = y + (height - 8) / 2;
            context.method_51433(textRenderer, "§f" + text, textX, textY, 0xFFFFFFFF, true);
        }
        
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // Fires only for button 0 while hovered. The coordinates passed in are not used.
            if (button == 0 && hovered) {
                onClick.run();
                return true;
            }
            return false;
        }
    }
}
