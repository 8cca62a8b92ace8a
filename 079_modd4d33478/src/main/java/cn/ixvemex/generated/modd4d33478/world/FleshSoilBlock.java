/*
 * Gives living entities that are not flesh kin the parent mod's infection effect while they step
 * on this block, if that effect exists and the parent allows infection.
 */
package cn.ixvemex.generated.modd4d33478.world;

import cn.ixvemex.generated.modd4d33478.compat.TfthCompat;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class FleshSoilBlock extends Block {

    /**
     * 60 ticks is three seconds; each step applies it again, so the effect lasts while the entity
     * keeps walking on the block.
     */
    private static final int STEP_INFECTION_TICKS = 60;

    public FleshSoilBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void m_141947_(Level level, BlockPos pos, BlockState state, Entity entity) {
        if (level.m_5776_() || !(entity instanceof LivingEntity living)) {
            return;
        }
        if (TfthCompat.isFleshKin(living.m_6095_())) {
            return;
        }
        MobEffect infection = TfthCompat.infectionEffect();
        if (infection != null && TfthCompat.parentAllowsInfection(level)) {
            // Amplifier 0, not ambient, particles visible.
            living.m_7292_(new MobEffectInstance(infection, STEP_INFECTION_TICKS, 0, false, true));
        }
    }
}
