/*
 * A mob effect with only a category and colour and no behaviour of its own; other code just checks
 * its presence.
 */
package cn.ixvemex.generated.modf9eb8b1b.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/** 纯标记 buff：六眼状态 / 现界状态 / 闪避标记等。效果本身不产生作用(无 tick 逻辑)。 */
public class MarkerEffect extends MobEffect {
    public MarkerEffect(MobEffectCategory category, int color) {
        super(category, color);
    }
}
