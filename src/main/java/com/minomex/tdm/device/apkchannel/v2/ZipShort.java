/*
 * Holds an unsigned 16-bit little-endian value as used in ZIP records, converting between an int
 * and two bytes.
 */
package com.minomex.tdm.device.apkchannel.v2;

/**
 * ZIP Short
 */
public final class ZipShort implements Cloneable {
    private int value;

    public ZipShort(final int value) {
        this.value = value;
    }

    public ZipShort(final byte[] bytes) {
        this(bytes, 0);
    }

    public ZipShort(final byte[] bytes, final int offset) {
        // Low byte first, masked to drop the sign: {0x34,0x12} gives 0x1234 (4660), and
        // {0xFF,0xFF} gives 65535, not -1.
        value = (bytes[offset + 1] << 8) & 0xFF00;
        value += (bytes[offset]) & 0xFF;
    }

    public int getValue() {
        return value;
    }

    public byte[] getBytes() {
        final byte[] result = new byte[2];
        // Keeps only the low 16 bits of value.
        result[0] = (byte) (value & 0xFF);
        result[1] = (byte) ((value & 0xFF00) >> 8);
        return result;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == null || !(o instanceof ZipShort)) {
            return false;
        }
        return value == ((ZipShort) o).getValue();
    }

    @Override
    public int hashCode() {
        return value;
    }
}
