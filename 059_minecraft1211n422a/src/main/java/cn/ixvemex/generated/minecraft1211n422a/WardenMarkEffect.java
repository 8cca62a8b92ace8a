/*
 * Declares a harmful status effect with a fixed colour and no added behaviour.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class WardenMarkEffect extends MobEffect {
    public WardenMarkEffect() {
        super(MobEffectCategory.HARMFUL, 0x1E5A63);
    }
}
