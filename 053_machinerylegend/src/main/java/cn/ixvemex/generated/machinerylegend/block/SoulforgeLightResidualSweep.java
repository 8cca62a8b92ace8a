package cn.ixvemex.generated.machinerylegend.block;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;
import cn.ixvemex.generated.machinerylegend.entity.SoulforgeEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

/**
 * Clears soulforge lights left behind in a chunk (a soulforge unloaded with its chunk forgets its
 * light rather than touching the world): when a chunk loads, a soulforge_light with no soulforge
 * standing in it is removed.
 */
public final class SoulforgeLightResidualSweep {
    private SoulforgeLightResidualSweep() {
    }

    @SubscribeEvent
    public static void onChunkLoad(final ChunkEvent.Load event) {
        // Proto-chunks and client chunks are skipped; only a server LevelChunk has a level whose
        // entities can be queried.
        if (!(event.getChunk() instanceof LevelChunk chunk) || chunk.getLevel().isClientSide) {
            return;
        }
        final Level level = chunk.getLevel();
        final int baseX = chunk.getPos().getMinBlockX();
        final int baseZ = chunk.getPos().getMinBlockZ();
        // Every block from the minimum to the maximum build height is visited, 16×16 per layer, so
        // the cost grows with world height.
        for (int y = chunk.getMinBuildHeight(); y < chunk.getMaxBuildHeight(); y++) {
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    final BlockPos pos = new BlockPos(baseX + x, y, baseZ + z);
                    // The box is the single block at pos, so only a soulforge overlapping that
                    // block keeps the light.
                    if (chunk.getBlockState(pos).is(GeneratedMod.SOULFORGE_LIGHT.get())
                            && level.getEntitiesOfClass(SoulforgeEntity.class, new AABB(pos)).isEmpty()) {
                        // Written straight into the chunk rather than through the level's
                        // setBlock.
                        chunk.setBlockState(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), false);
                    }
                }
            }
        }
    }
}
