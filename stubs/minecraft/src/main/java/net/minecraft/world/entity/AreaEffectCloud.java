// Stand-in for Minecraft's AreaEffectCloud: a lingering cloud with its radius, duration, owner and
// effects, saved as vanilla does ("Effects"); applying them to those inside is the engine's.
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
        tag.putInt("Duration", duration);
        ListTag list = new ListTag();
        effects.forEach(e -> list.add(e.save(new CompoundTag())));
        tag.put("Effects", list);
    }
}
