package cn.ixvemex.generated.touhoumaidbell;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * King's Blood — a beneficial mob effect with a gold colour.
 */
public class KingBloodEffect extends MobEffect {
    public KingBloodEffect() {
        // Colour as a packed RGB integer.
        super(MobEffectCategory.BENEFICIAL, 13938487);
    }
}
