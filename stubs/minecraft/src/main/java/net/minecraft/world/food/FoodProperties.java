// Stand-in for Minecraft's FoodProperties: the food component of an item (what eating it gives and how long it takes);
// 1.20's Builder (and 1.21's, under its names) makes one too (saturation as the modifier times twice the nutrition; effects always given).
package net.minecraft.world.food;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.effect.MobEffectInstance;

public record FoodProperties(int nutrition, float saturation, boolean canAlwaysEat, float eatSeconds, List<MobEffectInstance> effects) {
    public FoodProperties(int nutrition, float saturation, boolean canAlwaysEat, float eatSeconds) {
        this(nutrition, saturation, canAlwaysEat, eatSeconds, List.of());
    }

    public int eatDurationTicks() {
        return (int) (eatSeconds * 20.0F);
    }

    public static class Builder {
        private int nutrition;
        private float saturationModifier;
        private boolean canAlwaysEat;
        private final List<MobEffectInstance> effects = new ArrayList<>();

        public Builder nutrition(int nutrition) {
            this.nutrition = nutrition;
            return this;
        }

        public Builder saturationMod(float saturationModifier) {
            this.saturationModifier = saturationModifier;
            return this;
        }

        public Builder alwaysEat() {
            canAlwaysEat = true;
            return this;
        }

        /** 1.21's name of saturationMod. */
        public Builder saturationModifier(float saturationModifier) {
            return saturationMod(saturationModifier);
        }

        /** 1.21's name of alwaysEat. */
        public Builder alwaysEdible() {
            return alwaysEat();
        }

        /** 1.21's form: the effect made when eaten. */
        public Builder effect(java.util.function.Supplier<MobEffectInstance> effect, float probability) {
            return effect(effect.get(), probability);
        }

        public Builder effect(MobEffectInstance effect, float probability) {
            effects.add(effect);
            return this;
        }

        public FoodProperties build() {
            return new FoodProperties(nutrition, nutrition * saturationModifier * 2.0F, canAlwaysEat, 1.6F, List.copyOf(effects));
        }
    }

    /** 1.21.2's form: how long eating takes is the Consumable's; 1.6 s here, as the default. */
    public FoodProperties(int nutrition, float saturation, boolean canAlwaysEat) {
        this(nutrition, saturation, canAlwaysEat, 1.6F);
    }

    /** 1.20's saturation modifier: the saturation per point of nutrition, halved. */
    public float getSaturationModifier() {
        return nutrition == 0 ? 0.0F : saturation / (nutrition * 2.0F);
    }

    /** 1.20's name of nutrition. */
    public int getNutrition() {
        return nutrition;
    }

    /** 1.20's form of the effects: each with its chance (here always given). */
    public List<com.mojang.datafixers.util.Pair<MobEffectInstance, Float>> getEffects() {
        return effects.stream().map(e -> com.mojang.datafixers.util.Pair.of(e, 1.0F)).toList();
    }
}
