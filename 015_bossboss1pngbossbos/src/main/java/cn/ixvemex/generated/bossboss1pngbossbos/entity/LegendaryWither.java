/*
 * A WitherBoss subclass that adds seven numbered skills, each with its own cooldown, and picks at
 * random among those whose cooldown has run out. m_8024_ drives everything. It counts cooldowns
 * down, then gives priority to an ongoing charge, then to an ongoing dash, and only after that may
 * start a new skill through tryStartRandomSkill and beginSkill. Skills 0 and 5 charge for a set
 * count of calls before releaseChargedSkill fires them. Skill 1 sets dashTicks, which both
 * tickDash and the movement override m_8107_ read, and the other skills spawn their entity at
 * once. Cooldowns and charge state go to and from the NBT tag, while dash state is not stored.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity;

import cn.ixvemex.generated.bossboss1pngbossbos.entity.legendary.AnnihilationSkullEntity;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.legendary.BlackHoleEntity;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.legendary.BombingBarrierEntity;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.legendary.LegendarySkillCombat;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.legendary.VoidCrystalFieldEntity;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.legendary.VoidErosionEntity;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.legendary.WitherVortexEntity;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class LegendaryWither extends WitherBoss {
    public static final int SKILL_COUNT = 7;
    public static final int SK_SKULL = 0;
    public static final int SK_DASH = 1;
    public static final int SK_VORTEX = 2;
    public static final int SK_CRYSTAL = 3;
    public static final int SK_EROSION = 4;
    public static final int SK_BLACKHOLE = 5;
    public static final int SK_BARRIER = 6;

    /**
     * Indexed by skill constant: beginSkill copies the value into skillCooldowns, and m_8024_
     * lowers it by one per call, so SK_VORTEX (2) waits 480 calls before it can be picked again.
     */
    private static final int[] COOLDOWN_TICKS = {360, 420, 480, 860, 1020, 1140, 1200};
    /**
     * Only SK_SKULL (40) and SK_BLACKHOLE (80) are read, because beginSkill consults this table
     * just for those two; the zero entries are never used.
     */
    private static final int[] CHARGE_TICKS = {40, 0, 0, 0, 0, 80, 0};

    private static final double DASH_SPEED = 1.12D;
    private static final int DASH_MAX_TICKS = 36;
    private static final float DASH_DAMAGE = 19.0F;
    private static final double LAUNCH_UPWARD_SPEED = 2.0D;

    private static final double MUZZLE_HEIGHT = 3.0D;

    public static final double MAX_HEALTH_VALUE = 888.0D;
    public static final double ARMOR_VALUE = 25.0D;
    public static final float NORMAL_ATTACK_DAMAGE = 25.0F;

    /**
     * A value of zero or below means ready; tryStartRandomSkill only offers indices in that state.
     */
    private final int[] skillCooldowns = new int[SKILL_COUNT];
    /**
     * -1 when idle; otherwise the skill whose charge castTimer is counting down.
     */
    private int castingSkill = -1;
    private int castTimer;
    private int dashTicks;
    /**
     * Unit vector from the last valid aim; it is left unchanged when the target is missing or too
     * close, so the dash keeps its last heading.
     */
    private Vec3 dashDirection = Vec3.f_82478_;

    public LegendaryWither(EntityType<? extends LegendaryWither> type, Level level) {
        super(type, level);
        // Passing null makes the m_6593_ override below apply the translated default name.
        m_6593_(null);
        m_20340_(false);
        m_21530_();
    }

    public static AttributeSupplier.Builder m_31501_() {
        return WitherBoss.m_31501_()
                .m_22268_(Attributes.f_22276_, MAX_HEALTH_VALUE)
                .m_22268_(Attributes.f_22284_, ARMOR_VALUE);
    }

    @Override
    public void m_6593_(@Nullable Component name) {
        super.m_6593_(name == null ? Component.m_237115_("entity.boss_boss_1_png_boss_bos.legendary_wither") : name);
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // Cooldowns keep running down even while charging, dashing or held by the m_31502_ check
        // below.
        for (int i = 0; i < SKILL_COUNT; i++) {
            if (skillCooldowns[i] > 0) {
                skillCooldowns[i]--;
            }
        }
        // While m_31502_() is positive, any charge is dropped without being released and a running
        // dash is ended, so no skill fires during that time.
        if (m_31502_() > 0) {
            castingSkill = -1;
            castTimer = 0;
            if (dashTicks > 0) {
                endDash();
            }
            return;
        }
        LivingEntity target = m_5448_();
        // A charge blocks every other branch; castTimer reaches zero after its CHARGE_TICKS count
        // of calls, for example 40 for the skull. castingSkill is reset to -1 before the release,
        // so the next call starts from idle.
        if (castingSkill >= 0) {
            emitChargeParticles(castingSkill);
            if (--castTimer <= 0) {
                int skill = castingSkill;
                castingSkill = -1;
                releaseChargedSkill(skill, target);
            }
            return;
        }
        if (dashTicks > 0) {
            tickDash(target);
            return;
        }
        if (target == null || !target.m_6084_()) {
            return;
        }
        // New skills are only considered when f_19797_ is a multiple of 20, and then only if
        // f_19796_.m_188503_(100) returns a value below 55.
        if (f_19797_ % 20 != 0) {
            return;
        }
        if (f_19796_.m_188503_(100) >= 55) {
            return;
        }
        tryStartRandomSkill(target);
    }

    private void tryStartRandomSkill(LivingEntity target) {
        // Ready indices are packed into the first count slots, so one draw with bound count picks
        // one of them; with none ready, nothing starts.
        int[] ready = new int[SKILL_COUNT];
        int count = 0;
        for (int i = 0; i < SKILL_COUNT; i++) {
            if (skillCooldowns[i] <= 0) {
                ready[count++] = i;
            }
        }
        if (count == 0) {
            return;
        }
        beginSkill(ready[f_19796_.m_188503_(count)], target);
    }

    private void beginSkill(int skill, LivingEntity target) {
        // The cooldown is set when the skill starts, not when it releases, so a charge cut short
        // still costs the full cooldown.
        skillCooldowns[skill] = COOLDOWN_TICKS[skill];
        switch (skill) {
            case SK_SKULL -> {
                castingSkill = SK_SKULL;
                castTimer = CHARGE_TICKS[SK_SKULL];
                m_5496_(SoundEvents.f_12554_, 1.3F, 0.75F);
            }
            case SK_BLACKHOLE -> {
                castingSkill = SK_BLACKHOLE;
                castTimer = CHARGE_TICKS[SK_BLACKHOLE];
                m_5496_(SoundEvents.f_12554_, 1.3F, 0.55F);
            }
            case SK_DASH -> {
                dashTicks = DASH_MAX_TICKS;
                // endDash undoes this m_20242_(true).
                m_20242_(true);
                updateDashDirection(target);
                m_5496_(SoundEvents.f_11893_, 1.5F, 0.7F);
            }
            case SK_VORTEX -> {
                if (m_9236_() instanceof ServerLevel serverLevel) {
                    WitherVortexEntity.spawn(serverLevel, this, pointAhead(5.0D));
                }
            }
            case SK_CRYSTAL -> {
                // The field is placed at the target's block position, so without a target this
                // skill uses up its cooldown and spawns nothing.
                if (m_9236_() instanceof ServerLevel serverLevel && target != null) {
                    VoidCrystalFieldEntity.spawn(serverLevel, this, target.m_20183_());
                }
            }
            case SK_EROSION -> {
                if (m_9236_() instanceof ServerLevel serverLevel) {
                    VoidErosionEntity.spawn(serverLevel, this, m_20182_().m_82520_(0.0D, 1.2D, 0.0D));
                }
            }
            case SK_BARRIER -> {
                if (m_9236_() instanceof ServerLevel serverLevel) {
                    BombingBarrierEntity.spawn(serverLevel, this, target);
                }
            }
            default -> {
            }
        }
    }

    private void releaseChargedSkill(int skill, @Nullable LivingEntity target) {
        if (skill == SK_SKULL) {
            launchAnnihilationSkull(target);
        } else if (skill == SK_BLACKHOLE && m_9236_() instanceof ServerLevel serverLevel) {
            // Puts the black hole 3.6 ahead at ground height from the MOTION_BLOCKING heightmap,
            // but no more than 64 below the point: a point at y 150 over ground at 70 gives 150 -
            // 70 = 80 > 64, so y becomes 86.
            Vec3 point = pointAhead(3.6D);
            int px = Mth.m_14107_(point.f_82479_);
            int pz = Mth.m_14107_(point.f_82481_);
            double groundY = serverLevel.m_6924_(Heightmap.Types.MOTION_BLOCKING, px, pz);
            if (point.f_82480_ - groundY > 64.0D) {
                groundY = point.f_82480_ - 64.0D;
            }
            BlackHoleEntity.spawn(serverLevel, this, new Vec3(point.f_82479_, groundY, point.f_82481_));
        }
    }

    private void launchAnnihilationSkull(@Nullable LivingEntity target) {
        if (!(m_9236_() instanceof ServerLevel serverLevel) || target == null || !target.m_6084_()) {
            return;
        }
        // The muzzle is 3.0 above the position and 0.8 along the look vector; the aim point sits
        // 55% of the way up the target's height.
        Vec3 muzzle = m_20182_().m_82520_(0.0D, MUZZLE_HEIGHT, 0.0D).m_82549_(m_20154_().m_82490_(0.8D));
        Vec3 bodyTarget = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D);
        // Lead grows by 1 per 0.62 of distance, capped at 60, and the target's motion is scaled by
        // 55% of it: at 31 away the lead is 50, so the aim shifts by 27.5 times the target's
        // motion.
        double leadTicks = Math.min(60.0D, muzzle.m_82554_(bodyTarget) / 0.62D);
        Vec3 aim = bodyTarget.m_82549_(target.m_20184_().m_82490_(leadTicks * 0.55D));
        Vec3 direction = aim.m_82546_(muzzle);
        // Falls back to the look vector when the aim and the muzzle nearly coincide, because
        // normalising a near-zero vector gives no usable heading.
        if (direction.m_82556_() < 0.0001D) {
            direction = m_20154_();
        }
        m_5496_(SoundEvents.f_12558_, 2.2F, 0.5F);
        AnnihilationSkullEntity.launch(serverLevel, this, muzzle, direction.m_82541_());
    }

    private void tickDash(@Nullable LivingEntity target) {
        updateDashDirection(target);
        // The bounding box is grown by 0.6 sideways and 0.45 vertically; only the first valid
        // living entity found is struck, and a hit ends the dash.
        AABB probe = m_20191_().m_82377_(0.6D, 0.45D, 0.6D);
        LivingEntity victim = null;
        for (Entity entity : m_9236_().m_6249_(this, probe,
                e -> e instanceof LivingEntity living && LegendarySkillCombat.skillTargetValid(living, this))) {
            victim = (LivingEntity) entity;
            break;
        }
        if (victim != null) {
            strikeVictim(victim);
            endDash();
            return;
        }
        // A true f_19862_ also ends the dash; otherwise it ends after DASH_MAX_TICKS (36) calls.
        if (f_19862_) {
            endDash();
            return;
        }
        if (--dashTicks <= 0) {
            endDash();
        }
    }

    private void strikeVictim(LivingEntity victim) {
        LegendarySkillCombat.runSafely("凌空一击结算", () -> {
            victim.m_6469_(m_269291_().m_269333_(this), DASH_DAMAGE);
            double dx = victim.m_20185_() - m_20185_();
            double dz = victim.m_20189_() - m_20189_();
            // Knockback points horizontally away from the boss, 0.28 times the unit direction on
            // each axis, plus 2.0 upward added to any upward motion already present; within 0.001
            // horizontally only the vertical part applies.
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            double nx = horizontal > 0.001D ? dx / horizontal : 0.0D;
            double nz = horizontal > 0.001D ? dz / horizontal : 0.0D;
            Vec3 current = victim.m_20184_();
            victim.m_20334_(nx * 0.28D, LAUNCH_UPWARD_SPEED + Math.max(0.0D, current.f_82480_), nz * 0.28D);
            ((ServerLevel) m_9236_()).m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                    SoundEvents.f_215778_, SoundSource.HOSTILE, 1.4F, 0.7F);
            ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123797_,
                    victim.m_20185_(), victim.m_20186_() + 1.0D, victim.m_20189_(), 16, 0.5D, 0.8D, 0.5D, 0.25D);
            ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123759_,
                    victim.m_20185_(), victim.m_20186_() + 0.4D, victim.m_20189_(), 10, 0.4D, 0.5D, 0.4D, 0.08D);
        });
    }

    /**
     * Clearing dashTicks stops m_8107_ from forcing motion on later calls.
     */
    private void endDash() {
        dashTicks = 0;
        m_20242_(false);
        ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 1.5D, m_20189_(), 10, 0.6D, 0.8D, 0.6D, 0.04D);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Server side only: during a dash the velocity is replaced after the parent's own movement
        // by dashDirection times 1.12, so it overrides that movement.
        if (!m_9236_().f_46443_ && dashTicks > 0) {
            m_20256_(dashDirection.m_82490_(DASH_SPEED));
            f_19864_ = true;
            m_183634_();
        }
    }

    private void updateDashDirection(@Nullable LivingEntity target) {
        if (target == null || !target.m_6084_()) {
            return;
        }
        // Aims from centre to centre at half of each height, so a target lower than the boss makes
        // the dash head downward.
        Vec3 center = m_20182_().m_82520_(0.0D, m_20206_() * 0.5D, 0.0D);
        Vec3 to = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D).m_82546_(center);
        if (to.m_82556_() > 0.001D) {
            dashDirection = to.m_82541_();
        }
    }

    private void emitChargeParticles(int skill) {
        Vec3 head = m_20182_().m_82520_(0.0D, MUZZLE_HEIGHT, 0.0D);
        if (skill == SK_SKULL) {
            ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123762_,
                    head.f_82479_, head.f_82480_, head.f_82481_, 3, 0.7D, 0.4D, 0.7D, 0.0D);
            if (castTimer % 4 == 0) {
                ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123797_,
                        head.f_82479_, head.f_82480_, head.f_82481_, 6, 0.6D, 0.5D, 0.6D, 0.1D);
            }
            // The last 8 calls of the skull charge add a third particle burst.
            if (castTimer <= 8) {
                ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123810_,
                        head.f_82479_, head.f_82480_, head.f_82481_, 4, 0.5D, 0.4D, 0.5D, 0.0D);
            }
        } else {
            ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123760_,
                    head.f_82479_, head.f_82480_, head.f_82481_, 5, 0.9D, 0.7D, 0.9D, 0.0D);
            // In the black hole charge, castTimer runs from 80 down to 1, so the %10 check plays
            // the sound 8 times.
            if (castTimer % 6 == 0) {
                ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123809_,
                        head.f_82479_, head.f_82480_ + 0.4D, head.f_82481_, 4, 0.8D, 0.6D, 0.8D, 0.0D);
            }
            if (castTimer % 10 == 0) {
                m_5496_(SoundEvents.f_11894_, 0.8F, 1.35F);
            }
        }
    }

    private Vec3 pointAhead(double dist) {
        Vec3 look = m_20154_();
        // Only the horizontal parts of the look vector are scaled by dist, with a fixed 0.6
        // upward; a steep look therefore gives a shorter step ahead.
        return m_20182_().m_82520_(look.f_82479_ * dist, 0.6D, look.f_82481_ * dist);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // dashTicks and dashDirection are not written; m_7378_ resets dashTicks to 0.
        tag.m_128385_("LegendarySkillCooldowns", skillCooldowns);
        tag.m_128405_("LegendaryCastingSkill", castingSkill);
        tag.m_128405_("LegendaryCastTimer", castTimer);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        int[] loaded = tag.m_128465_("LegendarySkillCooldowns");
        for (int i = 0; i < SKILL_COUNT; i++) {
            // A missing or short array fills with 0 (ready), negative values clamp to 0, and extra
            // entries are ignored.
            skillCooldowns[i] = i < loaded.length ? Math.max(0, loaded[i]) : 0;
        }
        castingSkill = tag.m_128451_("LegendaryCastingSkill");
        // Out-of-range values become idle; a restored charge with castTimer 0 is released on the
        // next m_8024_ call.
        if (castingSkill < 0 || castingSkill >= SKILL_COUNT) {
            castingSkill = -1;
        }
        castTimer = Math.max(0, tag.m_128451_("LegendaryCastTimer"));
        dashTicks = 0;
    }

    @Override
    public void m_6667_(DamageSource cause) {
        // On death, any dash is stopped and any charge is dropped without being released.
        if (dashTicks > 0) {
            endDash();
        }
        castingSkill = -1;
        castTimer = 0;
        super.m_6667_(cause);
    }
}
