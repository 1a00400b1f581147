// Stand-in (stubs/) of Minecraft 1.21.1's Text, for the host.
package net.minecraft;

import com.mojang.brigadier.Message;

public interface class_2561 extends Message {
    static class_5250 method_43470(String string) { return new class_5250(string, null); }
    static class_5250 method_43471(String key) { return new class_5250(null, key); }
}
