/*
 * Server-side golden melon projectile that flies without gravity. On any hit it may damage a
 * struck living target, then always explodes, then may deal extra area damage around the blast,
 * and finally removes itself. Launchers configure it after construction, through setStats for
 * ordinary throws or setInfinityStats for the strongest variant. The hit handler reads these
 * fields, and the tick also reads fiery to keep speed in water. A successful deletion hit replaces
 * normal damage; otherwise the damage source is chosen from fiery and the owner.
 */
package cn.ixvemex.generated.generatedmod.entity;

import cn.ixvemex.generated.generatedmod.GeneratedMod;
import cn.ixvemex.generated.generatedmod.util.DeletionDamage;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 西瓜工坊 - 金西瓜投掷物。无重力飞行，命中时直击目标并爆炸；
 * 是否破坏方块由 destructive 决定。
 */
public class WatermelonProjectile extends ThrowableItemProjectile {

    /**
     * Direct-hit damage; 25 applies only if no stats setter is called.
     */
    private float damage = 25.0f;
    private boolean fiery;
    private boolean destructive;
    // 无限/终极金西瓜：直击走删除伤害（生命直接清零），爆炸有独立 AoE 伤害值。
    private boolean deletion;
    /**
     * Negative means unset: the hit handler then falls back to a blast power of 5 for fiery shots
     * or 2.5 otherwise, and only setInfinityStats gives it a positive value.
     */
    private float explosionRadius = -1.0f;
    /**
     * Zero by default, which turns off the area pass in the hit handler.
     */
    private float aoeDamage;

    public WatermelonProjectile(EntityType<? extends WatermelonProjectile> type, Level level) {
        super(type, level);
        // Gravity is turned off in both constructors so the projectile travels in a straight line.
        this.m_20242_(true);
    }

    public WatermelonProjectile(Level level, LivingEntity shooter) {
        super(GeneratedMod.WATERMELON_PROJECTILE.get(), shooter, level);
        this.m_20242_(true);
    }

    /**
     * Leaves deletion, explosionRadius and aoeDamage at their defaults, so ordinary shots use the
     * fallback blast power and get no area pass; it reads the owner, so it relies on the shooter
     * already being set, as the shooter constructor does.
     */
    public void setStats(float damage, boolean fiery) {
        this.damage = damage;
        this.fiery = fiery;
        // 是否破坏方块以发射者的 GeneratedMod.isDestructiveMode 为准
        this.destructive = GeneratedMod.isDestructiveMode(this.m_19749_());
    }

    /** 终极金西瓜专用：fiery = 火焰直击、deletion = 删除直击、AoE 独立伤害值。 */
    public void setInfinityStats(float damage, float explosionRadius, float aoeDamage, boolean destructive) {
        // Forces fiery and deletion on, so a direct hit first tries deletion and falls back to the
        // owner-based source; destructive comes from the caller rather than from the owner's mode.
        this.damage = damage;
        this.fiery = true;
        this.deletion = true;
        this.explosionRadius = explosionRadius;
        this.aoeDamage = aoeDamage;
        this.destructive = destructive;
    }

    @Override
    public void m_8119_() {
        // 火焰弹在水中抵消水的减速
        if (this.fiery && this.m_20069_()) {
            Vec3 motion = this.m_20184_();
            // Dividing by the water drag factor ahead of the tick cancels it: a speed of 1.0
            // becomes 1.25, and the tick's 0.8 drag brings it back to 1.0.
            this.m_20334_(motion.f_82479_ / 0.8D, motion.f_82480_ / 0.8D, motion.f_82481_ / 0.8D);
        }
        super.m_8119_();
    }

    @Override
    protected Item m_7881_() {
        return GeneratedMod.GOLDEN_MELON_SLICE.get();
    }

    @Override
    protected void m_6532_(HitResult result) {
        // All hit effects run on the server only; the client skips the whole handler.
        if (!this.m_9236_().f_46443_) {
            if (result instanceof EntityHitResult entityHit
                    && entityHit.m_82443_() instanceof LivingEntity living
                    && living != this.m_19749_()) {
                // Ignition happens before damage, so the target is set burning for 8 seconds even
                // when deletion then succeeds.
                if (this.fiery) {
                    living.m_20254_(8);
                }
                // The owner may be absent or not living; the null then makes the fiery source fall
                // back to the target itself.
                LivingEntity ownerEntity = this.m_19749_() instanceof LivingEntity owner ? owner : null;
                // Short-circuit: without deletion the normal damage always applies; with deletion
                // it applies only when DeletionDamage.delete reports failure.
                if (!this.deletion || !DeletionDamage.delete(living, ownerEntity)) {
                    DamageSource source = this.fiery
                            ? this.m_269291_().m_269333_(ownerEntity != null ? ownerEntity : living)
                            : this.m_269291_().m_269390_(this, this.m_19749_());
                    living.m_6469_(source, this.damage);
                }
            }

            // The explosion runs for every hit, block or entity. Fiery shots with a living owner
            // use the owner-based source; all others use an explosion source tied to this
            // projectile and its owner.
            DamageSource explosionSource = this.fiery && this.m_19749_() instanceof LivingEntity owner
                    ? this.m_269291_().m_269333_(owner)
                    : this.m_269291_().m_269036_(this, this.m_19749_());
            // Example: infinity shots have radius 6 and use 6; an ordinary fiery shot keeps -1 and
            // gets 5; a plain shot gets 2.5.
            float explosionPower = this.explosionRadius > 0.0f ? this.explosionRadius
                    : (this.fiery ? 5.0f : 2.5f);
            // Blocks break only when destructive is set; the false argument means the blast starts
            // no fires.
            this.m_9236_().m_254877_(this.m_19749_(), explosionSource, null,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    explosionPower, false,
                    this.destructive
                            ? Level.ExplosionInteraction.BLOCK
                            : Level.ExplosionInteraction.NONE);

            if (this.aoeDamage > 0.0f && this.m_19749_() instanceof LivingEntity owner) {
                // Example: blast power 6 gives radius 7 and radiusSqr 49.
                double radius = explosionPower + 1.0D;
                double radiusSqr = radius * radius;
                AABB area = this.m_20191_().m_82400_(radius);
                // The box inflated by the radius is a cheap prefilter that excludes the owner and
                // dead entities; the distance check below trims it to a sphere around the
                // projectile.
                for (LivingEntity target : this.m_9236_().m_6443_(LivingEntity.class, area,
                        entity -> entity != this.m_19749_() && entity.m_6084_())) {
                    if (target.m_20275_(this.m_20185_(), this.m_20186_(), this.m_20189_()) <= radiusSqr) {
                        // This damage is separate from the explosion's own, so a target inside
                        // both can take both.
                        target.m_6469_(this.m_269291_().m_269333_(owner), this.aoeDamage);
                    }
                }
            }

            // Every server-side hit ends here, so the projectile never hits twice.
            this.m_146870_();
        }
    }
}
