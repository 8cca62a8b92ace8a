/*
 * Sound and particle helpers for the mod's blocks. playGather and playTransfer act only on a
 * server level, playing one sound at the block and sending particle bursts around its centre.
 * spawnVertexGlow works on any non-null level and adds a single particle at a randomly chosen
 * corner of the block.
 */
package cn.ixvemex.generated.stardust;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

final class StardustEffects {
    private StardustEffects() {
    }

    /**
     * Does nothing on a non-server level, so callers may invoke it from shared code.
     */
    static void playGather(Level level, BlockPos pos) {
        if (level instanceof ServerLevel serverLevel) {
            level.m_5594_(null, pos, net.minecraft.sounds.SoundEvents.f_276532_, net.minecraft.sounds.SoundSource.BLOCKS, 0.9F, 1.35F);
            // Three spread particles around the upper middle and one more slightly lower give the
            // burst.
            serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123810_, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.75D, pos.m_123343_() + 0.5D, 3, 0.32D, 0.20D, 0.32D, 0.03D);
            serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123790_, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.55D, pos.m_123343_() + 0.5D, 1, 0.24D, 0.16D, 0.24D, 0.02D);
            // Four single particles with no spread, at heights 0.90, 0.60, 0.30 and 0.00 above the
            // block base, form a vertical line through the block centre.
            for (int i = 0; i < 4; i++) {
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123810_, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.90D - i * 0.30D, pos.m_123343_() + 0.5D, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }
    }

    /**
     * Like playGather, silently skipped on a non-server level.
     */
    static void playTransfer(Level level, BlockPos pos) {
        if (level instanceof ServerLevel serverLevel) {
            level.m_5594_(null, pos, net.minecraft.sounds.SoundEvents.f_12211_.m_203334_(), net.minecraft.sounds.SoundSource.BLOCKS, 0.85F, 1.25F);
            // A burst of three particles plus one of a second type, both centred on the block.
            serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123810_, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.70D, pos.m_123343_() + 0.5D, 3, 0.22D, 0.26D, 0.22D, 0.02D);
            serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123815_, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.55D, pos.m_123343_() + 0.5D, 1, 0.12D, 0.12D, 0.12D, 0.03D);
        }
    }

    static void spawnVertexGlow(net.minecraft.world.level.Level level, BlockPos pos) {
        // Tolerates a null level so callers need not check first.
        if (level == null) {
            return;
        }
        // Each of the three low bits selects the near or far side on one axis, giving a random block corner.
        int pick = level.m_213780_().m_188503_(8);
        // Example: pick 5 (binary 101) puts x at +0.96, y at +0.06 and z at +0.96; the small
        // insets keep the particle just inside the block's faces.
        double x = pos.m_123341_() + ((pick & 1) != 0 ? 0.96D : 0.04D);
        double y = pos.m_123342_() + ((pick & 2) != 0 ? 0.94D : 0.06D);
        double z = pos.m_123343_() + ((pick & 4) != 0 ? 0.96D : 0.04D);
        level.m_7106_(net.minecraft.core.particles.ParticleTypes.f_123810_, x, y, z, 0.0D, 0.01D, 0.0D);
    }
}
