// Stand-in (stubs/) of Minecraft 1.21.1's DrawContext: draws nothing, records each visible text with its position.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class class_332 {
    public final List<String> texts = new ArrayList<>();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    static String strip(String text) {
        return text.replaceAll("\u00a7.", "");
    }

    /**
     * Draws nothing.
     */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public void method_25296(int startX, int startY, int endX, int endY, int colorStart, int colorEnd) {
    }

    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        int[] s = scissors.peek();
        // Text is recorded if its line overlaps the innermost scissor rectangle; Minecraft clips
        // to its intersection with outer rectangles and can cut text partway.
        if (s == null || (y + 8 > s[1] && y < s[3] && x < s[2])) texts.add(x + " " + y + " " + strip(text));
        return x + textRenderer.method_1727(text);
    }

    public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(textRenderer, text.getString(), x, y, color, shadow);
    }

    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        return method_51433(textRenderer, text, x, y, color, true);
    }

    public int method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        return method_51433(textRenderer, text.getString(), x, y, color, true);
    }

    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        method_51433(textRenderer, text, centerX - textRenderer.method_1727(text) / 2, y, color, true);
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        method_25300(textRenderer, text.getString(), centerX, y, color);
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        scissors.push(new int[]{x1, y1, x2, y2});
    }

    public void method_44380() {
        scissors.pop();
    }
}
