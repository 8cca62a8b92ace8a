/*
 * A wave that is moved only by this code: the caster constructor places it half a block below the
 * caster's eyes, moving along the look direction, and configure sets its damage share and rescales
 * its speed. Each tick it advances by its velocity and, on the server, damages every living entity
 * in its box once, remembering victims by UUID. Fraction, speed and age are written to NBT, and
 * the wave removes itself after MAX_LIFE ticks.
 */
package com.brisarel;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Life-Sever's wave (spell life_sever): flies straight from the caster's eyes and cuts every
 * living thing it passes through once, for the configured fraction of that thing's max health.
 */
public class LifeSeverProjectile extends Projectile {
    /** How long the wave flies, in ticks. */
    public static final int MAX_LIFE = 40;

    private float fraction;
    /**
     * Speed used by the caster constructor until configure replaces it.
     */
    private double speed = 0.5;
    private int life;
    /**
     * UUIDs of entities already cut. add returns false for a repeat, which is what limits each
     * victim to one hit.
     */
    private final Set<UUID> hit = new HashSet<>();

    public LifeSeverProjectile(EntityType<? extends LifeSeverProjectile> type, Level level) {
        super(type, level);
        this.m_20242_(true);
    }

    public LifeSeverProjectile(EntityType<? extends LifeSeverProjectile> type, Level level, LivingEntity caster) {
        this(type, level);
        this.m_5602_(caster);
        Vec3 eye = caster.m_146892_();
        this.m_6034_(eye.f_82479_, eye.f_82480_ - 0.5, eye.f_82481_);
        // Velocity is the normalised look vector scaled to speed, 0.5 blocks per tick at this
        // point.
        this.m_20256_(caster.m_20154_().m_82541_().m_82490_(speed));
    }

    /** The share of a victim's max health each cut takes, and the speed in blocks per tick. */
    public void configure(float fraction, double speed) {
        this.fraction = fraction;
        this.speed = speed;
        Vec3 motion = this.m_20184_();
        // Only a moving wave is rescaled, because a zero vector cannot be normalised. For example,
        // speed 1.2 turns a 0.5-long velocity into 1.2 in the same direction.
        if (motion.m_82553_() > 0.0) this.m_20256_(motion.m_82541_().m_82490_(speed));
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 motion = this.m_20184_();
        // Position is advanced here from the velocity every tick, on both sides.
        this.m_6034_(this.m_20185_() + motion.f_82479_, this.m_20186_() + motion.f_82480_, this.m_20189_() + motion.f_82481_);
        // Damage is dealt only on the server.
        if (!this.m_9236_().m_5776_()) {
            Entity owner = this.m_19749_();
            for (LivingEntity victim : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_())) {
                // Skips the owner, dead entities and anyone already in hit. hit.add is tested
                // last, so the owner and the dead are never recorded.
                if (victim == owner || !victim.m_6084_() || !hit.add(victim.m_20148_())) continue;
                // Damage is a share of max health, not of current health: a fraction of 0.25 on a
                // 40-health victim deals 10, whatever it has left.
                victim.m_6469_(this.m_269291_().m_269104_(this, owner), victim.m_21233_() * fraction);
            }
        }
        // life counts ticks flown. With MAX_LIFE 40 the wave is removed on its 40th tick, after 20
        // blocks at the default 0.5 speed.
        if (++life >= MAX_LIFE) this.m_146870_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128350_("Fraction", fraction);
        tag.m_128347_("Speed", speed);
        tag.m_128405_("Life", life);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Reads the same keys the save writes; keys that are missing read as 0.
        fraction = tag.m_128457_("Fraction");
        speed = tag.m_128459_("Speed");
        life = tag.m_128451_("Life");
    }
}
