// Stand-in for Minecraft's SectionPos: a 16-block cube of the world, by its section coordinates.
package net.minecraft.core;

public record SectionPos(int x, int y, int z) {
    public static SectionPos of(int x, int y, int z) {
        return new SectionPos(x, y, z);
    }

    /** The section coordinate of a block coordinate (16 blocks a section). */
    public static int blockToSectionCoord(int blockCoord) {
        return blockCoord >> 4;
    }
}
