package cn.ixvemex.generated.chainsawarsenal;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Harmful effect applied to targets ground by an off-hand saw.
 */
public class GrindWoundEffect extends MobEffect {
    public GrindWoundEffect() {
        // Harmful category with a dark red effect color; it adds no attribute modifiers of its
        // own.
        super(MobEffectCategory.HARMFUL, 0x8A3A3A);
    }
}
