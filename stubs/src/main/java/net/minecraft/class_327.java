// Stand-in (stubs/) of Minecraft 1.21.1's TextRenderer: 6 px a character, § codes take no room.
package net.minecraft;

public class class_327 {
    public final int field_2000 = 9;

    class_327() {
    }

    public int method_1727(String text) {
        return 6 * class_332.strip(text).length();
    }
}
