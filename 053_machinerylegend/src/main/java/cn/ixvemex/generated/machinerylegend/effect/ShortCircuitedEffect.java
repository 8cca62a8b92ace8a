/*
 * Declares a harmful mob effect with a fixed colour and no per-tick behaviour of its own.
 */
package cn.ixvemex.generated.machinerylegend.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class ShortCircuitedEffect extends MobEffect {
    public static final int COLOR = 0xFFF200;

    public ShortCircuitedEffect() {
        super(MobEffectCategory.HARMFUL, COLOR);
    }
}
