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
        // Ignores cover, by which Minecraft scales the impact.
        double impact = 1.0D - Math.sqrt(entity.distanceToSqr(explosion.getPosition())) / reach;
        return impact <= 0.0D ? 0.0F : (float) ((impact * impact + impact) / 2.0D * 7.0D * reach + 1.0D);
    }
    // part 090 (nether army)
    /** Whether the explosion hurts the entity (every one). */
    public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
        return true;
    }

    /** How hard the blast pushes the entity (fully). */
    public float getKnockbackMultiplier(Entity entity) {
        return 1.0F;
    }

    /** How well the block withstands the blast: the block's own resistance, empty for air. */
    public java.util.Optional<Float> getBlockExplosionResistance(Explosion explosion, BlockGetter level, BlockPos pos, BlockState state,
            net.minecraft.world.level.material.FluidState fluid) {
        // Minecraft's max also counts the fluid's resistance.
        return state.isAir() && fluid.isEmpty() ? java.util.Optional.empty()
            : java.util.Optional.of(Math.max(state.getBlock().getExplosionResistance(), 0.0F));
    }
}
