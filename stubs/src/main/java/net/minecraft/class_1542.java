// Stand-in (stubs/) of Minecraft 1.21.1's ItemEntity, for the host.
package net.minecraft;

public class class_1542 extends class_1297 {
    public final class_1799 stack;

    public class_1542(class_1799 stack) {
        this.stack = stack;
    }

    @Override
    public class_2561 method_5477() {
        return stack.method_7964();
    }
}
