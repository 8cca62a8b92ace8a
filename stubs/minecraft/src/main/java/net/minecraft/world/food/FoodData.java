// Stand-in for Minecraft's FoodData: food level, saturation and exhaustion.
package net.minecraft.world.food;

import net.minecraft.world.entity.player.Player;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public float getSaturationLevel() {
        return saturationLevel;
    }

    public void setSaturation(float saturation) {
        saturationLevel = saturation;
    }

    /** Eating: food up to 20, saturation up to the food level. */
    public void eat(int food, float saturation) {
        foodLevel = Math.min(food + foodLevel, 20);
        saturationLevel = Math.min(saturationLevel + saturation, foodLevel);
    }

    public float getExhaustionLevel() {
        return exhaustionLevel;
    }

    public void setExhaustion(float exhaustion) {
        exhaustionLevel = exhaustion;
    }

    public void addExhaustion(float amount) {
        exhaustionLevel = Math.min(exhaustionLevel + amount, 40.0F);
    }

    /** Each 4 points of exhaustion cost a point of saturation, or of food once saturation is gone. */
    public void tick(Player player) {
        // Unlike Minecraft, this ignores Peaceful and never heals or starves the player.
        if (exhaustionLevel > 4.0F) {
            exhaustionLevel -= 4.0F;
            if (saturationLevel > 0.0F) {
                saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
            } else {
                foodLevel = Math.max(foodLevel - 1, 0);
            }
        }
    }
}
