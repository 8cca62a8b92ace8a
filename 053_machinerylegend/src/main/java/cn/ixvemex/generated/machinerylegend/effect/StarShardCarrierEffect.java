/*
 * Declares a neutral mob effect with a fixed colour and no per-tick behaviour of its own.
 */
package cn.ixvemex.generated.machinerylegend.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class StarShardCarrierEffect extends MobEffect {
    public static final int COLOR = 0x3FE04A;

    public StarShardCarrierEffect() {
        super(MobEffectCategory.NEUTRAL, COLOR);
    }
}
