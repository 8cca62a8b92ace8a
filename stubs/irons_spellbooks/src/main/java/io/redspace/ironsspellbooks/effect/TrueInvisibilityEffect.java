// Stand-in for Iron's Spellbooks' TrueInvisibilityEffect: invisibility that also hides armor and held items.
package io.redspace.ironsspellbooks.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class TrueInvisibilityEffect extends MobEffect {
    public TrueInvisibilityEffect(MobEffectCategory category, int color) {
        super(category, color);
    }
}
