/*
 * Network payload carrying a species key and a tasks JSON document under the save_tasks id. The
 * key is written as a string limited to 256. The JSON follows as a length prefix and raw UTF-8
 * bytes, and read consumes them in exactly that order.
 */
package github.jorgaomc.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record SaveTasksPayload(String speciesKey, String tasksJson) implements class_8710 {
  public static final class_8710.class_9154<SaveTasksPayload> TYPE =
      new class_8710.class_9154<>(class_2960.method_60655("cobblemonresearchtasks", "save_tasks"));
  public static final class_9139<class_2540, SaveTasksPayload> CODEC =
      class_9139.method_56438(SaveTasksPayload::write, SaveTasksPayload::read);

  private static void write(SaveTasksPayload payload, class_2540 buf) {
    buf.method_10788(payload.speciesKey, 256);
    byte[] json = payload.tasksJson.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    // The prefix counts UTF-8 bytes, not characters. The JSON text "é" is one character but is
    // sent with length 2.
    buf.method_53002(json.length);
    buf.method_52983(json);
  }

  private static SaveTasksPayload read(class_2540 buf) {
    String species = buf.method_10800(256);
    int len = buf.readInt();
    // A negative length, or one beyond the readable bytes, throws before the array is allocated. A
    // bad prefix therefore cannot trigger a large allocation or read past the buffer.
    if (len < 0 || len > buf.readableBytes()) {
      throw new IndexOutOfBoundsException("Invalid tasks JSON length: " + len + " (readable: " + buf.readableBytes() + ")");
    }
    byte[] json = new byte[len];
    buf.method_52979(json);
    return new SaveTasksPayload(species, new String(json, java.nio.charset.StandardCharsets.UTF_8));
  }

  @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
