// Stand-in for Minecraft's ApplyStatusEffectsConsumeEffect (1.21.2): the effects an eaten item gives.
package net.minecraft.world.item.consume_effects;

import java.util.List;
import net.minecraft.world.effect.MobEffectInstance;

public record ApplyStatusEffectsConsumeEffect(List<MobEffectInstance> effects) {
}
