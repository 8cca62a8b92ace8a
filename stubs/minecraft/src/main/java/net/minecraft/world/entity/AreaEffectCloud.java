// Stand-in for Minecraft's AreaEffectCloud: a lingering cloud with its radius, duration, owner and
// effects, saved as vanilla does ("Effects"), gone once its wait time and duration are over; applying them to those inside is the engine's.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

public class AreaEffectCloud extends Entity {
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private float radius = 3.0F;
    private int duration = 600;
    private LivingEntity owner;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) {
        super(type, level);
    }

    public AreaEffectCloud(Level level, double x, double y, double z) {
        this(EntityType.AREA_EFFECT_CLOUD, level);
        setPos(x, y, z);
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    private float radiusPerTick;
    private net.minecraft.core.particles.ParticleOptions particle;

    /** How much the radius grows (or shrinks) a tick while the cloud lasts. */
    public float getRadiusPerTick() {
        return radiusPerTick;
    }

    public void setRadiusPerTick(float radiusPerTick) {
        this.radiusPerTick = radiusPerTick;
    }

    public net.minecraft.core.particles.ParticleOptions getParticle() {
        return particle;
    }

    public void setParticle(net.minecraft.core.particles.ParticleOptions particle) {
        this.particle = particle;
    }

    /** The effects it carries. */
    public List<MobEffectInstance> getEffects() {
        return effects;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public LivingEntity getOwner() {
        return owner;
    }

    public void setOwner(LivingEntity owner) {
        this.owner = owner;
    }

    public void addEffect(MobEffectInstance effect) {
        effects.add(effect);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Only the duration and effects are written. Vanilla also writes the radius, wait time,
        // owner, particle and the other settings.
        tag.putInt("Duration", duration);
        ListTag list = new ListTag();
        effects.forEach(e -> list.add(e.save(new CompoundTag())));
        tag.put("Effects", list);
    }

    private int waitTime = 20;
    private float radiusOnUse;
    private int durationOnUse;
    private net.minecraft.world.item.alchemy.PotionContents potionContents;

    /** It waits its wait time, then lasts its duration, and is gone. */
    @Override
    public void tick() {
        // The radius never changes here. Vanilla adds radiusPerTick each tick and removes the
        // cloud once the radius is below 0.5.
        super.tick();
        if (!level().isClientSide() && tickCount >= waitTime + duration) {
            discard();
        }
    }

    public boolean isWaiting() {
        return tickCount < waitTime;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    /** How much the radius changes each time it gives an effect (giving them is the engine's). */
    public void setRadiusOnUse(float radiusOnUse) {
        this.radiusOnUse = radiusOnUse;
    }

    public void setDurationOnUse(int durationOnUse) {
        this.durationOnUse = durationOnUse;
    }

    public void setPotionContents(net.minecraft.world.item.alchemy.PotionContents potionContents) {
        this.potionContents = potionContents;
    }

    /** 26.x's name of setParticle. */
    public void setCustomParticle(net.minecraft.core.particles.ParticleOptions particle) {
        setParticle(particle);
    }

    public int getWaitTime() {
        return waitTime;
    }

    private int fixedColor = -1;
    private net.minecraft.world.item.alchemy.Potion potion;

    /** 1.20's fixed colour of the cloud (ARGB). */
    public void setFixedColor(int color) {
        this.fixedColor = color;
    }

    /** 1.20's potion whose effects the cloud carries. */
    public void setPotion(net.minecraft.world.item.alchemy.Potion potion) {
        this.potion = potion;
    }
}
