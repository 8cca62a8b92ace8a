// Stand-in for TACZ's EntityHurtByGunEvent: a gun's bullet hurts an entity; Pre comes before the
// damage is dealt and its base amount may be changed.
package com.tacz.guns.api.event.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;

public class EntityHurtByGunEvent extends Event {
    protected final Entity bullet;
    protected final Entity hurtEntity;
    protected final LivingEntity attacker;
    protected final ResourceLocation gunId;
    protected final ResourceLocation gunDisplayId;
    protected float baseAmount;
    protected final DamageSource source;
    protected final boolean isHeadShot;
    protected final float headshotMultiplier;
    protected final LogicalSide logicalSide;

    protected EntityHurtByGunEvent(Entity bullet, Entity hurtEntity, LivingEntity attacker, ResourceLocation gunId,
                                   ResourceLocation gunDisplayId, float baseAmount, DamageSource source,
                                   boolean isHeadShot, float headshotMultiplier, LogicalSide logicalSide) {
        this.bullet = bullet;
        this.hurtEntity = hurtEntity;
        this.attacker = attacker;
        this.gunId = gunId;
        this.gunDisplayId = gunDisplayId;
        this.baseAmount = baseAmount;
        this.source = source;
        this.isHeadShot = isHeadShot;
        this.headshotMultiplier = headshotMultiplier;
        this.logicalSide = logicalSide;
    }

    public Entity getBullet() { return bullet; }

    public Entity getHurtEntity() { return hurtEntity; }

    public LivingEntity getAttacker() { return attacker; }

    public ResourceLocation getGunId() { return gunId; }

    public float getBaseAmount() { return baseAmount; }

    public boolean isHeadShot() { return isHeadShot; }

    public LogicalSide getLogicalSide() { return logicalSide; }

    public static class Pre extends EntityHurtByGunEvent {
        public Pre(Entity bullet, Entity hurtEntity, LivingEntity attacker, ResourceLocation gunId,
                   ResourceLocation gunDisplayId, float baseAmount, DamageSource source,
                   boolean isHeadShot, float headshotMultiplier, LogicalSide logicalSide) {
            super(bullet, hurtEntity, attacker, gunId, gunDisplayId, baseAmount, source, isHeadShot,
                    headshotMultiplier, logicalSide);
        }

        public void setBaseAmount(float baseAmount) { this.baseAmount = baseAmount; }
    }
}
