/*
 * Spawns particles above a block, and rarely an ambient sound, with the shed flag picking one of
 * two effect sets. The shed set rolls more often, drops block-textured falling particles and
 * sometimes a rising one; the other set emits one sinking particle.
 */
package cn.ixvemex.generated.moded266e74;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class AmbientStone extends Block {
    /**
     * Fixed per instance; it sets both the roll bound in the early exit and which effect branch
     * runs.
     */
    private final boolean shed;

    public AmbientStone(BlockBehaviour.Properties properties, boolean shed) {
        super(properties);
        this.shed = shed;
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Nothing is emitted unless the state above passes its check and a roll bounded by 7
        // (shed) or 24 comes out zero.
        if (!level.m_8055_(pos.m_7494_()).m_60795_() || random.m_188503_(shed ? 7 : 24) != 0) {
            return;
        }
        // A random fraction added to each corner coordinate scatters the effects over the top
        // face.
        double x = pos.m_123341_() + random.m_188500_();
        double z = pos.m_123343_() + random.m_188500_();
        if (shed) {
            if (random.m_188503_(800) == 0) {
                level.m_7785_(
                        pos.m_123341_() + 0.5D, pos.m_123342_() + 1D, pos.m_123343_() + 0.5D,
                        SoundEvents.f_144243_, SoundSource.AMBIENT, 0.18F, 0.6F, false
                );
            }
            level.m_7106_(
                    new BlockParticleOption(ParticleTypes.f_123814_, state),
                    x, pos.m_123342_() + 1.8D + random.m_188500_(), z, 0D, -0.012D, 0D
            );
            if (random.m_188499_()) {
                level.m_7106_(
                        ParticleTypes.f_123810_, x, pos.m_123342_() + 1.1D, z, 0.002D, 0.013D, 0.002D
                );
            }
        } else {
            level.m_7106_(
                    ParticleTypes.f_123783_, x, pos.m_123342_() + 1.6D, z, 0.002D, -0.012D, 0.002D
            );
        }
    }
}
