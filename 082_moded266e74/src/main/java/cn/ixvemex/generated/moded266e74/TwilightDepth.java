/*
 * Fills the new depth below the old bottom, but only in chunks whose build range is exactly -192
 * to 384. Other chunks are left as they are. Layers below -32 get bands of bedrock, deepslate and
 * stone. Bedrock in the six layers from -32 upward becomes stone.
 */
package cn.ixvemex.generated.moded266e74;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;

public final class TwilightDepth {
    public static final int MIN_Y = -192, MAX_Y = 384, OLD_BOTTOM = -32;
    private TwilightDepth() {}
    public static void extend(ChunkAccess chunk) {
        if (chunk.getMinBuildHeight() != MIN_Y || chunk.getMaxBuildHeight() != MAX_Y) return;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int ox = chunk.getPos().getMinBlockX(), oz = chunk.getPos().getMinBlockZ();
        for (int x = ox; x < ox + 16; x++) for (int z = oz; z < oz + 16; z++) {
            for (int y = MIN_Y; y < OLD_BOTTOM; y++) { // 填充旧底部 -32 以下新增的深层。
                // From -192 to -190 is bedrock, three layers. From -189 to -65 is deepslate, and
                // from -64 to -33 is stone.
                Block block = y < -189 ? Blocks.BEDROCK
                        : y < -64 ? Blocks.DEEPSLATE : Blocks.STONE;
                chunk.setBlockState(p.set(x, y, z), block.defaultBlockState(), false);
            }
            // 旧底部残留的基岩换成石头。
            for (int y = OLD_BOTTOM; y < OLD_BOTTOM + 6; y++) if (chunk.getBlockState(p.set(x, y, z)).is(Blocks.BEDROCK))
                chunk.setBlockState(p, Blocks.STONE.defaultBlockState(), false);
        }
    }
}
