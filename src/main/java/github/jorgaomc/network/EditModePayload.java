/*
 * Network payload carrying one boolean edit flag under the edit_mode id. The hand-written codec
 * writes the flag with method_52964 and reads it back with readBoolean, so both sides depend on
 * that single boolean being the whole body.
 */
package github.jorgaomc.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record EditModePayload(boolean editMode) implements class_8710 {
  public static final class_8710.class_9154<EditModePayload> TYPE =
      new class_8710.class_9154<>(class_2960.method_60655("cobblemonresearchtasks", "edit_mode"));
  public static final class_9139<class_2540, EditModePayload> CODEC = new class_9139<>() {
    @Override public EditModePayload decode(class_2540 buf) { return new EditModePayload(buf.readBoolean()); }
    @Override public void encode(class_2540 buf, EditModePayload payload) { buf.method_52964(payload.editMode()); }
  };
  @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
