// Stand-in (stubs/) of Minecraft 1.21.1's LivingEntity, for the host.
package net.minecraft;

public abstract class class_1309 extends class_1297 {
    public class_1799 mainHandStack = class_1799.field_8037;

    public class_1799 method_5998(class_1268 hand) {
        // The other hand is always empty here; Minecraft returns its stack.
        return hand == class_1268.field_5808 ? mainHandStack : class_1799.field_8037;
    }
}
