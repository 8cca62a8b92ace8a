/*
 * Declares a harmful mob effect with a fixed colour and no per-tick behaviour of its own.
 */
package cn.ixvemex.generated.machinerylegend.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class RebellionEffect extends MobEffect {
    public static final int COLOR = 0xFF2AD9D9;

    public RebellionEffect() {
        super(MobEffectCategory.HARMFUL, COLOR);
    }
}
