/*
 * The block's tick keeps itself alive. Placing it on the server side queues a tick INTERVAL ticks
 * ahead, and each tick scans a box around the block, applies effects chosen by FactionRelations
 * and ModCompat checks, emits two particle bursts and queues the next tick. The block holds no
 * state of its own, so an entity keeps its effects only while later passes refresh them.
 */
package cn.ixvemex.generated.generatedmod.block;

import cn.ixvemex.generated.generatedmod.compat.ModCompat;
import cn.ixvemex.generated.generatedmod.entity.FactionRelations;
import cn.ixvemex.generated.generatedmod.entity.MedievalNpcEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Periodically buffs vampires near the block and weakens non-vampire players.
 */
public final class BloodDomainHeartBlock extends Block {
    /**
     * Ticks between passes. The 100-tick effects outlast it, so an entity that stays in range sees
     * no gap between passes.
     */
    private static final int INTERVAL = 40;
    private static final double RADIUS = 32.0;

    public BloodDomainHeartBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        super.m_6807_(state, level, pos, oldState, moving);
        // The first tick is queued only when level.f_46443_ is false; every later one comes from
        // m_213897_ itself.
        if (!level.f_46443_) level.m_186460_(pos, this, INTERVAL);
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The box reaches RADIUS (32) on x and z but only 18.0 on y, so the search is flatter than
        // it is wide.
        AABB area = new AABB(pos).m_82377_(RADIUS, 18.0, RADIUS);
        // Only entities that pass LivingEntity::m_6084_ are visited.
        for (LivingEntity entity : level.m_6443_(LivingEntity.class, area, LivingEntity::m_6084_)) {
            if (FactionRelations.isVampire(entity)) {
                // Vampires get three effects. The third lasts 240 ticks, six passes, and passes
                // false as its last flag, unlike the others.
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, 0, true, true));
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 100, 0, true, true));
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 240, 0, true, false));
                if (entity instanceof MedievalNpcEntity npc) {
                    // The value is reset to 120 on every pass rather than added to, for as long as
                    // the NPC stays inside the box.
                    npc.getPersistentData().m_128405_("BloodDomainProtection", 120);
                }
            } else if (entity instanceof Player player && !player.m_7500_()
                    && !player.m_5833_() && !ModCompat.isVampirePlayer(player)) {
                // Non-vampire players are hit only when m_7500_ and m_5833_ are both false and
                // ModCompat does not count them as vampires. Non-vampire entities that are not
                // players are skipped.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 0, true, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 70, 0, true, true));
            }
        }
        // The 0.5 offsets put the origin at the block's horizontal centre. Each pass sends 18
        // particles of one type and 6 of the other.
        level.m_8767_(ParticleTypes.f_123746_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.2,
                pos.m_123343_() + 0.5, 18, 1.8, 1.2, 1.8, 0.025);
        level.m_8767_(ParticleTypes.f_123798_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.8,
                pos.m_123343_() + 0.5, 6, 0.7, 0.6, 0.7, 0.02);
        // Keeps the aura running by re-scheduling itself.
        level.m_186460_(pos, this, INTERVAL);
    }
}
