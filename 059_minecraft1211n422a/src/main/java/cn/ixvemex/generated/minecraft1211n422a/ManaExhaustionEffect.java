/*
 * Declares a harmful mob effect with a fixed colour and no behaviour beyond what MobEffect
 * provides.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class ManaExhaustionEffect extends MobEffect {
    public ManaExhaustionEffect() { super(MobEffectCategory.HARMFUL, 0x5A197A); }
}
