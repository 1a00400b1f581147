/*
 * A dialog that asks for a preset name and hands it back. Save, or either of two key codes, passes
 * the trimmed, non-empty text to onSave and then shows parent again; Cancel or method_25419 shows
 * parent without calling onSave. method_25426 creates the field and buttons that every other
 * method dereferences, so it must run first. The panel and field box drawn in method_25420 repeat
 * the same centering arithmetic and must stay in step with it.
 */
package github.jorgaomc.client.gui;

import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

public class PresetNameDialog extends class_437 {
    private final class_437 parent;
    private final Consumer<String> onSave;

    private class_342 nameField;
    private CustomButton saveButton;
    private CustomButton cancelButton;

    private static final int COLOR_BACKGROUND = 0xF0111827;
    private static final int COLOR_PANEL = 0xF01F2937;
    private static final int COLOR_PRIMARY = 0xFF2563EB;
    private static final int COLOR_PRIMARY_HOVER = 0xFF1D4ED8;
    private static final int COLOR_BORDER = 0x40374151;
    private static final int COLOR_TEXT = 0xFFE5E7EB;
    private static final int COLOR_INPUT_BG = 0xFF1F2937;

    private static final int PANEL_W = 260;
    private static final int PANEL_H = 110;
    private static final int FIELD_W = 200;
    private static final int FIELD_H = 20;

    public PresetNameDialog(class_437 parent, Consumer<String> onSave) {
        super(class_2561.method_43470("Save Preset"));
        this.parent = parent;
        this.onSave = onSave;
    }

    @Override
    protected void method_25426() {
        int centerX = this.field_22789 / 2;
        int y = this.field_22790 / 2 - PANEL_H / 2;

        // The field is inset one unit on each side of the FIELD_W by FIELD_H box that method_25420
        // draws at y + 44, so it sits inside that box's border.
        nameField = new class_342(this.field_22793, centerX - FIELD_W / 2 + 1, y + 45, FIELD_W - 2, FIELD_H - 2,
                class_2561.method_43470("Preset Name"));
        nameField.method_1858(false);
        nameField.method_1880(64);
        nameField.method_25365(true);

        // Save and Cancel are each 100 wide with a 10 gap, spanning from 105 left of centerX to
        // 105 right of it.
        saveButton = new CustomButton(centerX - 105, y + 78, 100, 20, "Save", this::save);
        cancelButton = new CustomButton(centerX + 5, y + 78, 100, 20, "Cancel", () -> field_22787.method_1507(parent));
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25296(0, 0, this.field_22789, this.field_22790, COLOR_BACKGROUND, 0xF0000000);

        int centerX = this.field_22789 / 2;
        int x = centerX - PANEL_W / 2;
        int y = this.field_22790 / 2 - PANEL_H / 2;

        context.method_25294(x, y, x + PANEL_W, y + PANEL_H, COLOR_PANEL);
        drawBorder(context, x, y, x + PANEL_W, y + PANEL_H, COLOR_BORDER);

        String title = "Save Preset";
        int tw = this.field_22793.method_1727(title);
        context.method_51433(field_22793, "§l" + title, centerX - tw / 2, y + 12, 0xFFFFFFFF, false);

        // Name field box
        int fx = centerX - FIELD_W / 2;
        int fy = y + 44;
        context.method_51433(field_22793, "Preset Name", fx, fy - 11, COLOR_TEXT, false);
        context.method_25294(fx, fy, fx + FIELD_W, fy + FIELD_H, COLOR_INPUT_BG);
        // The border is COLOR_PRIMARY while method_25370 of the field is true, and COLOR_BORDER
        // otherwise.
        drawBorder(context, fx, fy, fx + FIELD_W, fy + FIELD_H, nameField.method_25370() ? COLOR_PRIMARY : COLOR_BORDER);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);

        nameField.method_25394(context, mouseX, mouseY, delta);
        saveButton.render(context, this.field_22793, mouseX, mouseY);
        cancelButton.render(context, this.field_22793, mouseX, mouseY);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Buttons are tested before the field, and each one uses the hover state from its last
        // render.
        if (saveButton.mouseClicked(mouseX, mouseY, button)) return true;
        if (cancelButton.mouseClicked(mouseX, mouseY, button)) return true;
        if (nameField.method_25402(mouseX, mouseY, button)) return true;
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // These two key codes save before the field sees them, so the field never receives them;
        // an empty name leaves the dialog open.
        if (keyCode == 257 || keyCode == 335) {
            save();
            return true;
        }
        if (nameField.method_25404(keyCode, scanCode, modifiers)) return true;
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        // Characters go to the field first; only ones the field does not use reach super.
        if (nameField.method_25400(chr, modifiers)) return true;
        return super.method_25400(chr, modifiers);
    }

    private void save() {
        String name = nameField.method_1882().trim();
        // Blank or all-space input does nothing and keeps the dialog open; onSave runs before
        // parent is shown again.
        if (name.isEmpty()) return;
        onSave.accept(name);
        this.field_22787.method_1507(parent);
    }

    @Override
    public void method_25419() {
        this.field_22787.method_1507(parent);
    }

    private void drawBorder(class_332 context, int x1, int y1, int x2, int y2, int color) {
        context.method_25294(x1, y1, x2, y1 + 1, color);
        context.method_25294(x1, y2 - 1, x2, y2, color);
        context.method_25294(x1, y1, x1 + 1, y2, color);
        context.method_25294(x2 - 1, y1, x2, y2, color);
    }

    /**
     * Works like MasteryScreen's button, except that the text is drawn without a shadow and
     * without a color prefix; hovered still comes only from render.
     */
    private static class CustomButton {
        private final int x, y, width, height;
        private final String text;
        private final Runnable onClick;
        private boolean hovered = false;

        public CustomButton(int x, int y, int width, int height, String text, Runnable onClick) {
            this.x = x; this.y = y; this.width = width; this.height = height; this.text = text; this.onClick = onClick;
        }

        public void render(class_332 context, class_327 tr, int mx, int my) {
            hovered = mx >= x && mx <= x + width && my >= y && my <= y + height;
            int bgColor = hovered ? COLOR_PRIMARY_HOVER : COLOR_PRIMARY;
            context.method_25294(x, y, x + width, y + height, bgColor);
            int tw = tr.method_1727(text);
            context.method_51433(tr, text, x + (width - tw) / 2, y + (height - 8) / 2, 0xFFFFFFFF, false);
        }

        public boolean mouseClicked(double mx, double my, int b) {
            if (b == 0 && hovered) { onClick.run(); return true; }
            return false;
        }
    }
}
