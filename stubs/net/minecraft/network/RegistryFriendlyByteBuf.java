// Stand-in for Minecraft's RegistryFriendlyByteBuf: no bytes; the values written are read back in order.
package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.Deque;

public class RegistryFriendlyByteBuf {
    private final Deque<Object> values = new ArrayDeque<>();

    public void writeValue(Object value) {
        values.add(value);
    }

    public <T> T readValue(Class<T> type) {
        if (values.isEmpty()) throw new IndexOutOfBoundsException("Nothing left to read");
        return type.cast(values.poll());
    }

    public void writeVarInt(int value) {
        writeValue(value);
    }

    public int readVarInt() {
        return readValue(Integer.class);
    }

    public void writeVarLong(long value) {
        writeValue(value);
    }

    public long readVarLong() {
        return readValue(Long.class);
    }

    public void writeBoolean(boolean value) {
        writeValue(value);
    }

    public boolean readBoolean() {
        return readValue(Boolean.class);
    }

    /**
     * Counts values left rather than bytes, so a long or a string counts as one here; Netty's
     * readableBytes counts bytes.
     */
    public int readableBytes() {
        return values.size();
    }

    public void writeByte(int value) {
        writeValue(value & 0xFF);
    }

    public int readUnsignedByte() {
        return readValue(Integer.class);
    }

    public void writeLong(long value) {
        writeValue(value);
    }

    public long readLong() {
        return readValue(Long.class);
    }

    /** As the game: a string of more than 32767 characters is not written. */
    public void writeUtf(String value) {
        // Throws IllegalArgumentException where the game throws Netty's EncoderException.
        if (value.length() > 32767) throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max 32767)");
        writeValue(value);
    }

    public String readUtf() {
        return readValue(String.class);
    }

    public void writeEnum(Enum<?> value) {
        writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[readVarInt()];
    }
}
