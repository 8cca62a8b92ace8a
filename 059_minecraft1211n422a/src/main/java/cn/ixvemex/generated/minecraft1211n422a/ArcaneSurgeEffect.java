package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/** The beneficial marker of the arcane_surge spell; nothing else reads it. */
public final class ArcaneSurgeEffect extends MobEffect {
    /**
     * The colour is given as 0xRRGGBB.
     */
    public ArcaneSurgeEffect() { super(MobEffectCategory.BENEFICIAL, 0x9A6CFF); }
}
