/*
 * Shows a centred confirmation panel with a title, a message and two buttons drawn by the private
 * CustomButton class. method_25426 builds both buttons from the current size, method_25420 paints
 * the overlay and panel, method_25394 draws the buttons after super, and method_25402 offers
 * clicks to the buttons before super. Confirm runs onConfirm and nothing more, while Cancel passes
 * parent to field_22787.method_1507. A click only fires a button whose hovered flag was set by the
 * last render, so buttons react to where the pointer was when they were last drawn.
 */
package github.jorgaomc.client.gui;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class ConfirmationDialog extends class_437 {
    private final class_437 parent;
    private final String title;
    private final String message;
    private final Runnable onConfirm;

    private CustomButton confirmButton;
    private CustomButton cancelButton;

    private static final int COLOR_BACKGROUND = 0xF0111827;
    private static final int COLOR_PANEL = 0xF01F2937;
    private static final int COLOR_PRIMARY = 0xFF2563EB;
    private static final int COLOR_PRIMARY_HOVER = 0xFF1D4ED8;
    private static final int COLOR_DANGER = 0xFFEF4444;
    private static final int COLOR_DANGER_HOVER = 0xFFDC2626;
    private static final int COLOR_BORDER = 0x40374151;
    private static final int COLOR_TEXT = 0xFFE5E7EB;
    private static final int COLOR_TEXT_DIM = 0xFF9CA3AF;

    public ConfirmationDialog(class_437 parent, String title, String message, Runnable onConfirm) {
        super(class_2561.method_43470(title));
        this.parent = parent;
        this.title = title;
        this.message = message;
        this.onConfirm = onConfirm;
    }

    @Override
    protected void method_25426() {
        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;

        // The buttons are 100 wide with a 10-pixel gap: on a width of 400, centerX is 200, so
        // Confirm spans 95–195 and Cancel 205–305, both starting 20 below centre. Leaving this
        // dialog after Confirm is up to the onConfirm callback.
        confirmButton = new CustomButton(centerX - 105, centerY + 20, 100, 20, "Confirm", onConfirm);
        // field_22787 is read when the lambda runs, not when the button is built.
        cancelButton = new CustomButton(centerX + 5, centerY + 20, 100, 20, "Cancel", () -> field_22787.method_1507(parent));
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Background overlay
        context.method_25296(0, 0, this.field_22789, this.field_22790, COLOR_BACKGROUND, 0xF0000000);

        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;
        int w = 260;
        int h = 100;
        int x = centerX - w / 2;
        // The panel is 260 by 100 around the centre: in a 400 by 300 area it covers x 70–330 and y
        // 100–200.
        int y = centerY - h / 2;

        // Panel
        context.method_25294(x, y, x + w, y + h, COLOR_PANEL);
        drawBorder(context, x, y, x + w, y + h, COLOR_BORDER);

        // Title
        int tw = this.field_22793.method_1727(title);
        // The title is centred using the width measured from the plain title text, before the "§l"
        // prefix is added.
        context.method_51433(field_22793, "§l" + title, centerX - tw / 2, y + 15, 0xFFFFFFFF, false);

        // Message
        int mw = this.field_22793.method_1727(message);
        context.method_51433(field_22793, message, centerX - mw / 2, y + 35, COLOR_TEXT_DIM, false);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The buttons are drawn after the super call, so they appear on top of whatever it paints.
        super.method_25394(context, mouseX, mouseY, delta);

        confirmButton.render(context, this.field_22793, mouseX, mouseY);
        cancelButton.render(context, this.field_22793, mouseX, mouseY);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // The two buttons do not overlap, so at most one fires; clicks that neither handles go on
        // to super.
        if (confirmButton.mouseClicked(mouseX, mouseY, button)) return true;
        if (cancelButton.mouseClicked(mouseX, mouseY, button)) return true;
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Draws four one-pixel strips along the inside edges, so the border covers the outermost
     * pixels of the rectangle instead of enlarging it.
     */
    private void drawBorder(class_332 context, int x1, int y1, int x2, int y2, int color) {
        context.method_25294(x1, y1, x2, y1 + 1, color);
        context.method_25294(x1, y2 - 1, x2, y2, color);
        context.method_25294(x1, y1, x1 + 1, y2, color);
        context.method_25294(x2 - 1, y1, x2, y2, color);
    }

    private static class CustomButton {
        private final int x, y, width, height;
        private final String text;
        private final Runnable onClick;
        private boolean hovered = false;

        public CustomButton(int x, int y, int width, int height, String text, Runnable onClick) {
            this.x = x; this.y = y; this.width = width; this.height = height; this.text = text; this.onClick = onClick;
        }

        public void render(class_332 context, class_327 tr, int mx, int my) {
            // Both bounds are inclusive, so the column at x + width and the row at y + height
            // still count as hovered.
            hovered = mx >= x && mx <= x + width && my >= y && my <= y + height;
            int bgColor = hovered ? COLOR_PRIMARY_HOVER : COLOR_PRIMARY;
            context.method_25294(x, y, x + width, y + height, bgColor);
            int tw = tr.method_1727(text);
            // (height - 8) / 2 offsets the text vertically; for a height of 20 it starts 6 pixels
            // below the top.
            context.method_51433(tr, text, x + (width - tw) / 2, y + (height - 8) / 2, 0xFFFFFFFF, false);
        }

        public boolean mouseClicked(double mx, double my, int b) {
            // Only button 0 triggers, and only when hovered was set by the last render.
            if (b == 0 && hovered) { onClick.run(); return true; }
            return false;
        }
    }
}
