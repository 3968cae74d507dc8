// Stand-in for Minecraft's packet buffer: a growable byte array with the game's wire encodings.
package net.minecraft.network;

import java.util.Arrays;

import net.minecraft.core.BlockPos;

public class RegistryFriendlyByteBuf {
    private byte[] data = new byte[64];
    private int writerIndex;
    private int readerIndex;

    public void writeByte(int b) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writerIndex++] = (byte) b;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("readerIndex " + readerIndex + " past " + writerIndex);
        return data[readerIndex++];
    }

    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            // Throws IllegalStateException before reading a sixth byte; Minecraft's throws a plain
            // RuntimeException after reading it.
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public void writeLong(long value) {
        for (int i = 56; i >= 0; i -= 8) writeByte((int) (value >>> i));
    }

    public long readLong() {
        long value = 0;
        for (int i = 0; i < 8; i++) value = (value << 8) | (readByte() & 0xFFL);
        return value;
    }

    public void writeBoolean(boolean value) {
        writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public void writeBlockPos(BlockPos pos) {
        writeLong(pos.asLong());
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(readLong());
    }

    public void writeLongArray(long[] values) {
        writeVarInt(values.length);
        for (long v : values) writeLong(v);
    }

    public long[] readLongArray() {
        // No size check: Minecraft's rejects a length the readable bytes cannot hold, while this
        // stub allocates it.
        long[] values = new long[readVarInt()];
        for (int i = 0; i < values.length; i++) values[i] = readLong();
        return values;
    }

    public void writeByteArray(byte[] values) {
        writeVarInt(values.length);
        for (byte v : values) writeByte(v);
    }

    public byte[] readByteArray() {
        // Likewise no limit against readable bytes before allocating.
        byte[] values = new byte[readVarInt()];
        for (int i = 0; i < values.length; i++) values[i] = readByte();
        return values;
    }
}
