/*
 * Decodes hand-built buffers with two payload codecs and expects an IndexOutOfBoundsException
 * whenever a length or count in the buffer exceeds the bytes that follow it, or is negative.
 */
package github.jorgaomc.network;

import static org.junit.jupiter.api.Assertions.assertThrows;

import net.minecraft.class_2540;
import org.junit.jupiter.api.Test;

class PayloadReadersTest {
    @Test
    void tasksJsonLengthBeyondTheBufferIsRejected() {
        // 100 is more than the 10 bytes behind it, so decoding must fail rather than read past the
        // end.
        class_2540 buf = new class_2540().method_10788("cobblemon:pikachu", 256).method_53002(100).method_52983(new byte[10]);
        assertThrows(IndexOutOfBoundsException.class, () -> SaveTasksPayload.CODEC.decode(buf));
        // A negative length of -1 must be rejected the same way.
        class_2540 negative = new class_2540().method_10788("cobblemon:pikachu", 256).method_53002(-1);
        assertThrows(IndexOutOfBoundsException.class, () -> SaveTasksPayload.CODEC.decode(negative));
    }

    @Test
    void presetCountBeyondTheBufferIsRejected() {
        // A count of 50 is followed by only one name.
        class_2540 buf = new class_2540().method_53002(50).method_10788("default_preset", 256);
        assertThrows(IndexOutOfBoundsException.class, () -> PresetListResponsePayload.CODEC.decode(buf));
    }
}
