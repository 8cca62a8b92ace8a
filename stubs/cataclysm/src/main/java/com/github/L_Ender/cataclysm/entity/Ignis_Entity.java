// Stand-in for Cataclysm's Ignis boss: plays its sword swing when hit (the animation counts up a tick at
// a time to its end), and is in its second (soul) phase at half health or less.
package com.github.L_Ender.cataclysm.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Ignis_Entity extends Monster {
    public static final Animation SWING_ATTACK = new Animation(40);
    public static final Animation COMBO1 = new Animation(90);
    private Animation animation;
    private int animationTick;

    public Ignis_Entity(EntityType<? extends Ignis_Entity> type, Level level) {
        super(type, level);
    }

    public Animation getAnimation() {
        return animation;
    }

    public int getAnimationTick() {
        return animationTick;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
        animationTick = 0;
    }

    public int getBossPhase() {
        return getHealth() <= getMaxHealth() / 2 ? 1 : 0;
    }

    /** A hit makes it swing back, unless it is in the middle of a move. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        if (hurt && animation == null) {
            setAnimation(SWING_ATTACK);
        }
        return hurt;
    }

    @Override
    public void tick() {
        super.tick();
        if (animation != null && ++animationTick >= animation.getDuration()) {
            setAnimation(null);
        }
    }
}
