/*
 * Builds one tentacle that belongs to a boss. The boss's entity id, the tentacle's slot, its
 * growth age and its current action are held in synced data so the client renderer can read them.
 * Each server tick the tentacle checks that its boss is still in a state that allows it and
 * reports its health to the boss. It then grows for 30 ticks and sets its own position from the
 * boss's yaw, because it has no movement of its own. Once fully grown it starts melee strikes or
 * projectile shots at the boss's target. Hits from the boss or from other tentacles are ignored,
 * the boss is told when the tentacle dies, and loading a saved tentacle removes it at once.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class TentacleEntity extends Monster {
    /**
     * PARENT holds the boss entity id and stays -1 until attach. SLOT chooses the side and height.
     * AGE counts growth ticks up to 30. ACTION is 0 for idle, 1 for a melee strike and 2 for a
     * projectile, and ACTION_AGE counts ticks inside the current action.
     */
    private static final EntityDataAccessor<Integer> PARENT = SynchedEntityData.m_135353_(TentacleEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> SLOT = SynchedEntityData.m_135353_(TentacleEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.m_135353_(TentacleEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ACTION = SynchedEntityData.m_135353_(TentacleEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ACTION_AGE = SynchedEntityData.m_135353_(TentacleEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Direct link to the boss, set only by attach. Without it, parent() falls back to looking up
     * the synced id.
     */
    private NetshaEntity host;
    /**
     * Ticks left before a new action may start. attach replaces this value with one staggered by
     * slot.
     */
    private int cooldown = 35;
    /**
     * Target fixed when an action starts and cleared when the action ends.
     */
    private LivingEntity victim;

    public TentacleEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // The entity is kept persistent, with no gravity, no collision and no experience reward,
        // because follow places it directly every tick.
        this.m_21530_();
        this.m_20242_(true);
        this.f_19794_ = true;
        this.f_21364_ = 0;
    }

    public static AttributeSupplier.Builder attributes() {
        return Monster.m_33035_().m_22268_(Attributes.f_22276_, 70.0)
                .m_22268_(Attributes.f_22279_, 0.0).m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22278_, 1.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(PARENT, -1);
        f_19804_.m_135372_(SLOT, 0);
        f_19804_.m_135372_(AGE, 0);
        f_19804_.m_135372_(ACTION, 0);
        f_19804_.m_135372_(ACTION_AGE, 0);
    }

    public int slot() { return f_19804_.m_135370_(SLOT); }
    public int action() { return f_19804_.m_135370_(ACTION); }
    public int actionAge() { return f_19804_.m_135370_(ACTION_AGE); }
    /**
     * Growth fraction over 30 ticks. For example, AGE 15 with partial 0 gives 0.5, and any AGE of
     * 30 or more gives 1.
     */
    public float growth(float partial) { return Math.min(1.0F, (f_19804_.m_135370_(AGE) + partial) / 30.0F); }
    /**
     * Uses the cached host unless it has been removed. Otherwise it looks up the synced id in the
     * level and returns null when that entity is not a NetshaEntity.
     */
    public NetshaEntity parent() {
        if (host != null && !host.m_213877_()) return host;
        return m_9236_().m_6815_(f_19804_.m_135370_(PARENT)) instanceof NetshaEntity boss ? boss : null;
    }

    public void attach(NetshaEntity boss, int slot, float health) {
        host = boss;
        f_19804_.m_135381_(PARENT, boss.m_19879_());
        f_19804_.m_135381_(SLOT, slot);
        m_21153_(health);
        // Staggers the first attack by slot: slot 0 waits 35 ticks and slot 2 waits 35 + 26 = 61.
        cooldown = 35 + slot * 13;
        follow();
        m_146867_();
    }

    public Vec3 anchor(NetshaEntity boss) { return anchor(boss, facing(boss)); }

    /**
     * Shoulder point in world space. The yaw rotates a side offset and a forward offset of 0.2.
     * Even slots sit 0.42 to one side and odd slots to the other. Slots 0 and 1 sit 1.5 up, higher
     * slots 2.0 up.
     */
    public Vec3 anchor(NetshaEntity boss, float yaw) {
        double a = Math.toRadians(180.0F - yaw);
        double side = slot() % 2 == 0 ? -0.42 : 0.42, forward = 0.2;
        return boss.m_20182_().m_82520_(side * Math.cos(a) + forward * Math.sin(a), slot() < 2 ? 1.5 : 2.0, -side * Math.sin(a) + forward * Math.cos(a));
    }

    /**
     * Uses the boss's body yaw while it is idle and its cast yaw during any action.
     */
    public static float facing(NetshaEntity boss) { return boss.action() == 0 ? boss.f_20883_ : boss.castYaw(); }

    public Vec3 outward(NetshaEntity boss) {
        // Horizontal reach direction from the facing: +65° for slot 0, -65° for slot 1, +130° for
        // slot 2 and -130° for slot 3.
        double a = Math.toRadians(facing(boss) + (slot() % 2 == 0 ? 1 : -1) * (slot() < 2 ? 65 : 130));
        return new Vec3(-Math.sin(a), 0, Math.cos(a));
    }

    public Vec3 tip() { return m_20182_().m_82520_(0, m_20206_() * 0.5, 0); }

    private void follow() {
        NetshaEntity b = parent();
        if (b == null) return;
        // Game time is offset by 23 per slot so each tentacle sways out of phase. During a melee
        // strike, pulse adds up to 0.65 of reach, peaking at action age 12 and falling back to 0
        // at 24.
        double age = m_9236_().m_46467_() + slot() * 23, g = growth(0), pulse = action() == 1 ? Math.sin(Math.PI * Math.min(1, actionAge() / 24.0)) * 0.65 : 0;
        Vec3 d = outward(b), side = new Vec3(-d.f_82481_, 0, d.f_82479_);
        // Reaches 4.2 blocks outward plus pulse, sways 0.3 sideways and rises 0.45 ± 0.65.
        // Everything is scaled by growth, so a new tentacle starts at the anchor.
        Vec3 p = anchor(b).m_82549_(d.m_82490_((4.2 + pulse) * g)).m_82549_(side.m_82490_(Math.sin(age * 0.043) * 0.3 * g)).m_82520_(0, (0.45 + Math.sin(age * 0.062) * 0.65) * g, 0);
        // The position is the bottom of the box, so half the height is subtracted to put the
        // centre, which is what tip() returns, on p. Velocity is zeroed so nothing drifts.
        m_6034_(p.f_82479_, p.f_82480_ - m_20206_() * 0.5, p.f_82481_);
        m_20256_(Vec3.f_82478_);
    }

    /**
     * Enemies are the boss's enemies, except other tentacles.
     */
    public boolean combatEnemy(LivingEntity other) { NetshaEntity b = parent(); return b != null && b.combatEnemy(other) && !(other instanceof TentacleEntity); }

    /**
     * There are no goals, and pushing, travel and fall damage are disabled, so follow is the only
     * thing that moves the tentacle.
     */
    @Override protected void m_8099_() { }
    @Override public MobType m_6336_() { return ThornSpecies.TYPE; }
    @Override public boolean m_6094_() { return false; }
    @Override public void m_5997_(double x, double y, double z) { }
    @Override public void m_7023_(Vec3 movement) { m_20256_(Vec3.f_82478_); }
    @Override public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }
    /**
     * Allied with its boss, with every tentacle and with whatever the boss counts as allied.
     */
    @Override public boolean m_7307_(Entity other) { NetshaEntity b = parent(); return other == b || other instanceof TentacleEntity || b != null && b.m_7307_(other); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // All logic below runs on the server only.
        if (m_9236_().f_46443_) return;
        NetshaEntity b = parent();
        // The tentacle discards itself as soon as the boss is missing or dead, or is not twisted,
        // not active, or is friendly.
        if (b == null || !b.m_6084_() || !b.twisted() || b.friendly() || !b.active()) { this.m_146870_(); return; }
        if (!m_6084_()) return;
        // Reported before the frozen check, so the boss still gets the health while the tentacle
        // is frozen.
        b.recordTentacleHealth(slot(), m_21223_());
        // While either is frozen, growth, placement and attacks all pause.
        if (NightmareEvents.frozen(this) || NightmareEvents.frozen(b)) return;
        f_19804_.m_135381_(AGE, Math.min(30, f_19804_.m_135370_(AGE) + 1));
        follow();
        // No attacks until fully grown, and the cooldown does not count down during this time.
        if (growth(0) < 1.0F) return;
        if (cooldown > 0) cooldown--;
        // For a running action, a melee strike lands only on tick 14 and only if the box, inflated
        // by 1.5, touches the victim. A shot fires only on tick 20. Both also need the victim to
        // still be an enemy in sight. Melee ends at tick 24 and the projectile action at tick 32.
        if (action() != 0) {
            int age = actionAge() + 1;
            f_19804_.m_135381_(ACTION_AGE, age);
            if (victim != null && combatEnemy(victim) && m_142582_(victim)) {
                if (action() == 1 && age == 14 && m_20191_().m_82400_(1.5).m_82381_(victim.m_20191_())) {
                    // Knockback and an 80-tick thorn infection apply only when the hit is
                    // accepted. The sound plays either way.
                    if (victim.m_6469_(m_269291_().m_269333_(b), 16.0F)) { victim.m_147240_(0.45, m_20185_() - victim.m_20185_(), m_20189_() - victim.m_20189_()); ThornEffect.infect(victim, b, 80); }
                    m_5496_(SoundEvents.f_144206_, 0.8F, 0.65F);
                }
                if (action() == 2 && age == 20) { Vec3 from = tip(); ThornProjectile.fire(b, from, victim.m_146892_().m_82546_(from), false); m_5496_(SoundEvents.f_12417_, 0.8F, 0.65F); }
            }
            if (age >= (action() == 1 ? 24 : 32)) { f_19804_.m_135381_(ACTION, 0); f_19804_.m_135381_(ACTION_AGE, 0); victim = null; }
            // Returning here stops a new action from starting on the same tick that one ends.
            return;
        }
        LivingEntity target = b.m_5448_();
        // Picks an attack against the boss's target. Under 3 blocks from the tip it starts melee
        // with a 48-tick cooldown, and from 3 to 24 blocks it starts a projectile with an 85-tick
        // cooldown. For example, at 10 blocks it chooses action 2 and fires 20 ticks later.
        if (target != null && combatEnemy(target) && m_142582_(target) && cooldown <= 0) {
            double distance = tip().m_82554_(target.m_146892_());
            if (distance > 24) return;
            victim = target;
            f_19804_.m_135381_(ACTION, distance < 3 ? 1 : 2);
            f_19804_.m_135381_(ACTION_AGE, 0);
            cooldown = distance < 3 ? 48 : 85;
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        NetshaEntity b = parent();
        // The tentacle takes no damage without a boss, or from its boss or any tentacle.
        if (b == null || source.m_7639_() == b || source.m_7639_() instanceof TentacleEntity) return false;
        boolean result = super.m_6469_(source, amount);
        // After every accepted hit the boss receives the new health.
        b.recordTentacleHealth(slot(), m_21223_());
        return result;
    }

    @Override
    public void m_6667_(DamageSource source) {
        NetshaEntity b = parent();
        // The boss is told about the lost slot before the normal death handling.
        if (b != null) b.onTentacleKilled(slot());
        super.m_6667_(source);
    }

    /**
     * The body is removed 12 ticks after death, on the server.
     */
    @Override protected void m_6153_() { if (++f_20919_ >= 12 && !m_9236_().f_46443_) m_146870_(); }
    @Override public void m_7380_(CompoundTag tag) { super.m_7380_(tag); }
    // Tentacles are not kept across reloads; the boss spawns them again.
    @Override public void m_7378_(CompoundTag tag) { super.m_7378_(tag); m_146870_(); }
}
