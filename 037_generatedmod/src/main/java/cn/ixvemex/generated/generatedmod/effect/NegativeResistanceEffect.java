/*
 * A status effect with no behaviour of its own, registered as beneficial with a fixed display
 * colour.
 */
package cn.ixvemex.generated.generatedmod.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * 负面抵抗效果。
 */
public class NegativeResistanceEffect extends MobEffect {

    public NegativeResistanceEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x79B86A);
    }
}
