/*
 * Subclasses MobEffect overriding nothing; GluttonyEvents checks for GLUTTONY from outside the
 * effect.
 */
package cn.ixvemex.generated.ancientexpansion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/** 占位效果：不做数值改写。 */
public class SimpleMobEffect extends MobEffect {
    public SimpleMobEffect(MobEffectCategory category, int color) {
        super(category, color);
    }
}
