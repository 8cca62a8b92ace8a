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

    /** 1.21's: the blocks the tier cannot harvest (a 1.20 tier names none). */
    default net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block> getIncorrectBlocksForDrops() {
        // Abstract in Minecraft; this stub defaults to wood's tag.
        return net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.BLOCK, net.minecraft.resources.ResourceLocation.withDefaultNamespace("incorrect_for_wooden_tool"));
    }

    default Ingredient getRepairIngredient() {
        return Ingredient.EMPTY;
    }
}
