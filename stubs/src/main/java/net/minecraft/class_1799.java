// Stand-in (stubs/) of Minecraft 1.21.1's ItemStack, for the host.
package net.minecraft;

/**
 * Holds only an item and a count, with none of Minecraft's data components.
 */
public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0);
    final class_1792 item;
    int count;

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = (class_1792) item;
        this.count = count;
    }

    public class_1799 method_7972() { return new class_1799(item, count); }
    public int method_7947() { return count; }
    public class_1792 method_7909() { return item; }
    public class_2561 method_7964() { return item.method_7864(this); }
    public boolean method_7960() { return item == null || count <= 0; }
}
