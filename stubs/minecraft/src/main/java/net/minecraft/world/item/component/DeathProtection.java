// Stand-in for Minecraft's DeathProtection (1.21.2): an item that saves its holder from death; used, it
// clears the holder's effects and gives its own.
package net.minecraft.world.item.component;

import java.util.List;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public record DeathProtection(List<MobEffectInstance> effects) {
    /** The totem's: Regeneration II 45 s, Absorption II 5 s, Fire Resistance 40 s. */
    public static final DeathProtection TOTEM_OF_UNDYING = new DeathProtection(List.of(
        new MobEffectInstance(MobEffects.REGENERATION, 900, 1), new MobEffectInstance(MobEffects.ABSORPTION, 100, 1),
        new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 800, 0)));

    public void applyEffects(ItemStack stack, LivingEntity entity) {
        entity.removeAllEffects();
        effects.forEach(effect -> entity.addEffect(new MobEffectInstance(effect)));
    }
}
