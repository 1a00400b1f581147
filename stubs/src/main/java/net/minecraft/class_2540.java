// Stand-in (stubs/) of Minecraft 1.21.1's PacketByteBuf: a plain growable byte buffer, no netty.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class class_2540 {
    private byte[] data = new byte[64];
    private int writerIndex;
    private int readerIndex;

    public class_2540 writeByte(int value) {
        // Grows by doubling without limit, whereas a netty buffer refuses to pass its maximum
        // capacity.
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        if (readableBytes() < 1) throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(1) exceeds writerIndex(" + writerIndex + ")");
        return data[readerIndex++];
    }

    public int readableBytes() { return writerIndex - readerIndex; }

    public class_2540 method_52964(boolean value) { return writeByte(value ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }

    public class_2540 method_53002(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) writeByte(value >>> shift);
        return this;
    }

    public int readInt() {
        if (readableBytes() < 4) throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(4) exceeds writerIndex(" + writerIndex + ")");
        int value = 0;
        for (int i = 0; i < 4; i++) value = (value << 8) | (readByte() & 0xFF);
        return value;
    }

    public class_2540 method_52983(byte[] src) {
        for (byte b : src) writeByte(b);
        return this;
    }

    public class_2540 method_52979(byte[] dst) {
        if (readableBytes() < dst.length) throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + dst.length + ") exceeds writerIndex(" + writerIndex + ")");
        for (int i = 0; i < dst.length; i++) dst[i] = readByte();
        return this;
    }

    void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
    }

    int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalArgumentException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    /**
     * Throws IllegalArgumentException where Minecraft throws netty's EncoderException.
     */
    public class_2540 method_10788(String string, int maxLength) {
        if (string.length() > maxLength) throw new IllegalArgumentException("String too big (was " + string.length() + " characters, max " + maxLength + ")");
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        return method_52983(bytes);
    }

    /**
     * Throws IllegalArgumentException where Minecraft throws netty's DecoderException, so a catch
     * of that type misses these.
     */
    public String method_10800(int maxLength) {
        int length = readVarInt();
        if (length > maxLength * 3) throw new IllegalArgumentException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
        if (length < 0) throw new IllegalArgumentException("The received encoded string buffer length is less than zero! Weird string!");
        byte[] bytes = new byte[length];
        method_52979(bytes);
        String string = new String(bytes, StandardCharsets.UTF_8);
        if (string.length() > maxLength) throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + string.length() + " > " + maxLength + ")");
        return string;
    }
}
