// Stand-in for NeoForge's CommonHooks: the common hooks that mods call directly.
package net.neoforged.neoforge.common;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class CommonHooks {
    private CommonHooks() {
    }

    /** Whether a mob may break the block: the block's own rule (withers and dragons spare some blocks). */
    public static boolean canEntityDestroy(Level level, BlockPos pos, LivingEntity entity) {
        BlockState state = level.getBlockState(pos);
        return state.canEntityDestroy(level, pos, entity);
    }
}
