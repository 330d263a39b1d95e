/*
 * Holds a float atomically by storing its raw int bits in an AtomicInteger and converting back on
 * each read. The Number views narrow from the current float value.
 */
package com.jalnovel.gcloud.gem.utils;

import java.util.concurrent.atomic.AtomicInteger;

public final class AtomicFloat extends Number {
    private AtomicInteger bits;

    public AtomicFloat(float f) {
        bits = new AtomicInteger(Float.floatToIntBits(f));
    }

    @Override
    public int intValue() {
        return (int) get();
    }

    @Override
    public long longValue() {
        return (long) get();
    }

    @Override
    public float floatValue() {
        return get();
    }

    @Override
    public double doubleValue() {
        return get();
    }

    public final boolean compareAndSet(float expect, float update) {
        // Compares bit patterns, not float values: 0.0f and -0.0f do not match, while any two NaNs
        // do because floatToIntBits collapses them to one pattern.
        return bits.compareAndSet(Float.floatToIntBits(expect), Float.floatToIntBits(update));
    }

    public final float get() {
        return Float.intBitsToFloat(bits.get());
    }
}
