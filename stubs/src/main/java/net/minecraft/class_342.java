// Stand-in (stubs/) of Minecraft 1.21.1's TextFieldWidget: a focusable line of text that is typed into.
package net.minecraft;

public class class_342 implements class_364, class_4068, class_8021 {
    private final class_327 textRenderer;
    private int x, y;
    private final int width, height;
    private String text = "";
    private int maxLength = 32;
    private boolean focused;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
        this.textRenderer = textRenderer;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * No change listener is notified, unlike Minecraft's setText.
     */
    public void method_1852(String text) { this.text = text.length() > maxLength ? text.substring(0, maxLength) : text; }
    public String method_1882() { return text; }
    public void method_1880(int maxLength) { this.maxLength = maxLength; method_1852(text); }
    /**
     * Ignored: rendering draws only the text.
     */
    public void method_1858(boolean drawsBackground) { }
    @Override public void method_46421(int x) { this.x = x; }
    @Override public void method_46419(int y) { this.y = y; }
    @Override public void method_25365(boolean focused) { this.focused = focused; }
    @Override public boolean method_25370() { return focused; }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        boolean inside = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        if (inside) focused = true;
        return inside;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Handles only Backspace, from the end; Minecraft's field also moves a cursor, selects,
        // pastes and deletes forward.
        if (!focused || keyCode != 259) return false;
        if (!text.isEmpty()) text = text.substring(0, text.length() - 1);
        return true;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!focused) return false;
        if (chr >= ' ' && chr != '\u00a7' && chr != 127 && text.length() < maxLength) text += chr;
        return true;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_51433(textRenderer, text + (focused ? "_" : ""), x + 4, y + (height - 8) / 2, 0xFFE0E0E0, true);
    }
}
