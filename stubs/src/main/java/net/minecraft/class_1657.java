// Stand-in (stubs/) of Minecraft 1.21.1's PlayerEntity: chat and action-bar lines are printed.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661();
    public boolean creative;

    protected class_1657(class_1937 world, GameProfile profile) {
        this.world = world;
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println((overlay ? "[actionbar] " : "[chat] ") + message.getString());
    }

    public boolean method_7337() { return creative; }
    public class_1661 method_31548() { return inventory; }
    public GameProfile method_7334() { return profile; }

    /**
     * Only prints the drop and returns an entity in no world; Minecraft spawns the item entity
     * near the player.
     */
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        System.out.println("[world] dropped " + stack.method_7947() + " x " + stack.method_7964().getString());
        return new class_1542(stack);
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(profile.getName());
    }
}
