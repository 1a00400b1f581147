/*
 * Network payload with no fields, registered under the preset_list_request id. The write lambda
 * emits nothing and the read lambda builds a new instance without consuming any bytes, so its body
 * on the wire is empty.
 */
package github.jorgaomc.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Request for the list of available presets; carries no data. */
public record PresetListRequestPayload() implements class_8710 {
  public static final class_8710.class_9154<PresetListRequestPayload> TYPE =
      new class_8710.class_9154<>(class_2960.method_60655("cobblemonresearchtasks","preset_list_request"));
  public static final class_9139<class_2540, PresetListRequestPayload> CODEC =
      class_9139.method_56438((pkt, buf) -> {}, b -> new PresetListRequestPayload());
  @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
