// Stand-in for Minecraft's Tier: a tool material, with its durability and mining speed.
package net.minecraft.world.item;

import net.minecraft.world.item.crafting.Ingredient;

public interface Tier {
    int getUses();

    float getSpeed();

    default float getAttackDamageBonus() {
        return 0.0F;
    }

    default int getLevel() {
        return 0;
    }

    default int getEnchantmentValue() {
        return 0;
    }

    default Ingredient getRepairIngredient() {
        return Ingredient.EMPTY;
    }
}
