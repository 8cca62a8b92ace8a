package cn.ixvemex.generated.blinkberserker.vampire.entity;

import cn.ixvemex.generated.blinkberserker.vampire.init.VampireInit;

import java.util.function.Predicate;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Shared base for all Vampire Girls. The mechanics are ONE implementation
 * tuned by per-species values:
 *
 *   - Every girl VAMP-DRAINS (she heals from her melee hits) and her hits may
 *     infect the victim (see {@link Infection}).
 *   - Every girl hunts animals other than her own former species, and
 *     players at night.
 *   - Day / sun: if she is exposed to the sun during the day, she burns.
 *   - She speaks numbered voice lines at birth, when hurt, when hitting, or
 *     when idling.
 *   - The start tick of her attack animation is synced to clients.
 */
public abstract class AbstractVampireGirl extends PathfinderMob {

    // ---------------------------------------------------------------- sync --

    /** Level game time at which the current attack animation started. */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_ANIM_AT = SynchedEntityData.m_135353_(AbstractVampireGirl.class, EntityDataSerializers.f_135028_);
    /** Packed sequence number and id of the last spoken voice line. */
    private static final EntityDataAccessor<Integer> DATA_QUOTE = SynchedEntityData.m_135353_(AbstractVampireGirl.class, EntityDataSerializers.f_135028_);

    public static final int LINE_BIRTH = 1;
    public static final int LINE_TAUNT = 2;
    public static final int LINE_HIT_PLAYER = 3;
    public static final int LINE_PAIN = 4;
    public static final int LINE_IDLE_A = 6;
    public static final int LINE_IDLE_B = 7;
    public static final int LINE_SPECIAL = 8;

    // ---------------------------------------------------- per-girl config --

    private final SoundEvent girlAmbient;
    private final SoundEvent girlHurt;
    private final SoundEvent girlDeath;
    private final float infectionChance;
    private final EntityType<?> originSpecies;

    /**
     * Each species passes its own sounds, infection threshold and origin type. originSpecies is
     * the one animal type canHunt refuses.
     */
    protected AbstractVampireGirl(EntityType<? extends PathfinderMob> type, Level level,
                                  SoundEvent ambient, SoundEvent hurt, SoundEvent death,
                                  float infectionChance, EntityType<?> originSpecies) {
        super(type, level);
        this.girlAmbient = ambient;
        this.girlHurt = hurt;
        this.girlDeath = death;
        this.infectionChance = infectionChance;
        this.originSpecies = originSpecies;
    }

    /** Shared stat block for every girl. */
    protected static AttributeSupplier.Builder girlAttributes() {
        // Every girl gets the same five attribute values. Species differ only in the constructor
        // arguments.
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 24.0D)
                .m_22268_(Attributes.f_22279_, 0.27D)
                .m_22268_(Attributes.f_22281_, 3.5D)
                .m_22268_(Attributes.f_22277_, 26.0D)
                .m_22268_(Attributes.f_22278_, 0.1D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // The animation start defaults to -100000, far before any real tick, so a new girl reads
        // as not attacking.
        this.f_19804_.m_135372_(DATA_ATTACK_ANIM_AT, -100000);
        this.f_19804_.m_135372_(DATA_QUOTE, 0);
    }

    // --------------------------------------------------------- animation ---

    /** Start the attack animation on every client. */
    protected void triggerGirlAttackAnim() {
        if (!this.m_9236_().f_46443_) {
            // Stores the level game time at the moment of the attack. getAttackAnimStart converts
            // it to the reader's own tick count to find how far the animation has run.
            this.f_19804_.m_135381_(DATA_ATTACK_ANIM_AT, (int) this.m_9236_().m_46467_());
        }
    }

    public int getAttackAnimStart() {
        return this.f_19797_ - ((int) this.m_9236_().m_46467_() - this.f_19804_.m_135370_(DATA_ATTACK_ANIM_AT));
    }

    // ------------------------------------------------------------- voice ---

    /** Speak a numbered line (rate-limited) and sync it to clients. */
    public void sayGirlLine(int lineId) {
        // At most one line per 40 of her ticks. lastQuoteTick starts at -100000, so her first line
        // is never held back.
        if (this.m_9236_().f_46443_ || this.f_19797_ - this.lastQuoteTick < 40) return;
        this.lastQuoteTick = this.f_19797_;
        // The sequence is masked to 28 bits so that shifting it left by 4 still fits in an int.
        // The top bit may become the sign bit, which quoteSeq() handles by shifting right without
        // sign.
        this.quoteSeq = (this.quoteSeq + 1) & 0x0FFFFFFF;
        // Packs the line id into the low 4 bits, so ids above 15 lose their high bits. For
        // example, seq 3 with LINE_PAIN gives (3 << 4) | 4 = 52. The sequence changes even when
        // the same line repeats, so readers can tell a repeat from no new line.
        this.f_19804_.m_135381_(DATA_QUOTE, (this.quoteSeq << 4) | (lineId & 0xF));
    }

