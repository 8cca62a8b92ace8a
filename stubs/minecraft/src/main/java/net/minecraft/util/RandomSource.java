// Stand-in for Minecraft's RandomSource: a level's or entity's source of random numbers.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    int nextInt(int bound);

    /** Any int. */
    default int nextInt() {
        return (int) nextLong();
    }

    default int nextInt(int origin, int bound) {
        return origin + nextInt(bound - origin);
    }

    float nextFloat();

    default boolean nextBoolean() {
        return nextInt(2) == 0;
    }

    /** A normally distributed value (mean 0, deviation 1), from two uniform ones. */
    default double nextGaussian() {
        return Math.sqrt(-2.0 * Math.log(1.0 - nextFloat())) * Math.cos(2.0 * Math.PI * nextFloat());
    }

    /** A source that gives only ints and floats makes its longs and doubles from those. */
    default long nextLong() {
        return ((long) nextInt(1 << 30) << 34) ^ ((long) nextInt(1 << 30) << 4) ^ nextInt(16);
    }

    default double nextDouble() {
        return nextFloat();
    }

    default void setSeed(long seed) {
    }

    static RandomSource create() {
        return create(new Random().nextLong());
    }

    /** A source that gives the same numbers for the same seed. */
    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public void setSeed(long seed) {
                random.setSeed(seed);
            }

            @Override
            public int nextInt(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public float nextFloat() {
                return random.nextFloat();
            }

            @Override
            public long nextLong() {
                return random.nextLong();
            }

            @Override
            public double nextDouble() {
                return random.nextDouble();
            }
        };
    }
}
