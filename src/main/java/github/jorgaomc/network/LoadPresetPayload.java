/*
 * Network payload carrying a preset name under the load_preset id. write and read pass the same
 * 256 limit to method_10788 and method_10800, so any change to that limit must be made in both
 * places to keep encoding and decoding consistent.
 */
package github.jorgaomc.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record LoadPresetPayload(String name) implements class_8710 {
  public static final class_8710.class_9154<LoadPresetPayload> TYPE =
      new class_8710.class_9154<>(class_2960.method_60655("cobblemonresearchtasks", "load_preset"));
  public static final class_9139<class_2540, LoadPresetPayload> CODEC =
      class_9139.method_56438(LoadPresetPayload::write, LoadPresetPayload::read);
  private static void write(LoadPresetPayload payload, class_2540 buf) { buf.method_10788(payload.name, 256); }
  private static LoadPresetPayload read(class_2540 buf) { return new LoadPresetPayload(buf.method_10800(256)); }
  @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
