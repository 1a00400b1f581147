/*
 * Network payload carrying one byte array, snapshotGzip, under the open_ui id. It is encoded with
 * class_9135.field_48987. This record neither builds nor inspects the bytes, and as a record
 * holding an array, its equals compares array references, not contents.
 */
package github.jorgaomc.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record OpenUiPayload(byte[] snapshotGzip) implements class_8710 {
  public static final class_2960 ID = class_2960.method_60655("cobblemonresearchtasks", "open_ui");
  public static final class_8710.class_9154<OpenUiPayload> TYPE = new class_8710.class_9154<>(ID);
  public static final class_9139<class_9129, OpenUiPayload> CODEC = class_9139.method_56434(
      class_9135.field_48987, OpenUiPayload::snapshotGzip, OpenUiPayload::new
  );

  @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
