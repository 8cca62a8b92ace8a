/*
 * Harmful mob effect with a fixed color; the class adds no behavior of its own.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class GravityReversalMobEffect extends MobEffect {
    public GravityReversalMobEffect() {
        super(MobEffectCategory.HARMFUL, 0x9B8FD0);
    }
}
