/*
 * Defines a scythe-wielding melee monster whose two animation values, swing and tongue extension,
 * are kept as synced floats clamped to 0..1. Combat pairs a plain melee goal with a tongue-lash
 * goal. The lash goal raises TONGUE_EXTEND each tick and strikes once through lashStrike. It then
 * leaves the retraction and the 140-tick cooldown to the entity's own tick. The targeting filter,
 * the attack-type check and the damage immunity all defer to TfthCompat to spare flesh kin. A
 * custom spawn check admits flesh ground with headroom before falling back to normal monster
 * rules.
 */
package cn.ixvemex.generated.modd4d33478.entity;

import cn.ixvemex.generated.modd4d33478.compat.TfthCompat;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;

/**
 * 摄食者 —— 持镰近战怪。
 *
 * AI 要点:
 * - 目标获取:受击复仇 + 主动索敌(排除盔甲架、创造/旁观玩家与同族)。
 * - 近战(MeleeAttackGoal):命中时起一次挥镰动画并播挥砍声。
 * - 长舌抽打:目标在 3~8 格且可见时伸舌,第 6 tick 抽中一次并把目标拉向自己(冷却 7s)。
 */
public class LickerScytheEntity extends Monster {

    /** 挥镰幅度 0~1(同步到客户端,逐 tick 衰减)。 */
    private static final EntityDataAccessor<Float> SCYTHE_SWING =
            SynchedEntityData.m_135353_(LickerScytheEntity.class, EntityDataSerializers.f_135029_);
    /** 舌头伸出度 0~1(同步到客户端,不伸舌时逐 tick 回缩)。 */
    private static final EntityDataAccessor<Float> TONGUE_EXTEND =
            SynchedEntityData.m_135353_(LickerScytheEntity.class, EntityDataSerializers.f_135029_);

    /** 伸一次舌的冷却(tick)。 */
    private static final int TONGUE_COOLDOWN_TICKS = 140;
    /** 单次伸舌:伸出→抽中→缩回 的 tick 结构。 */
    private static final int TONGUE_OUT_TICKS = 6;
    /**
     * The strike lands on goal tick 6, which leaves up to 12 more ticks with the tongue held
     * before the goal ends on its own.
     */
    private static final int TONGUE_TOTAL_TICKS = 18;

    /**
     * Counted down by one per tick in m_8119_. While it is above 0 the lash goal refuses to start,
     * so 140 ticks gives the 7-second gap between lashes.
     */
    private int tongueCooldown;

    private TongueLashGoal tongueLash; // tick 中据此判断是否正在伸舌
    /**
     * Set in the goal's start and cleared in its stop. It is read through active() so that the
     * tick-time retraction does not fight the goal's growth.
     */
    private boolean tongueLashing;

