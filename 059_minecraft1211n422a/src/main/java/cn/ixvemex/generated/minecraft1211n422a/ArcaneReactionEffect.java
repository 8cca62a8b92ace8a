/*
 * A plain status effect with no behaviour of its own; its category and colour come from the
 * constructor arguments.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/** 奥术反应状态效果，类别与颜色由注册处指定。 */
public final class ArcaneReactionEffect extends MobEffect {
    public ArcaneReactionEffect(MobEffectCategory category, int color) { super(category, color); }
}
