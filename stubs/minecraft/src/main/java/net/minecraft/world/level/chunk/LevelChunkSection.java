// Stand-in for Minecraft's LevelChunkSection: the 16x16x16 block states of a chunk section.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.function.Predicate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final BlockState[] states = new BlockState[4096];
    private int nonAir;

    public LevelChunkSection() {
        Arrays.fill(states, Blocks.AIR.defaultBlockState());
    }

    public BlockState getBlockState(int x, int y, int z) {
        return states[(y << 8) | (z << 4) | x];
    }

    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        int i = (y << 8) | (z << 4) | x;
        BlockState previous = states[i];
        nonAir += (state.isAir() ? 0 : 1) - (previous.isAir() ? 0 : 1);
        states[i] = state;
        return previous;
    }

    public boolean hasOnlyAir() {
        return nonAir == 0;
    }

    /** Whether any state in the section may match (the game checks its palette; the stand-in, every state). */
    public boolean maybeHas(Predicate<BlockState> predicate) {
        return Arrays.stream(states).anyMatch(predicate);
    }
    // part 090 (nether army)
    /** The section's biomes, one for each 4x4x4 cell (the stand-in's world starts as plains). */
    private final PalettedContainer<net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome>> biomes =
        new PalettedContainer<>(4, net.minecraft.core.Holder.direct(net.minecraft.world.level.biome.Biome.PLAINS));

    public PalettedContainerRO<net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome>> getBiomes() {
        return biomes;
    }

    /** The biome of the cell that holds the block at the section's x, y, z. */
    public net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> getNoiseBiome(int x, int y, int z) {
        return biomes.get(x, y, z);
    }
}
