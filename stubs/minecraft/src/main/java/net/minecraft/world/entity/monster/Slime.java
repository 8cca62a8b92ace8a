// Stand-in for Minecraft's Slime: the slime mob of a size (health size squared, attack size); its
// splitting and hopping are the engine's.
package net.minecraft.world.entity.monster;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Slime extends Mob implements Enemy {
    public float targetSquish;
    public float squish;
    public float oSquish;
    private int size = 1;

    public Slime(EntityType<? extends Slime> type, Level level) {
        super(type, level);
    }

    public int getSize() {
        return size;
    }

    /** Sets its size (1 to 127) and the attributes that go with it; with resetHealth, full health. */
    public void setSize(int size, boolean resetHealth) {
        // Unlike Minecraft, this does not resize its hitbox or set its experience reward.
        this.size = Math.max(1, Math.min(127, size));
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(this.size * this.size);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.2F + 0.1F * this.size);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(this.size);
        if (resetHealth) setHealth(getMaxHealth());
    }

    public boolean isTiny() {
        return size <= 1;
    }

    /** Ticks between hops. */
    protected int getJumpDelay() {
        return getRandom().nextInt(20) + 10;
    }

    protected SoundEvent getSquishSound() {
        return SoundEvents.SLIME_SQUISH;
    }

    protected SoundEvent getJumpSound() {
        return SoundEvents.SLIME_SQUISH;
    }

    protected ParticleOptions getParticleType() {
        return ParticleTypes.ITEM_SLIME;
    }

    protected boolean spawnCustomParticles() {
        return false;
    }

    /** Whether touching it hurts: any but the tiny one. */
    protected boolean isDealsDamage() {
        return !isTiny();
    }
}
