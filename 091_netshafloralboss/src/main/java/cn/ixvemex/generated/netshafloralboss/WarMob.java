/*
 * A hostile mob that runs each attack as a timed action held in synced entity data. FightGoal
 * picks an action from distance, sight, kind and cooldowns and calls begin. The server tick then
 * raises the action age once per tick, fires the strike, shot, sword array, ring or bash at fixed
 * ages, and ends the action after a set duration. Only the imperial knight holding its offhand
 * item can guard: a guard blocks frontal hits during ages 4 to 25, and a blocked hit can turn the
 * guard into a shield bash. WarFactions decides targets, allies and who each hit may damage.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.phys.Vec3;

public class WarMob extends Monster {
    // Current action: 0 none, 1 strike, 2 shoot, 3 guard, 4 slam / sword array, 5 shield bash
    private static final EntityDataAccessor<Integer> ACTION = SynchedEntityData.m_135353_(WarMob.class, EntityDataSerializers.f_135028_);
    /**
     * Ticks since the current action began. begin and endAction reset it to 0, and the tick raises
     * it only while an action is running.
     */
    private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.m_135353_(WarMob.class, EntityDataSerializers.f_135028_);
    /**
     * Goes up by one on every begin and is never reset, so each started action gets a new number
     * even when the action id repeats.
     */
    private static final EntityDataAccessor<Integer> SEQUENCE = SynchedEntityData.m_135353_(WarMob.class, EntityDataSerializers.f_135028_);
    /**
     * Counts down once per server tick, even during actions. FightGoal starts a normal attack only
     * at 0, so the initial 30 delays the first attack by 30 ticks.
     */
    private int cooldown = 30;
    /**
     * Set to 80 when a guard starts and to 100 when an axe breaks the guard. No guard can start
     * while it is above 0.
     */
    private int guardCooldown;
    /**
     * Raised only when a thorn knight attacks in range. Every third such attack becomes the slam
     * action.
     */
    private int attackCycle;
    /**
     * Set to 180 after each sword array begins.
     */
    private int swordArrayCooldown;
    /**
     * Target position captured once in begin. Strike direction, the sword array location and the
     * look point use it, so a swing does not follow a target that moves mid-action.
     */
    private Vec3 aim = Vec3.f_82478_;
    /**
     * Set when the guard absorbs a hit. begin and endAction clear it.
     */
    private boolean guardBlocked;
    /**
     * Uses the same suffix rule as the model keys built in WarMobRenderer, so the animation names
     * match the loaded geometry.
     */
    public String combatModel() { return kind().id + (kind() == WarContent.Kind.IMPERIAL_KNIGHT || kind().archer() ? "_r27" : "_r25"); }

    private boolean hasGuardShield() { return kind() == WarContent.Kind.IMPERIAL_KNIGHT && m_21206_().m_150930_(Items.f_42740_); }
    /**
     * Horizontal unit vector from body yaw. Yaw 0 gives (0,0,1) and yaw 90 gives (-1,0,0).
     */
    private Vec3 guardForward() { double yaw = Math.toRadians(this.f_20883_); return new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw)); }
    /**
     * A dot product of at least 0.5 means within 60 degrees of forward, which is a 120-degree
     * cone. Sources with a horizontal squared distance of 1e-6 or less are rejected before the
     * vector is normalized.
     */
    private boolean inGuardCone(Vec3 source) { Vec3 delta = source.m_82546_(this.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D); return delta.m_82556_() > 1.0E-6D && guardForward().m_82526_(delta.m_82541_()) >= 0.5D; }
    /**
     * atan2 of z over x, minus 90, converts the offset into a yaw. The body turns at most 12
     * degrees per call, and both yaw fields are set so the guard cone follows the turn.
     */
    private void faceGuardTarget(LivingEntity target) { Vec3 d = target.m_20182_().m_82546_(this.m_20182_()); float yaw = (float) (Math.toDegrees(Math.atan2(d.f_82481_, d.f_82479_)) - 90.0D); float facing = Mth.m_14148_(this.f_20883_, yaw, 12.0F); this.m_146922_(facing); this.f_20883_ = facing; this.m_21563_().m_24960_(target, 30.0F, 30.0F); }
    /**
     * The 80-tick cooldown starts with the guard, so it covers the 30-tick guard plus 50 more
     * ticks.
     */
    private void beginGuard() { this.begin(3); this.guardCooldown = 80; }

    /**
     * Leaves SEQUENCE untouched and releases any raised item, so ending a guard lowers it.
     */
    private void endAction() {
        this.f_19804_.m_135381_(ACTION, 0);
        this.f_19804_.m_135381_(AGE, 0);
        this.m_5810_();
        this.guardBlocked = false;
    }

    /**
     * Once the shield, cooldown, range, sight and cone checks pass, three cases raise the guard. A
     * target closer than 3.8 blocks always does; so does a target using an item or swinging.
     * Otherwise, a moving enemy arrow within 7 blocks also does, if it sits inside the cone and
     * its direction is within about 37 degrees (dot above 0.8) of pointing at this mob. Squared
     * speed above 0.04 means faster than 0.2 blocks per tick.
     */
    private boolean guardThreat(LivingEntity target, double distance) {
        if (!hasGuardShield() || guardCooldown > 0 || distance > 12.0D || !m_142582_(target) || !inGuardCone(target.m_20182_())) return false;
        if (distance < 3.8D) return true;
        if (target.m_6117_() || target.f_20911_) return true;
        return !m_9236_().m_6443_(AbstractArrow.class, this.m_20191_().m_82400_(7.0D), arrow -> { Entity owner = arrow.m_19749_(); return owner instanceof LivingEntity shooter && WarFactions.enemy(this, shooter) && arrow.m_20184_().m_82556_() > 0.04D && inGuardCone(arrow.m_20182_()) && arrow.m_20184_().m_82541_().m_82526_(this.m_20182_().m_82546_(arrow.m_20182_()).m_82541_()) > 0.8D; }).isEmpty();
    }

    /**
     * Other kinds keep the default rule. The knight blocks only in guard ages 4 to 25, so the
     * first three ticks of raising the shield do not block. Damage with no source position, damage
     * carrying the excluded tag, and arrows whose m_36796_ value is above zero are never blocked.
     */
    @Override public boolean m_21275_(DamageSource source) {
        if (kind() != WarContent.Kind.IMPERIAL_KNIGHT) return super.m_21275_(source);
        Vec3 origin = source.m_7270_();
        return hasGuardShield()
            && action() == 3
            && this.actionAge() >= 4
            && this.actionAge() <= 25
            && origin != null
            && inGuardCone(origin)
            && !source.m_269533_(DamageTypeTags.f_276146_)
            && !(source.m_7640_() instanceof AbstractArrow arrow && arrow.m_36796_() > 0);
    }

    /**
     * Particles appear 0.7 blocks in front and 1.2 blocks up, and only on a server level. The
     * sound plays either way.
     */
    private void shieldImpact() {
        Vec3 p = this.m_20182_().m_82549_(guardForward().m_82490_(0.7D)).m_82520_(0.0D, 1.2D, 0.0D);
        if (m_9236_() instanceof ServerLevel s) s.m_8767_(ParticleTypes.f_123797_, p.f_82479_, p.f_82480_, p.f_82481_, 10, 0.25D, 0.25D, 0.25D, 0.08D);
        this.m_5496_(SoundEvents.f_12346_, 1.0F, 0.9F);
    }

    /**
     * Needs an enemy target within 2.8 blocks, visible and inside the cone. Knockback and the
     * 30-tick effect apply only if the 4 damage lands, but the impact effect plays whenever the
     * checks pass.
     */
    private void shieldBash() {
        LivingEntity target = this.m_5448_();
        if (target == null || !WarFactions.enemy(this, target) || this.m_20270_(target) > 2.8D || !m_142582_(target) || !inGuardCone(target.m_20182_())) return;
        if (target.m_6469_(this.m_269291_().m_269333_(this), 4.0F)) { Vec3 d = target.m_20182_().m_82546_(this.m_20182_()); target.m_147240_(0.9D, -d.f_82479_, -d.f_82481_); target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 1)); }
        shieldImpact();
    }

    /**
     * Equips the WarContent weapon for its kind, plus the knight's offhand item, each with a drop
     * chance of 0.
     */
    public WarMob(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 12;
        this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(WarContent.weapon(kind())));
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
        if (kind() == WarContent.Kind.IMPERIAL_KNIGHT) {
            this.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(Items.f_42740_));
            this.m_21409_(EquipmentSlot.OFFHAND, 0.0F);
        }
    }
    public WarContent.Kind kind() { return WarContent.kind(this.m_6095_()); }
    public int action() { return this.f_19804_.m_135370_(ACTION); }
    public int actionAge() { return this.f_19804_.m_135370_(AGE); }
    public int sequence() { return this.f_19804_.m_135370_(SEQUENCE); }
    /**
     * Registers the three synced integers, each starting at 0.
     */
    @Override protected void m_8097_() { super.m_8097_(); this.f_19804_.m_135372_(ACTION, 0); this.f_19804_.m_135372_(AGE, 0); this.f_19804_.m_135372_(SEQUENCE, 0); }
    @Override public boolean m_7307_(Entity e) { return WarFactions.allies(this, e) || super.m_7307_(e); }
    @Override public boolean m_6779_(LivingEntity e) { return WarFactions.enemy(this, e) && super.m_6779_(e); }

    @Override
    public float m_5610_(BlockPos pos, LevelReader reader) {
        // Inside the two RealmTravel dimensions every position scores 0, so pathing has no
        // preferred blocks there.
        return m_9236_().m_46472_().equals(RealmTravel.BATTLE) || m_9236_().m_46472_().equals(RealmTravel.FOREST) ? 0.0F : super.m_5610_(pos, reader);
    }

    @Override public MobType m_6336_() { return kind().faction == 1 ? ThornSpecies.TYPE : super.m_6336_(); }

    @Override
    public boolean m_7301_(MobEffectInstance e) {
        // Faction 1 refuses any effect ThornSpecies.immuneTo accepts. Other kinds defer to the
        // default rule.
        return (kind().faction != 1 || !ThornSpecies.immuneTo(e.m_19544_())) && super.m_7301_(e);
    }

    /**
     * FightGoal ranks just below floating. Retaliation targeting outranks the search for the
     * nearest enemy, which requires sight.
     */
    @Override protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new FightGoal());
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.7D));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, e -> WarFactions.enemy(this, e)));
    }

    /**
     * Releases the held item and clears the block flag before the new action is written. Aim is
     * snapshotted here, and a guard raises the offhand. So begin(5) called from a guard lowers the
     * shield before the bash.
     */
    private void begin(int action) {
        this.m_5810_();
        this.guardBlocked = false;
        this.f_19804_.m_135381_(ACTION, action);
        this.f_19804_.m_135381_(AGE, 0);
        this.f_19804_.m_135381_(SEQUENCE, this.sequence() + 1);
        this.m_21573_().m_26573_();
        this.aim = this.m_5448_() == null ? this.m_20182_() : this.m_5448_().m_20182_();
        if (action == 3) this.m_6672_(InteractionHand.OFF_HAND);
    }

    /**
     * Runs its logic only on the server, while alive and not frozen by NightmareEvents. The
     * cooldowns tick down before the action check, so they count even during actions.
     */
    @Override public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_ || !this.m_6084_() || NightmareEvents.frozen(this)) return;
        if (cooldown > 0) cooldown--;
        if (guardCooldown > 0) guardCooldown--;
        if (swordArrayCooldown > 0) swordArrayCooldown--;
        if (action() == 0) return;
        // Age is raised before the event checks, so the first tick of an action sees age 1.
        int age = this.actionAge() + 1;
        this.f_19804_.m_135381_(AGE, age);
        this.m_21573_().m_26573_();
        // One arrow at age 14. The imperial archer also shoots at 20 and 26, which makes three
        // arrows within the 32-tick action.
        if (action() == 2 && (age == 14 || (kind() == WarContent.Kind.IMPERIAL_ARCHER && (age == 20 || age == 26)))) shoot();
        if (action() == 1 && age == 13) strike(kind() == WarContent.Kind.THORN_KNIGHT ? 4.0D : 2.7D, false);
        if (action() == 4 && kind() == WarContent.Kind.IMPERIAL_KNIGHT && age == 8) SwordArray.cast(this, this.aim, 3.8D, 14.0F, false);
        // Slams by kinds other than the imperial knight show warning rings at ages 4, 8, 12, 16
        // and 20, then hit at 22. The radius is 6 for the ancient ent and 4.5 otherwise.
        if (action() == 4 && kind() != WarContent.Kind.IMPERIAL_KNIGHT) {
            if (age < 22 && age % 4 == 0) ring(kind() == WarContent.Kind.ANCIENT_ENT ? 6.0D : 4.5D, false);
            if (age == 22) { strike(kind() == WarContent.Kind.ANCIENT_ENT ? 6.0D : 4.5D, true); ring(kind() == WarContent.Kind.ANCIENT_ENT ? 6.0D : 4.5D, true); this.m_5496_(SoundEvents.f_11913_, 1.2F, 0.55F); }
        }
        // The guard ends at once if the shield or a valid enemy target is lost. The mob faces the
        // target only in the blocking window and lowers the shield at 26. After a block, a close,
        // visible target inside the cone at ages 10 to 25 triggers a bash; the return skips the
        // duration check for that tick.
        if (action() == 3) {
            LivingEntity target = this.m_5448_();
            if (!hasGuardShield() || target == null || !target.m_6084_() || !WarFactions.enemy(this, target)) { endAction(); return; }
            if (age >= 4 && age <= 25) faceGuardTarget(target);
            if (age >= 26) this.m_5810_();
            if (guardBlocked && age >= 10 && age <= 25 && this.m_20270_(target) <= 2.8D && this.m_142582_(target) && inGuardCone(target.m_20182_())) { begin(5); cooldown = Math.max(cooldown, 30); return; }
        }
        if (action() == 5 && age == 8) shieldBash();
        // Durations are: bash 18, slam 40, shoot 32, guard 30, and strike 24 as the default.
        int duration = action() == 5 ? 18 : action() == 4 ? 40 : action() == 2 ? 32 : action() == 3 ? 30 : 24;
        if (age >= duration) endAction();
    }

    /**
     * Aims at the eye and lifts the shot by 12% of the horizontal distance. A target 10 blocks
     * away gets +1.2 on y. The arrow is fired at speed 1.8 with inaccuracy 3 and cannot be picked
     * up.
     */
    private void shoot() {
        LivingEntity target = this.m_5448_();
        if (target == null || !WarFactions.enemy(this, target) || !this.m_142582_(target)) return;
        Arrow arrow = new Arrow(this.m_9236_(), this);
        arrow.m_36781_(kind() == WarContent.Kind.THORN_ARCHER ? 3.0D : 2.4D);
        if (kind() == WarContent.Kind.THORN_ARCHER) arrow.m_36870_(new MobEffectInstance(GeneratedMod.THORN_EFFECT.get(), 140));
        arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
        Vec3 d = target.m_146892_().m_82546_(arrow.m_20182_());
        double h = Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_);
        arrow.m_6686_(d.f_82479_, d.f_82480_ + h * 0.12D, d.f_82481_, 1.8F, 3.0F);
        this.m_9236_().m_7967_(arrow);
        this.m_5496_(SoundEvents.f_12382_, 1.0F, 0.8F);
    }

    /**
     * Candidates come from the bounding box, then must be within the radius horizontally, within 3
     * blocks vertically and visible. A non-slam strike skips anyone more than about 96 degrees
     * from forward (dot below -0.1). Knockback, lift and thorn infection apply only when damage
     * lands.
     */
    private void strike(double radius, boolean slam) {
        Vec3 forward = aim.m_82546_(this.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D).m_82541_();
        for (LivingEntity v : m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82377_(radius, 2.0D, radius), e -> WarFactions.enemy(this, e))) {
            Vec3 d = v.m_20182_().m_82546_(this.m_20182_());
            if (d.m_165924_() > radius || Math.abs(d.f_82480_) > 3.0D || !m_142582_(v)) continue;
            if (!slam && forward.m_82526_(d.m_82541_()) < -0.1D) continue;
            if (v.m_6469_(this.m_269291_().m_269333_(this), (float) kind().damage)) {
                v.m_147240_(slam ? 1.2D : 0.5D, -d.f_82479_, -d.f_82481_);
                if (slam) v.m_20256_(v.m_20184_().m_82520_(0.0D, 0.25D, 0.0D));
                if (kind() == WarContent.Kind.THORN_KNIGHT) ThornEffect.infect(v, this, 100);
            }
        }
        // Particles and sound play even when nothing was hit.
        if (m_9236_() instanceof ServerLevel s) s.m_8767_(slam ? ParticleTypes.f_123759_ : ParticleTypes.f_123766_, this.m_20185_(), this.m_20186_() + 0.8D, this.m_20189_(), slam ? 25 : 4, radius * 0.45D, 0.2D, radius * 0.45D, 0.05D);
        this.m_5496_(SoundEvents.f_12317_, 1.0F, 0.7F);
    }

    /**
     * 32 points spaced pi/16 apart trace one full circle at the given radius, on the server only.
     */
    private void ring(double radius, boolean impact) {
        if (!(m_9236_() instanceof ServerLevel s)) return;
        for (int i = 0; i < 32; i++) {
            double a = i * Math.PI / 16.0D;
            s.m_8767_(impact ? ParticleTypes.f_123796_ : ParticleTypes.f_123749_, this.m_20185_() + Math.cos(a) * radius, this.m_20186_() + 0.12D, this.m_20189_() + Math.sin(a) * radius, 1, 0.05D, 0.08D, 0.05D, impact ? 0.09D : 0.0D);
        }
    }

    /**
     * Damage from allies is dropped entirely. Client calls, dead mobs, invulnerable cases and
     * non-positive amounts use the default handling.
     */
    @Override public boolean m_6469_(DamageSource source, float amount) {
        if (source.m_7639_() != null && WarFactions.allies(this, source.m_7639_())) return false;
        if (m_9236_().f_46443_ || !m_6084_() || m_6673_(source) || amount <= 0.0F) return super.m_6469_(source, amount);
        // An axe breaks the guard: the action ends, the cooldowns rise, and the hit still falls
        // through to normal damage. Any other blocked hit sets guardBlocked, retargets the
        // attacker and is absorbed.
        if (m_21275_(source) && hasGuardShield()) {
            if (source.m_7640_() instanceof LivingEntity attacker && attacker.m_21205_().m_41720_() instanceof AxeItem) {
                endAction();
                guardCooldown = 100;
                cooldown = Math.max(cooldown, 20);
                m_5496_(SoundEvents.f_12347_, 1.0F, 0.9F);
            } else {
                guardBlocked = true;
                if (source.m_7639_() instanceof LivingEntity enemyAttacker && WarFactions.enemy(this, enemyAttacker)) { this.m_6710_(enemyAttacker); this.m_6703_(enemyAttacker); }
                shieldImpact();
                return false;
            }
        }
        boolean damaged = super.m_6469_(source, amount);
        // The first hit from a nearby enemy lands while the mob is idle, and the guard then covers
        // the hits that follow.
        if (damaged && m_6084_() && hasGuardShield() && action() == 0 && guardCooldown == 0 && source.m_7639_() instanceof LivingEntity attacker && WarFactions.enemy(this, attacker) && this.m_20270_(attacker) < 8.0F && this.m_142582_(attacker)) {
            this.m_6710_(attacker);
            beginGuard();
        }
        return damaged;
    }

    private final class FightGoal extends Goal {
        /**
         * Holds both movement and look control while it runs.
         */
        FightGoal() { this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK)); }
        @Override public boolean m_8036_() { return WarMob.this.m_5448_() != null && WarFactions.enemy(WarMob.this, WarMob.this.m_5448_()); }
        /**
         * Ticks every game tick, so action timing and look control do not lag.
         */
        @Override public boolean m_183429_() { return true; }
        @Override public void m_8041_() { WarMob.this.m_21573_().m_26573_(); }

        /**
         * Shoot and guard keep looking at the target, while other actions look at the aim point
         * raised by 1. When idle, the order of checks is guard, sword array, in-range attack,
         * archer retreat, chase, then hold position.
         */
        @Override public void m_8037_() {
            LivingEntity t = WarMob.this.m_5448_();
            if (t == null) return;
            if (WarMob.this.action() != 0) {
                if (WarMob.this.action() == 2 || WarMob.this.action() == 3) WarMob.this.m_21563_().m_24960_(t, 30.0F, 30.0F); else WarMob.this.m_21563_().m_24950_(WarMob.this.aim.f_82479_, WarMob.this.aim.f_82480_ + 1.0D, WarMob.this.aim.f_82481_, 30.0F, 30.0F);
                return;
            }
            WarMob.this.m_21563_().m_24960_(t, 30.0F, 30.0F);
            double d = WarMob.this.m_20270_(t);
            boolean sight = WarMob.this.m_142582_(t);
            if (WarMob.this.guardThreat(t, d)) { WarMob.this.beginGuard(); return; }
            double range = WarMob.this.kind().archer() ? 18.0D : WarMob.this.kind().tree() ? 5.0D : WarMob.this.kind() == WarContent.Kind.THORN_KNIGHT ? 3.8D : 2.6D;
            // The sword array ignores the normal cooldown and is limited only by its own 180
            // ticks, but it still sets the general cooldown to 45.
            if (WarMob.this.kind() == WarContent.Kind.IMPERIAL_KNIGHT && WarMob.this.swordArrayCooldown == 0 && d < 12.0D && sight) { WarMob.this.begin(4); WarMob.this.swordArrayCooldown = 180; WarMob.this.cooldown = 45; return; }
            // Thorn knight attacks 1 and 2 are strikes and attack 3 is a slam. Cooldowns of 85, 65
            // or 45 are longer than the action durations, so for example a 24-tick strike leaves
            // 21 idle ticks.
            if (d <= range && sight && WarMob.this.cooldown == 0) { WarMob.this.begin(WarMob.this.kind().archer() ? 2 : WarMob.this.kind().tree() || (WarMob.this.kind() == WarContent.Kind.THORN_KNIGHT && ++WarMob.this.attackCycle % 3 == 0) ? 4 : 1); WarMob.this.cooldown = WarMob.this.kind().tree() ? 85 : WarMob.this.kind().archer() ? 65 : 45; return; }
            // An archer closer than 5 blocks backs off 3 blocks. Others chase beyond 80% of their
            // range, for example 2.08 blocks for a 2.6 range, or when sight is lost.
            if (WarMob.this.kind().archer() && d < 5.0D && sight) { Vec3 away = WarMob.this.m_20182_().m_82546_(t.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D).m_82541_(); WarMob.this.m_21573_().m_26519_(WarMob.this.m_20185_() + away.f_82479_ * 3.0D, WarMob.this.m_20186_(), WarMob.this.m_20189_() + away.f_82481_ * 3.0D, 1.0D); }
            else if (d > range * 0.8D || !sight) WarMob.this.m_21573_().m_5624_(t, 1.1D); else WarMob.this.m_21573_().m_26573_();
        }
    }
}
