// Stand-in for Minecraft's PalettedContainerRO: a read-only 3D grid of values (a section's blocks or biomes).
package net.minecraft.world.level.chunk;

public interface PalettedContainerRO<T> {
    T get(int x, int y, int z);
}
