// Stand-in (stubs/) of Minecraft 1.21.1's PacketCodecs, on the plain byte buffer.
package net.minecraft;

public interface class_9135 {
    class_9139<class_2540, Integer> field_48550 = class_9139.method_56438((value, buf) -> buf.writeVarInt(value), class_2540::readVarInt);
    class_9139<class_2540, String> field_48554 = class_9139.method_56438((value, buf) -> buf.method_10788(value, 32767), buf -> buf.method_10800(32767));
    class_9139<class_2540, byte[]> field_48987 = class_9139.method_56438((value, buf) -> {
        buf.writeVarInt(value.length);
        buf.method_52983(value);
    }, buf -> {
        int length = buf.readVarInt();
        // Throws IndexOutOfBoundsException here, where Minecraft raises a DecoderException for an
        // array that is too long.
        if (length < 0 || length > buf.readableBytes()) throw new IndexOutOfBoundsException("Invalid byte array length: " + length);
        byte[] bytes = new byte[length];
        buf.method_52979(bytes);
        return bytes;
    });
}