    private int lastQuoteTick = -100000;
    private int quoteSeq = 0;

    /** Most recently spoken line id (0 = none). */
    public int quoteLineId() {
        return this.f_19804_.m_135370_(DATA_QUOTE) & 0xF;
    }

    /** Sequence number that increments on every spoken line. */
    public int quoteSeq() {
        // Uses an unsigned shift so the 28-bit sequence comes back positive even when the packed
        // value is negative. With 52 this returns 3.
        return this.f_19804_.m_135370_(DATA_QUOTE) >>> 4;
    }

    // ---------------------------------------------------------------- AI ---

    /** Whether she targets players by day too; otherwise only at night. */
    protected boolean huntsPlayers() { return false; }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.15D, true));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.85D));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));

        // Retaliation (1) ranks ahead of animal prey (2), which ranks ahead of players (3).
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // Hunt animals other than her own former species.
        Predicate<LivingEntity> prey = this::canHunt;
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Animal.class, true, prey));
        // Players only at night, unless huntsPlayers() says otherwise.
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, Player.class, true, p -> huntsPlayers() || this.m_9236_().m_46462_()));
    }

    private boolean canHunt(LivingEntity e) {
        // Other girls are never prey, whatever their species.
        if (e == null || e == this || e instanceof AbstractVampireGirl) return false;
        if (e instanceof AgeableMob am && am.m_6162_()) return false; // spare babies
        // Compared by exact entity type, so only her own former species is spared.
        return e.m_6095_() != this.originSpecies;
    }

    @Override
    public boolean m_7327_(Entity target) {
        // Started before the hit resolves, so the animation also plays when the swing misses.
        this.triggerGirlAttackAnim();
        boolean hit = super.m_7327_(target);
        // Infection, healing, particles and voice lines follow only a landed hit on a living
        // target.
        if (hit && target instanceof LivingEntity living) {
            // Infection roll - the core "turn them" mechanic.
            if (this.f_19796_.m_188501_() < this.infectionChance) {
                Infection.apply(living, 8 + this.f_19796_.m_188503_(12)); // 8-19s
            }
            // VAMP-drain - melee hits heal the girl.
            this.m_5634_(2.0F);
            Infection.bloodParticles(this.m_9236_(), living);
            // Players always prompt a line attempt and other victims only on a 0.3 roll. Both are
            // still subject to the 40-tick limit in sayGirlLine.
            if (living instanceof Player) {
                this.sayGirlLine(LINE_HIT_PLAYER);
            } else if (this.f_19796_.m_188501_() < 0.3F) {
                this.sayGirlLine(LINE_TAUNT);
            }
        }
        return hit;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean hurt = super.m_6469_(source, amount);
        // Hits under 2.0 never prompt a pain line. Larger ones do so on a 0.35 roll, within the
        // same 40-tick limit.
        if (hurt && amount >= 2.0F && this.f_19796_.m_188501_() < 0.35F) {
            this.sayGirlLine(LINE_PAIN);
        }
        return hurt;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The sun burns her during the day.
        if (!this.m_9236_().f_46443_ && this.m_9236_().m_46461_() && this.f_19797_ % 40 == 0 && this.isExposedToSun()) {
            // The sun check passes only on every 40th tick.
            this.m_20254_(4);
        }
        // Idle chatter every so often while she has no one to kill.
        if (!this.m_9236_().f_46443_ && this.f_19797_ % 200 == 13 && this.m_5448_() == null && this.f_19796_.m_188501_() < 0.25F) {
            // Fires only when the tick count mod 200 is 13. Such ticks are also 13 mod 40, so idle
            // chatter never shares a tick with the sun check. The two idle lines are chosen with
            // equal odds.
            this.sayGirlLine(this.f_19796_.m_188499_() ? LINE_IDLE_A : LINE_IDLE_B);
        }
    }

    protected boolean isExposedToSun() {
        return this.m_9236_().m_46803_(this.m_20183_()) >= 15 && !this.m_20071_() && !this.m_6060_();
    }

    @Override
    public boolean m_7301_(MobEffectInstance effect) {
        // She IS the infection source; she can't catch her own curse.
        if (effect.m_19544_() == VampireInit.VAMPIRE_INFECTION.get()) return false;
        // Every other effect falls through to the default rule.
        return super.m_7301_(effect);
    }

    public boolean m_8023_() {
        return true;
    }

    // ------------------------------------------------------------ sounds ---

    @Override
    protected SoundEvent m_7515_() { return this.girlAmbient; }

    @Override
    protected SoundEvent m_7975_(DamageSource src) { return this.girlHurt; }

    @Override
    protected SoundEvent m_5592_() { return this.girlDeath; }

    @Override
    protected float m_6121_() { return 0.9F; }

    @Override
    public float m_6100_() { return 1.35F + this.f_19796_.m_188501_() * 0.15F; }
}
