// Stand-in for Minecraft's PalettedContainer: a size-cubed grid of values (a section's 4x4x4 biome cells), each
// cell set on its own (vanilla packs them through a palette).
package net.minecraft.world.level.chunk;

import java.util.Arrays;

public class PalettedContainer<T> implements PalettedContainerRO<T> {
    private final int size;
    private final Object[] values;

    public PalettedContainer(int size, T initial) {
        this.size = size;
        this.values = new Object[size * size * size];
        Arrays.fill(values, initial);
    }

    private int index(int x, int y, int z) {
        return (y * size + z) * size + x;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get(int x, int y, int z) {
        return (T) values[index(x, y, z)];
    }

    public void set(int x, int y, int z, T value) {
        values[index(x, y, z)] = value;
    }

    /** Sets the cell and gives its old value. */
    public T getAndSet(int x, int y, int z, T value) {
        T old = get(x, y, z);
        set(x, y, z, value);
        return old;
    }
}
