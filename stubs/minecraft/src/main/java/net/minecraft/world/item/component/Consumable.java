// Stand-in for Minecraft's Consumable (1.21.2): an item that is eaten or drunk, with the effects that
// eating it gives. Consumed, a food feeds the player and gives its own effects, these effects are given,
// and one of the stack is used.
package net.minecraft.world.item.component;

import java.util.List;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public record Consumable(List<MobEffectInstance> effects) {
    public ItemStack onConsume(Level level, LivingEntity entity, ItemStack stack) {
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food != null) {
            if (entity instanceof Player player) {
                player.getFoodData().eat(food.nutrition(), food.saturation());
            }
            food.effects().forEach(effect -> entity.addEffect(new MobEffectInstance(effect)));
        }
        if (!level.isClientSide()) {
            effects.forEach(effect -> entity.addEffect(new MobEffectInstance(effect)));
        }
        stack.shrink(1);
        return stack;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** How long eating takes is the engine's animation; the effects given on consuming are kept. */
    public static final class Builder {
        private final List<MobEffectInstance> effects = new java.util.ArrayList<>();

        /**
         * The seconds are dropped; the game's builder keeps them.
         */
        public Builder consumeSeconds(float seconds) {
            return this;
        }

        public Builder onConsume(net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect effect) {
            effects.addAll(effect.effects());
            return this;
        }

        public Consumable build() {
            return new Consumable(List.copyOf(effects));
        }
    }
}
