// Stand-in for Minecraft's TntBlock: TNT; lit, it becomes primed TNT (the blast is the engine's).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class TntBlock extends Block {
    public TntBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Lights the TNT at the position: the block goes and primed TNT takes its place. */
    public static void explode(Level level, BlockPos pos) {
        if (level.isClientSide()) {
            return;
        }
        PrimedTnt tnt = new PrimedTnt(level, pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, null);
        // Unlike Minecraft's explode, this removes the block itself.
        level.removeBlock(pos, false);
        level.addFreshEntity(tnt);
    }
}
