// Stand-in for Minecraft's FoodProperties (1.20): what eating an item gives, built with its Builder;
// an effect is always given (the stand-in keeps no probability).
package net.minecraft.world.food;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.effect.MobEffectInstance;

public class FoodProperties {
    private final int nutrition;
    private final float saturationModifier;
    private final boolean canAlwaysEat;
    private final List<MobEffectInstance> effects;

    FoodProperties(Builder builder) {
        nutrition = builder.nutrition;
        saturationModifier = builder.saturationModifier;
        canAlwaysEat = builder.canAlwaysEat;
        effects = List.copyOf(builder.effects);
    }

    public int getNutrition() {
        return nutrition;
    }

    public float getSaturationModifier() {
        return saturationModifier;
    }

    public boolean canAlwaysEat() {
        return canAlwaysEat;
    }

    public List<MobEffectInstance> getEffects() {
        return effects;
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

        public Builder effect(MobEffectInstance effect, float probability) {
            effects.add(effect);
            return this;
        }

        public FoodProperties build() {
            return new FoodProperties(this);
        }
    }
}
