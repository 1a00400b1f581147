/*
 * Network payload sending a preset name to save under the save_preset id. write and read both pass
 * 256 to the string methods, so the encoder and decoder share one length limit. A change to that
 * limit must be made in both methods.
 */
package github.jorgaomc.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Request to save a preset under the given name. */
public record SavePresetPayload(String name) implements class_8710 {
  public static final class_8710.class_9154<SavePresetPayload> TYPE =
      new class_8710.class_9154<>(class_2960.method_60655("cobblemonresearchtasks","save_preset"));
  public static final class_9139<class_2540, SavePresetPayload> CODEC =
      class_9139.method_56438(SavePresetPayload::write, SavePresetPayload::read);
  private static void write(SavePresetPayload payload, class_2540 buf) { buf.method_10788(payload.name, 256); }
  private static SavePresetPayload read(class_2540 buf) { return new SavePresetPayload(buf.method_10800(256)); }
  @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
