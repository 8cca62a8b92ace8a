/*
 * Harmful mob effect with a fixed color, exposing a 10-stack cap and 20 ticks per stack as
 * constants.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class MagicRetortEffect extends MobEffect {
    public static final int MAX_STACKS = 10;
    public static final int TICKS_PER_STACK = 20;

    public MagicRetortEffect() { super(MobEffectCategory.HARMFUL, 0x8FE3C0); }
}
