/*
 * Lists the given preset names as scrolling, clickable cards inside a fixed 300 by 200 panel, with
 * a Cancel button under the list. method_25420 and method_25402 each recompute the same layout
 * from the current size and the same constants, so drawing and hit-testing line up only while
 * those numbers match. scrollOffset is the state they share: method_25401 clamps it, and both the
 * draw pass and the click pass subtract it. Choosing a card first passes parent to
 * field_22787.method_1507 and then hands the preset name to onLoad.
 */
package github.jorgaomc.client.gui;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class PresetLoadDialog extends class_437 {
    private final class_437 parent;
    private final List<String> presets;
    private final Consumer<String> onLoad;
    /**
     * The number of pixels the list is shifted upward, kept between 0 and the maxScroll worked out
     * in method_25401.
     */
    private int scrollOffset = 0;

    private static final int COLOR_BACKGROUND = 0xF0111827;
    private static final int COLOR_PANEL = 0xF01F2937;
    private static final int COLOR_PRIMARY = 0xFF2563EB;
    private static final int COLOR_PRIMARY_HOVER = 0xFF1D4ED8;
    private static final int COLOR_BORDER = 0x40374151;
    private static final int COLOR_TEXT = 0xFFE5E7EB;
    private static final int COLOR_TEXT_DIM = 0xFF9CA3AF;
    private static final int COLOR_CARD = 0xE0374151;

    public PresetLoadDialog(class_437 parent, List<String> presets, Consumer<String> onLoad) {
        super(class_2561.method_43470("Load Preset"));
        this.parent = parent;
        this.presets = presets;
        this.onLoad = onLoad;
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25296(0, 0, this.field_22789, this.field_22790, COLOR_BACKGROUND, 0xF0000000);

        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;
        int w = 300;
        int h = 200;
        int x = centerX - w / 2;
        int y = centerY - h / 2;

        context.method_25294(x, y, x + w, y + h, COLOR_PANEL);
        drawBorder(context, x, y, x + w, y + h, COLOR_BORDER);

        context.method_51433(field_22793, "Select a Preset to Load:", x + 20, y + 15, COLOR_TEXT, false);

        int listY = y + 35;
        int listH = h - 50;
        // The list rectangle x + 10 to x + w - 10 by listY to listY + listH goes to method_44379,
        // and the card loop runs before the matching method_44380 call.
        context.method_44379(x + 10, listY, x + w - 10, listY + listH);

        // Each entry takes a 24-pixel card plus a 4-pixel gap, 28 in all; with scrollOffset 0 the
        // third card starts at listY + 56.
        int curY = listY - scrollOffset;
        for (String preset : presets) {
            int cardH = 24;
            // Cards lying entirely outside the 150-pixel list band are skipped, while partly
            // visible ones are still drawn.
            if (curY + cardH >= listY && curY < listY + listH) {
                // Hover uses the card's own inset of 15 on each side, narrower than the list
                // rectangle's inset of 10.
                boolean hovering = mouseX >= x + 15 && mouseX <= x + w - 15 && mouseY >= curY && mouseY <= curY + cardH;
                int bgColor = hovering ? COLOR_PRIMARY : COLOR_CARD;
                context.method_25294(x + 15, curY, x + w - 15, curY + cardH, bgColor);
                context.method_51433(field_22793, preset, x + 25, curY + 8, 0xFFFFFFFF, false);
            }
            curY += cardH + 4;
        }

        context.method_44380();

        // Render Cancel
        int cancelW = 80;
        int cancelH = 20;
        int cancelX = centerX - cancelW / 2;
        // Cancel covers y + 175 to y + 195, so it overlaps the bottom 10 pixels of the list band,
        // which ends at y + 185; it is drawn after the list and so appears on top.
        int cancelY = y + h - 25;
        boolean cancelHover = mouseX >= cancelX && mouseX <= cancelX + cancelW && mouseY >= cancelY && mouseY <= cancelY + cancelH;
        context.method_25294(cancelX, cancelY, cancelX + cancelW, cancelY + cancelH, cancelHover ? 0xFFDC2626 : 0xFFEF4444);
        int tw = field_22793.method_1727("Cancel");
        context.method_51433(field_22793, "Cancel", cancelX + (cancelW - tw) / 2, cancelY + 6, 0xFFFFFFFF, false);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Only delegates to super; the buttons and cards are all painted in method_25420.
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;
        int w = 300;
        int h = 200;
        int x = centerX - w / 2;
        int y = centerY - h / 2;

        // Cancel
        int cancelW = 80;
        int cancelH = 20;
        int cancelX = centerX - cancelW / 2;
        int cancelY = y + h - 25;
        // Cancel is tested before the list, so a click in the band y + 175 to y + 185, where both
        // overlap, always cancels.
        if (mouseX >= cancelX && mouseX <= cancelX + cancelW && mouseY >= cancelY && mouseY <= cancelY + cancelH) {
            field_22787.method_1507(parent);
            return true;
        }

        int listY = y + 35;
        int listH = h - 50;
        // Clicks outside the list rectangle never reach the card loop, so cards scrolled out of
        // view cannot be picked.
        if (mouseX >= x + 10 && mouseX <= x + w - 10 && mouseY >= listY && mouseY <= listY + listH) {
            int curY = listY - scrollOffset;
            for (String preset : presets) {
                int cardH = 24;
                // Only mouseY is tested here, because x is already limited by the list rectangle,
                // and the mouse button is never checked; the pixels at offsets 25 to 27 of each
                // 28-pixel step fall in a gap and match no card.
                if (mouseY >= curY && mouseY <= curY + cardH) {
                    // parent is passed to method_1507 before onLoad runs, so the callback runs
                    // after that call has been made.
                    field_22787.method_1507(parent);
                    onLoad.accept(preset);
                    return true;
                }
                curY += cardH + 4;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // With 10 presets, totalH is 280 and maxScroll is 130, where 150 is the list height; one
        // notch with verticalAmount 1 lowers the offset by 20, and the clamp keeps it between 0
        // and 130.
        int totalH = presets.size() * 28;
        int maxScroll = Math.max(0, totalH - 150);
        scrollOffset = (int) Math.max(0, Math.min(maxScroll, scrollOffset - verticalAmount * 20));
        // Always reports the scroll as handled, wherever the pointer is.
        return true;
    }

    /**
     * Same four inner one-pixel strips as the border drawn in ConfirmationDialog.
     */
    private void drawBorder(class_332 context, int x1, int y1, int x2, int y2, int color) {
        context.method_25294(x1, y1, x2, y1 + 1, color);
        context.method_25294(x1, y2 - 1, x2, y2, color);
        context.method_25294(x1, y1, x1 + 1, y2, color);
        context.method_25294(x2 - 1, y1, x2, y2, color);
    }
}
