package com.brinoro.diameter.impl;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread-safe source of identifiers. Ints count up from the seed; longs carry the seed in the
 * high 32 bits and the next int in the low 32 bits, so no value repeats within the JVM until the
 * counter wraps.
 */
public class UIDGenerator {

    private final int seed;
    private final AtomicInteger counter;

    /**
     * Seeds with the current time in seconds.
     */
    public UIDGenerator() {
        this((int) (System.currentTimeMillis() / 1000));
    }

    public UIDGenerator(int seed) {
        this.seed = seed;
        this.counter = new AtomicInteger(seed);
    }

    public int nextInt() {
        return counter.incrementAndGet();
    }

    public long nextLong() {
        return ((long) seed << 32) | (nextInt() & 0xFFFFFFFFL);
    }
}
