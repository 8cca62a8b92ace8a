// Stand-in for Minecraft's StaticCache2D: a square of values around a centre, one per chunk position.
package net.minecraft.util;

import java.util.function.BiFunction;

public class StaticCache2D<T> {
    private final int minX;
    private final int minZ;
    private final int size;
    private final Object[] values;

    private StaticCache2D(int centerX, int centerZ, int range, BiFunction<Integer, Integer, T> factory) {
        this.minX = centerX - range;
        this.minZ = centerZ - range;
        this.size = range * 2 + 1;
        this.values = new Object[size * size];
        for (int x = 0; x < size; x++) for (int z = 0; z < size; z++) values[x * size + z] = factory.apply(minX + x, minZ + z);
    }

    public static <T> StaticCache2D<T> create(int centerX, int centerZ, int range, BiFunction<Integer, Integer, T> factory) {
        return new StaticCache2D<>(centerX, centerZ, range, factory);
    }

    public boolean contains(int x, int z) {
        return x >= minX && x < minX + size && z >= minZ && z < minZ + size;
    }

    @SuppressWarnings("unchecked")
    public T get(int x, int z) {
        if (!contains(x, z)) throw new IllegalArgumentException("Requested out of range value (" + x + "," + z + ")");
        return (T) values[(x - minX) * size + z - minZ];
    }
}
