/*
 * Holds an unsigned 32-bit little-endian value as used in ZIP records, converting between a long
 * and four bytes.
 */
package com.minomex.tdm.device.apkchannel.v2;

/**
 * ZIP Long
 */
public final class ZipLong implements Cloneable {
    private long value;

    public ZipLong(final long value) {
        this.value = value;
    }

    public ZipLong(final byte[] bytes) {
        this(bytes, 0);
    }

    public ZipLong(final byte[] bytes, final int offset) {
        // Bytes are read low first and masked to drop sign extension: {0x01,0x02,0x03,0xF4} gives
        // 0xF4030201, a positive long.
        value = (bytes[offset + 3] << 24) & 0xFF000000L;
        value += (bytes[offset + 2] << 16) & 0xFF0000;
        value += (bytes[offset + 1] << 8) & 0xFF00;
        value += (bytes[offset]) & 0xFF;
    }

    public long getValue() {
        return value;
    }

    public byte[] getBytes() {
        final byte[] result = new byte[4];
        // Writes only the low 32 bits, low byte first, so a value built from bytes gives back the
        // same four bytes.
        result[0] = (byte) ((value & 0xFF));
        result[1] = (byte) ((value & 0xFF00) >> 8);
        result[2] = (byte) ((value & 0xFF0000) >> 16);
        result[3] = (byte) ((value & 0xFF000000L) >> 24);
        return result;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == null || !(o instanceof ZipLong)) {
            return false;
        }
        return value == ((ZipLong) o).getValue();
    }

    @Override
    public int hashCode() {
        return (int) value;
    }
}
