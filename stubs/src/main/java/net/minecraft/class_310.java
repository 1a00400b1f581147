// Stand-in (stubs/) of Minecraft 1.21.1's MinecraftClient: a 640 x 360 screen; each change of screen is printed.
package net.minecraft;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();
    public class_746 field_1724;
    public class_437 currentScreen;
    final class_327 textRenderer = new class_327();

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public void method_1507(class_437 screen) {
        if (screen == currentScreen) return;
        currentScreen = screen;
        if (screen != null) {
            screen.field_22787 = this;
            screen.field_22789 = 640;
            screen.field_22790 = 360;
            screen.field_22793 = textRenderer;
            screen.method_25426();
        }
        System.out.println("[screen] " + (screen == null ? "none" : screen.getClass().getSimpleName()));
    }

    /**
     * Runs at once on any thread; Minecraft defers off-thread calls to its render thread.
     */
    public void execute(Runnable runnable) {
        runnable.run();
    }
}
