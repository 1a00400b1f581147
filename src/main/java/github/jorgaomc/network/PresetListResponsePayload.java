/*
 * Network payload sending a list of preset names under the preset_list_response id. write emits
 * the element count first and then each name with a 256 limit. read takes the count back with
 * readInt and then reads exactly that many strings, so the two methods must keep the same order.
 */
package github.jorgaomc.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** List of available preset names. */
public record PresetListResponsePayload(List<String> presets) implements class_8710 {
  public static final class_8710.class_9154<PresetListResponsePayload> TYPE =
      new class_8710.class_9154<>(class_2960.method_60655("cobblemonresearchtasks","preset_list_response"));
  public static final class_9139<class_2540, PresetListResponsePayload> CODEC =
      class_9139.method_56438(PresetListResponsePayload::write, PresetListResponsePayload::read);
  private static void write(PresetListResponsePayload payload, class_2540 buf) {
    buf.method_53002(payload.presets.size());
    for (String s : payload.presets) buf.method_10788(s, 256);
  }
  private static PresetListResponsePayload read(class_2540 buf) {
    int count = buf.readInt();
    // Negative counts, and counts larger than the bytes remaining, are rejected before the list is
    // allocated. For example, a count of 1000 with 20 readable bytes throws instead of reserving a
    // capacity of 1000.
    if (count < 0 || count > buf.readableBytes()) {
      throw new IndexOutOfBoundsException("Invalid preset count: " + count + " (readable: " + buf.readableBytes() + ")");
    }
    List<String> list = new ArrayList<>(count);
    for (int i = 0; i < count; i++) list.add(buf.method_10800(256));
    return new PresetListResponsePayload(list);
  }
  @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
