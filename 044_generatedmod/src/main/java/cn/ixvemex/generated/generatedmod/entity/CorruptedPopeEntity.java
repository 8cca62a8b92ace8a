/*
 * A boss NPC whose behaviour escalates through three phases chosen from the ratio m_21223_() /
 * m_21233_(). The phase lives in synched entity data under DATA_PHASE, and the spell cooldown,
 * displayed name, entity dimensions and the attack routines that m_8024_ runs all read it. m_8024_
 * first feeds the ratio to bossEvent, then lets updatePhase raise the phase, then summons
 * missionaries and runs the phase attacks, so a new phase acts in the same call. The phase is
 * saved to and restored from the tag as PopePhase.
 */
package cn.ixvemex.generated.generatedmod.entity;

import cn.ixvemex.generated.generatedmod.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class CorruptedPopeEntity extends MedievalNpcEntity {
    /**
     * Starts at 1 in m_8097_ and only ever holds 1, 2 or 3.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE = SynchedEntityData.m_135353_(CorruptedPopeEntity.class, EntityDataSerializers.f_135028_);
    private final ServerBossEvent bossEvent = new ServerBossEvent(Component.m_237115_("entity.custom_world_planner.corrupted_pope"), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);

    public CorruptedPopeEntity(EntityType<? extends MedievalNpcEntity> type, Level level) {
        super(type, level, MedievalRole.CORRUPTED_POPE);
        bossEvent.m_7003_(true).m_7006_(true).m_7005_(true);
        m_21530_();
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(DATA_PHASE, 1);
    }

    public int phase() {
        return f_19804_.m_135370_(DATA_PHASE);
    }

    @Override
    protected int effectiveSpellCooldown() {
        // The cooldown shrinks as the phase rises: 38 in phase 1, 24 in phase 2 and 14 in phase 3.
        return switch (phase()) {
            case 2 -> 24;
            case 3 -> 14;
            default -> 38;
        };
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        bossEvent.m_142711_(m_21223_() / m_21233_());
        updatePhase();
        summonMissionaries();
        // The >= tests make phase 3 run the phase 2 attack as well as its own.
        if (phase() >= 2) tickSecondPhase();
        if (phase() >= 3) tickThirdPhase();
    }

    // Phases only ever advance: two thirds of health left enters phase 2, one third enters phase 3
    private void updatePhase() {
        float fraction = m_21223_() / m_21233_();
        // For example, a ratio of 0.5 gives 2 and 0.2 gives 3, so a single drop from above 0.66 to
        // 0.2 jumps straight from phase 1 to phase 3.
        int desired = fraction <= 0.33F ? 3 : fraction <= 0.66F ? 2 : 1;
        if (desired <= phase()) return;

        f_19804_.m_135381_(DATA_PHASE, desired);
        // m_6210_ follows every phase write because m_6972_ returns larger dimensions in phase 3.
        m_6210_();
        // Both attributes get new base values: 21 and 27 on entering phase 2, 28 and 32 on
        // entering phase 3. The null checks skip an attribute that m_21051_ does not return.
        if (m_21051_(Attributes.f_22281_) != null) m_21051_(Attributes.f_22281_).m_22100_(desired == 3 ? 28.0 : 21.0);
        if (m_21051_(Attributes.f_22284_) != null) m_21051_(Attributes.f_22284_).m_22100_(desired == 3 ? 32.0 : 27.0);
        if (desired == 2) {
            m_7292_(new MobEffectInstance(MobEffects.f_19606_, 120, 2));
            announce("message.custom_world_planner.pope_phase_two");
        } else {
            m_5634_(m_21233_() * 0.12F);
            m_7292_(new MobEffectInstance(MobEffects.f_19606_, 160, 3));
            announce("message.custom_world_planner.pope_phase_three");
        }
        if (m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(desired == 3 ? ParticleTypes.f_123744_ : ParticleTypes.f_123745_, m_20185_(), m_20227_(0.6), m_20189_(), desired == 3 ? 180 : 100, desired == 3 ? 2.8 : 1.4, desired == 3 ? 3.0 : 2.0, desired == 3 ? 2.8 : 1.4, 0.12);
            serverLevel.m_5594_(null, m_20183_(), SoundEvents.f_12563_, SoundSource.HOSTILE, desired == 3 ? 2.0F : 1.2F, desired == 3 ? 0.55F : 0.8F);
        }
    }

    private void announce(String key) {
        // Sends nothing off the server; on the server, each player inside the entity box grown by
        // 96 that passes m_6084_ gets the translated key.
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;
        Component message = Component.m_237115_(key);
        for (ServerPlayer player : serverLevel.m_6443_(ServerPlayer.class, m_20191_().m_82400_(96.0), LivingEntity::m_6084_)) {
            player.m_5661_(message, false);
        }
    }

    private void summonMissionaries() {
        // In phase 1 this runs when f_19797_ is a multiple of 240, and in later phases at
        // multiples of 160. The cap is phase + 1, and only the shortfall against missionaries
        // already inside the box grown by 24 is spawned. Example: in phase 2 with one existing,
        // cap 3 spawns indices 1 and 2 at base angles 2π/3 and 4π/3, 7 blocks out.
        int interval = phase() == 1 ? 240 : 160;
        if (f_19797_ % interval != 0 || !(m_9236_() instanceof ServerLevel serverLevel)) return;
        int cap = phase() + 1;
        AABB arena = m_20191_().m_82400_(24.0);
        long existing = serverLevel.m_6443_(MedievalNpcEntity.class, arena, npc -> npc.role() == MedievalRole.MISSIONARY && npc.m_6084_()).size();
        for (int index = (int) existing; index < cap; index++) {
            MedievalNpcEntity missionary = ModEntities.MISSIONARY.get().m_20615_(serverLevel);
            // A null from m_20615_ skips that slot, leaving the count short until the next
            // interval.
            if (missionary == null) continue;
            double angle = Math.PI * 2.0 * index / Math.max(1, cap) + m_217043_().m_188500_() * 0.5;
            double x = m_20185_() + Math.cos(angle) * 7.0;
            double z = m_20189_() + Math.sin(angle) * 7.0;
            BlockPos surface = serverLevel.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    BlockPos.m_274561_(x, m_20186_(), z));
            missionary.m_7678_(surface.m_123341_() + 0.5, surface.m_123342_(), surface.m_123343_() + 0.5, m_217043_().m_188501_() * 360.0F, 0.0F);
            missionary.m_6518_(serverLevel, serverLevel.m_6436_(surface), MobSpawnType.MOB_SUMMONED, null, null);
            missionary.m_21530_();
            serverLevel.m_7967_(missionary);
            serverLevel.m_8767_(ParticleTypes.f_123746_, x, surface.m_123342_() + 1.0, z, 26, 0.5, 1.0, 0.5, 0.08);
        }
    }

    private void tickSecondPhase() {
        // Fires when f_19797_ is a multiple of 55. Each entity in the box grown by 9 that passes
        // m_6084_ and is not an ally by m_7307_ takes 8 + 2 × phase damage (12 in phase 2, 14 in
        // phase 3), plus the effect and a push given the negated offset from this entity.
        if (f_19797_ % 55 != 0) return;
        for (LivingEntity victim : m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82400_(9.0), entity -> entity.m_6084_() && !m_7307_(entity))) {
            double dx = victim.m_20185_() - m_20185_();
            double dz = victim.m_20189_() - m_20189_();
            victim.m_6469_(m_269291_().m_269425_(), 8.0F + phase() * 2.0F);
            victim.m_147240_(1.2, -dx, -dz);
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 70, 1));
        }
        if (m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_235902_, m_20185_(), m_20227_(0.5), m_20189_(), 6, 3.2, 0.6, 3.2, 0.0);
            serverLevel.m_5594_(null, m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.1F, 0.7F);
        }
    }

    private void tickThirdPhase() {
        // The three periods coincide every 340 counts, the least common multiple of 10, 34 and 20,
        // when all three run in one call.
        if (f_19797_ % 10 == 0) applyBurningDomain();
        if (f_19797_ % 34 == 0) launchGiantFireball();
        if (f_19797_ % 20 == 0) destroyArenaBlocks();
    }

    private void applyBurningDomain() {
        for (Player player : m_9236_().m_6443_(Player.class, m_20191_().m_82400_(28.0), candidate -> candidate.m_6084_() && !candidate.m_5833_())) {
            // Damage is 6 on Difficulty.HARD and 4 otherwise; players for whom m_5833_ is true are
            // left out.
            player.m_6469_(m_269291_().m_269549_(), m_9236_().m_46791_() == Difficulty.HARD ? 6.0F : 4.0F);
            player.m_20254_(5);
            player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 35, 1));
        }
        if (m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20227_(0.5), m_20189_(), 30, 4.0, 2.5, 4.0, 0.04);
        }
    }

    private void launchGiantFireball() {
        LivingEntity target = m_5448_();
        if (target == null || !(m_9236_() instanceof ServerLevel serverLevel)) return;
        Vec3 origin = new Vec3(m_20185_(), m_20188_(), m_20189_());
        // aim is the unit vector from this entity's position at m_20188_ height to the target's
        // m_146892_ point. The fireball starts 2.5 times aim along x and z but only 1 times aim
        // along y.
        Vec3 aim = target.m_146892_().m_82546_(origin).m_82541_();
        LargeFireball fireball = new LargeFireball(m_9236_(), this, aim.f_82479_, aim.f_82480_, aim.f_82481_, 4);
        fireball.m_6034_(origin.f_82479_ + aim.f_82479_ * 2.5, origin.f_82480_ + aim.f_82480_, origin.f_82481_ + aim.f_82481_ * 2.5);
        serverLevel.m_7967_(fireball);
    }

    // Breaks random nearby blocks, skipping air, water, tagged blocks and unbreakable ones
    private void destroyArenaBlocks() {
        // Does nothing unless the game rule f_46132_ is on.
        if (!(m_9236_() instanceof ServerLevel serverLevel) || !serverLevel.m_46469_().m_46207_(GameRules.f_46132_)) return;
        int radius = 4;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int attempt = 0; attempt < 42; attempt++) {
            // radius * 2 + 1 is 9, and subtracting radius centres the x and z offsets on the
            // entity; y is offset by the 7-wide draw minus 1, and each of the 42 attempts draws
            // anew.
            int x = Mth.m_14107_(m_20185_()) + m_217043_().m_188503_(radius * 2 + 1) - radius;
            int y = Mth.m_14107_(m_20186_()) + m_217043_().m_188503_(7) - 1;
            int z = Mth.m_14107_(m_20189_()) + m_217043_().m_188503_(radius * 2 + 1) - radius;
            cursor.m_122178_(x, y, z);
            BlockState state = serverLevel.m_8055_(cursor);
            if (state.m_60795_() || state.m_60819_().m_192917_(Fluids.f_76193_)
                    || state.m_204336_(BlockTags.f_13070_) || state.m_60800_(serverLevel, cursor) < 0.0F) continue;
            serverLevel.m_46953_(cursor, false, this);
        }
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        EntityDimensions original = super.m_6972_(pose);
        // In phase 3 the parent's dimensions are scaled by 2.8 and 2.25; phases 1 and 2 keep them
        // unchanged.
        return phase() == 3 ? original.m_20390_(2.8F, 2.25F) : original;
    }

    public boolean m_6072_() {
        return false;
    }

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        // Each of these two hooks passes the player on to bossEvent after the parent call.
        bossEvent.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        bossEvent.m_6539_(player);
    }

    @Override
    public Component m_5446_() {
        // The name key ends with the phase number, as in
        // entity.custom_world_planner.corrupted_pope.phase_2.
        return Component.m_237115_("entity.custom_world_planner.corrupted_pope.phase_" + phase());
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("PopePhase", phase());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // The stored value is clamped to 1..3, so 0 becomes 1 and 5 becomes 3; m_6210_ then
        // refreshes for the phase-dependent dimensions.
        f_19804_.m_135381_(DATA_PHASE, Mth.m_14045_(tag.m_128451_("PopePhase"), 1, 3));
        m_6210_();
    }
}
