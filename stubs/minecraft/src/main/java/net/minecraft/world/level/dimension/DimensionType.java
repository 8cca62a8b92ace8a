// Stand-in for Minecraft's DimensionType: what a dimension has (here whether the sky lights it).
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasSkyLight) {
    // part 090 (nether army)
    /** The lowest block height (-64, the overworld's). */
    public int minY() {
        return -64;
    }

    /** The number of block heights (384). */
    public int height() {
        return 384;
    }
}
