package cn.ixvemex.generated.netherarmy;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/** Rebellion: its player side is in {@link MesmerizerControlHandler}. The category is not given: harmful. */
public final class RebellionMobEffect extends MobEffect {
    public RebellionMobEffect() {
        // The second argument is the effect's RGB colour.
        super(MobEffectCategory.HARMFUL, 0x452C07);
    }
}
