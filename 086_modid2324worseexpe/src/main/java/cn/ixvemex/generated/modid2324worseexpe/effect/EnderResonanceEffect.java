package cn.ixvemex.generated.modid2324worseexpe.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * 末影共鸣：a harmful mark given by endermen and the End; the ender tuner keeps it away.
 */
public class EnderResonanceEffect extends MobEffect {
    public EnderResonanceEffect() {
        // A harmful effect, so it counts as a negative effect.
        super(MobEffectCategory.HARMFUL, 0xBB77FF);
    }
}
