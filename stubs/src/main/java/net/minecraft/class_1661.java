// Stand-in (stubs/) of Minecraft 1.21.1's PlayerInventory: 36 slots.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1661 {
    public final List<class_1799> main = new ArrayList<>();

    /**
     * Merges by item alone and fills a growing list capped at 36 stacks, unlike Minecraft's fixed
     * slots.
     */
    public boolean method_7394(class_1799 stack) {
        for (class_1799 slot : main) {
            if (stack.count == 0) break;
            if (slot.item != stack.item) continue;
            int moved = Math.min(stack.count, slot.item.maxCount - slot.count);
            slot.count += moved;
            stack.count -= moved;
        }
        while (stack.count > 0 && main.size() < 36) {
            int moved = Math.min(stack.count, stack.item.maxCount);
            main.add(new class_1799(stack.item, moved));
            stack.count -= moved;
        }
        return stack.count == 0;
    }
}
