// Stand-in (stubs/) of Minecraft 1.21.1's MinecraftServer: one world, saved under world/ in the working folder.
package net.minecraft.server;

import java.nio.file.Path;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5218;

public class MinecraftServer {
    private final class_3324 playerManager = new class_3324();
    private final class_3218 overworld = new class_3218(this);

    public class_3324 method_3760() { return playerManager; }
    public class_3218 method_30002() { return overworld; }
    public Path method_27050(class_5218 savePath) { return Path.of("world").resolve(savePath.relativePath).normalize(); }
    public void execute(Runnable runnable) { runnable.run(); }
}
