package com.brinoro.diameter.impl;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread-safe source of identifiers. Ints count up from the seed; a generator made without a seed
 * multiplies the count by a fixed odd number, which spreads its values far apart and keeps them
 * distinct, so sequences started from them do not overlap. Longs carry the seed in the high 32
 * bits and the next int in the low 32 bits, so no value repeats within the JVM until the counter
 * wraps.
 */
public class UIDGenerator {

    private final int seed;
    private final AtomicInteger counter;
    private final int multiplier;

    /**
     * Seeds with the current time in seconds and spreads the values (2^32 divided by the golden
     * ratio, odd).
     */
    public UIDGenerator() {
        this((int) (System.currentTimeMillis() / 1000), 0x9E3779B9);
    }

    public UIDGenerator(int seed) {
        this(seed, 1);
    }

    private UIDGenerator(int seed, int multiplier) {
        this.seed = seed;
        this.counter = new AtomicInteger(seed);
        this.multiplier = multiplier;
    }

    public int nextInt() {
        return counter.incrementAndGet() * multiplier;
    }

    public long nextLong() {
        return ((long) seed << 32) | (nextInt() & 0xFFFFFFFFL);
    }
}
