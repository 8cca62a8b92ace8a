// Stand-in for Minecraft's ExplosionDamageCalculator: decides which blocks an explosion may break and how
// much it hurts an entity (the stand-in's explosions work their damage out themselves).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public class ExplosionDamageCalculator {
    /** Whether the explosion breaks the block at that spot. */
    public boolean shouldBlockExplode(Explosion explosion, BlockGetter level, BlockPos pos, BlockState state, float power) {
        return true;
    }

    /** The damage to an entity: vanilla's for its distance within twice the power. */
    public float getEntityDamageAmount(Explosion explosion, Entity entity) {
        double reach = explosion.radius() * 2.0F;
        double impact = 1.0D - Math.sqrt(entity.distanceToSqr(explosion.getPosition())) / reach;
        return impact <= 0.0D ? 0.0F : (float) ((impact * impact + impact) / 2.0D * 7.0D * reach + 1.0D);
    }
}
