// Stand-in for Minecraft's BlockParticleOption: a particle drawn from a block state's texture.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

public class BlockParticleOption implements ParticleOptions {
    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
        this.type = type;
        this.state = state;
    }

    @Override
    public ParticleType<?> getType() {
        return type;
    }

    public BlockState getState() {
        return state;
    }

    @Override
    public String toString() {
        return "minecraft:block{block_state:" + state + "}";
    }
}
