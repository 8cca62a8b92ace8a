package cn.ixvemex.generated.netherarmy;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/** Status effect marking a mob as mesmerized; it carries no attribute modifiers. */
public final class MesmerizedMobEffect extends MobEffect {
    public MesmerizedMobEffect() {
        // Beneficial category, tinted with this colour; it grants no attribute changes.
        super(MobEffectCategory.BENEFICIAL, 0x9B35D1);
    }
}
