package cn.ixvemex.generated.moda6681ff7;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Minimal MobEffect subclass so effect definitions can expose the classic
 * constructor plus fluent attribute-modifier registration.
 */
public class GearMobEffect extends MobEffect {
    /**
     * Public constructor over the superclass one, so effect definitions can chain attribute
     * modifiers onto a new instance.
     */
    public GearMobEffect(MobEffectCategory category, int color) {
        super(category, color);
    }
}