    public LickerScytheEntity(EntityType<? extends LickerScytheEntity> type, Level level) {
        super(type, level);
        // 经验奖励
        this.f_21364_ = 5;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 40.0)         // MAX_HEALTH
                .m_22268_(Attributes.f_22279_, 0.3)      // MOVEMENT_SPEED
                .m_22268_(Attributes.f_22281_, 7.0)      // ATTACK_DAMAGE
                .m_22268_(Attributes.f_22282_, 0.4)         // ATTACK_KNOCKBACK
                .m_22268_(Attributes.f_22277_, 32.0)   // FOLLOW_RANGE
                .m_22268_(Attributes.f_22278_, 0.2); // KNOCKBACK_RESISTANCE
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Both values start at 0, so a new entity shows no swing and no tongue.
        this.f_19804_.m_135372_(SCYTHE_SWING, 0.0F);
        this.f_19804_.m_135372_(TONGUE_EXTEND, 0.0F);
    }

    public float getScytheSwing() {
        return this.f_19804_.m_135370_(SCYTHE_SWING);
    }

    public float getTongueExtend() {
        return this.f_19804_.m_135370_(TONGUE_EXTEND);
    }

    private void setScytheSwing(float v) {
        // Clamping lets the decay steps overshoot. A full swing of 1.0 falls by 0.06 per tick and
        // reaches 0 on the 17th tick, since 16 steps leave 0.04.
        this.f_19804_.m_135381_(SCYTHE_SWING, Math.max(0.0F, Math.min(1.0F, v)));
    }

    private void setTongueExtend(float v) {
        this.f_19804_.m_135381_(TONGUE_EXTEND, Math.max(0.0F, Math.min(1.0F, v)));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // 动画命令只改状态，衰减交给这里
        if (!this.m_9236_().m_5776_()) {
            if (this.tongueCooldown > 0)
                this.tongueCooldown--;
            // 挥幅衰减
            if (this.getScytheSwing() > 0.0F) {
                this.setScytheSwing(this.getScytheSwing() - 0.06F);
            }
            // 不在伸舌时舌头逐渐回缩
            if (this.getTongueExtend() > 0.0F && !this.tongueLash.active()) {
                // Retraction at 0.08 per tick takes a fully extended tongue to 0 in 13 ticks,
                // since 12 steps leave 0.04.
                this.setTongueExtend(this.getTongueExtend() - 0.08F);
            }
        }
    }

    @Override
    protected void m_8099_() {
        // Created here before it is added to the selector. m_8119_ reads it only through active(),
        // which consults the tongueLashing field.
        this.tongueLash = new TongueLashGoal();
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, this.tongueLash);     // 长舌优先级高于近战
        this.f_21345_.m_25352_(2, new ScytheMeleeGoal(this));
        this.f_21345_.m_25352_(4, new WaterAvoidingRandomStrollGoal(this, 0.9D));
        this.f_21345_.m_25352_(5, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // Targets are picked with the LICKER_PREY filter below. The 10, true and false are the
        // library goal's check interval and its sight and reach flags.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(
                this, LivingEntity.class, 10, true, false, LICKER_PREY));
    }

    // ===== 索敌/阵营免疫 =====
    private static final Predicate<LivingEntity> LICKER_PREY = e -> {
        if (e == null || !e.m_6084_())
            return false;
        if (e instanceof ArmorStand)
            return false;
        if (e instanceof Player p && (p.m_7500_() || p.m_5833_()))
            return false;

        // As the last filter, anything TfthCompat counts as flesh kin is never chosen, matching
        // the m_6549_ refusal below.
        return !TfthCompat.isFleshKin(e.m_6095_());
    };

    @Override
    public boolean m_6549_(EntityType<?> type) {
        if (TfthCompat.isFleshKin(type))
            return false;

        return super.m_6549_(type);
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        // Damage from kin or from bone spikes is ignored entirely, so the licker takes no harm
        // from its allies' attacks.
        if (TfthCompat.isFleshKinDamage(source)
                || TfthCompat.isBoneSpikeDamage(source))
            return true;
        return super.m_6673_(source);
    }

    // ===== 近战:命中时起一次挥镰动画 =====

    @Override
    public boolean m_7327_(Entity target) {
        // The swing and sound fire only on a reported hit. lashStrike also calls this method, so a
        // landed lash replays them.
        boolean hit = super.m_7327_(target);
        if (hit && !this.m_9236_().m_5776_()) {
            this.setScytheSwing(1.0F);
            this.m_9236_().m_5594_(null, this.m_20183_(),
                    SoundEvents.f_12317_, this.m_5720_(), 0.7F, 0.5F);
        }
        return hit;
    }

    private static final class ScytheMeleeGoal extends MeleeAttackGoal {
        ScytheMeleeGoal(LickerScytheEntity mob) {
            super(mob, 1.0D, true);
        }
    }

    /**
     * 长舌抽打。
     * 条件:冷却毕 / 目标存活且未骑乘 / 距离 3~8 / **有视线**(墙后不舔)。
     * 时序:伸出第 TONGUE_OUT_TICKS tick 结算一次抽打,至多 TONGUE_TOTAL_TICKS tick,
     * 目标超出 10 格即中止;结束后进入冷却。
     */
    private final class TongueLashGoal extends Goal {
        private LivingEntity victim;
        private int stateTicks;
        private boolean struck;

        boolean active() {
            return LickerScytheEntity.this.tongueLashing;
        }

        @Override
        public boolean m_8036_() {
            if (LickerScytheEntity.this.m_9236_().m_5776_() || LickerScytheEntity.this.tongueCooldown > 0)
                return false;
            LivingEntity target = LickerScytheEntity.this.m_5448_();
            if (target == null || !target.m_6084_() || target.m_20159_())
                return false;
            double d = LickerScytheEntity.this.m_20270_(target);
            // Both bounds are inclusive: distances of exactly 3.0 and 8.0 pass.
            if (d < 3.0 || d > 8.0)
                return false;
            return LickerScytheEntity.this.m_142582_(target);
        }

        @Override
        public void m_8056_() {
            this.victim = LickerScytheEntity.this.m_5448_();
            this.stateTicks = 0;
            this.struck = false;
            LickerScytheEntity.this.tongueLashing = true;
            LickerScytheEntity.this.setTongueExtend(0.2F); // 立刻现身,别等首个动画 tick
        }

        @Override
        public boolean m_8045_() {
            // Once started, the lash tolerates the victim drifting out to 10 blocks, beyond the
            // 8-block start limit. If the victim dies or moves out of range before tick 6, the
            // goal ends without a strike.
            return this.victim != null && this.victim.m_6084_() && this.stateTicks < TONGUE_TOTAL_TICKS
                    && LickerScytheEntity.this.m_20270_(this.victim) <= 10.0;
        }

        @Override
        public void m_8037_() {
            this.stateTicks++;
            // Extension grows from the start value of 0.2 by 0.25 per tick: 0.45, 0.7, 0.95, then
            // it is capped at 1.0 from the fourth goal tick on.
            LickerScytheEntity.this.setTongueExtend(Math.min(1.0F, LickerScytheEntity.this.getTongueExtend() + 0.25F));
            LickerScytheEntity.this.m_21391_(this.victim, 30.0F, 30.0F);
            // struck keeps the hit to one per lash even though the ticks continue up to 18.
            if (!this.struck && this.stateTicks >= TONGUE_OUT_TICKS) {
                this.struck = true;
                if (!LickerScytheEntity.this.m_9236_().m_5776_()) {
                    LickerScytheEntity.this.lashStrike(this.victim);
                }
            }
        }

        @Override
        public void m_8041_() {
            // The cooldown is set however the goal ends, so a lash aborted before its strike still
            // costs the full 140 ticks.
            LickerScytheEntity.this.tongueCooldown = TONGUE_COOLDOWN_TICKS;
            LickerScytheEntity.this.tongueLashing = false;
            this.victim = null;
            this.stateTicks = 0;
            this.struck = false;
        }

        @Override
        public boolean m_183429_() {
            return true;
        }
    }

    /** 抽中:造成伤害,把目标水平拉向自己并略微抬起。 */
    private void lashStrike(LivingEntity target) {
        // Only an accepted hit triggers the follow-up attack call and the game event. The pull,
        // particles and sound below happen either way.
        boolean damaged = target.m_6469_(this.m_269291_().m_269333_(this), 4.0F);
        if (damaged) {
            this.m_7327_(target);
            target.m_146850_(GameEvent.f_223706_);
        }
        Vec3 pull = this.m_20182_().m_82546_(target.m_20182_());
        // Example: with the licker at x 0, z 0 and the target at x 6, z 8, the offset (-6, -8) is
        // flattened, made unit length as (-0.6, -0.8) and scaled to (-0.54, -0.72), with 0.25
        // upward.
        pull = new Vec3(pull.f_82479_, 0.0, pull.f_82481_).m_82541_().m_82490_(0.9);
        target.m_20334_(pull.f_82479_, 0.25, pull.f_82481_);
        target.f_19864_ = true;
        this.m_6710_(target);
        // Particles are spawned only through a ServerLevel, while the sound below plays on any
        // level.
        if (this.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.6,
                    target.m_20189_(), 8, 0.25, 0.3, 0.25, 0.15);
            sl.m_8767_(ParticleTypes.f_123786_, this.m_20185_(),
                    this.m_20186_() + 1.6, this.m_20189_(), 4, 0.2, 0.2, 0.2, 0.0);
        }
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12384_, SoundSource.HOSTILE, 0.9F, 0.55F);
    }

    // ===== 声音 =====
    // 无待机音。
    @Override
    protected SoundEvent m_7515_() {
        return null;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource s) {
        return SoundEvents.f_11915_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_11910_;
    }

    @Override
    protected float m_6121_() {
        return 0.7F;
    }

    /** 生成判定:肉质地面且上方三格为空气时直接允许,否则按普通怪物规则。 */
    public static boolean checkLickerSpawnRules(EntityType<LickerScytheEntity> type, ServerLevelAccessor level,
            MobSpawnType reason, BlockPos pos, RandomSource random) {
        BlockState floor = level.m_8055_(pos.m_7495_());
        // The shortcut needs flesh ground directly below and three empty cells from pos upward.
        // Any other floor or any blocked cell falls back to the standard check.
        if (TfthCompat.isFleshTerritory(floor)
                && level.m_46859_(pos) && level.m_46859_(pos.m_7494_()) && level.m_46859_(pos.m_6630_(2)))
            return true;
        return Monster.m_219013_(type, level, reason, pos, random);
    }

}
