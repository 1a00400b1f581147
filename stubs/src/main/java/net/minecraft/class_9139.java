// Stand-in (stubs/) of Minecraft 1.21.1's PacketCodec, for the host.
package net.minecraft;

import java.util.function.Function;

public interface class_9139<B, V> extends class_9141<B, V>, class_9142<B, V> {
    static <B, V> class_9139<B, V> method_56438(class_9143<B, V> encoder, class_9141<B, V> decoder) {
        return new class_9139<>() {
            @Override public V decode(B buf) { return decoder.decode(buf); }
            @Override public void encode(B buf, V value) { encoder.encode(value, buf); }
        };
    }

    static <B, C, T1> class_9139<B, C> method_56434(class_9139<? super B, T1> codec, Function<C, T1> from, Function<T1, C> to) {
        return new class_9139<>() {
            @Override public C decode(B buf) { return to.apply(codec.decode(buf)); }
            @Override public void encode(B buf, C value) { codec.encode(buf, from.apply(value)); }
        };
    }
}
