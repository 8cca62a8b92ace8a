// Stand-in for Minecraft's ArmorMaterial: the stats of a kind of armor, per piece type.
package net.minecraft.world.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.crafting.Ingredient;

public interface ArmorMaterial {
    int getDurabilityForType(ArmorItem.Type type);

    int getDefenseForType(ArmorItem.Type type);

    int getEnchantmentValue();

    SoundEvent getEquipSound();

    Ingredient getRepairIngredient();

    String getName();

    float getToughness();

    float getKnockbackResistance();

    /** A texture layer the armor is drawn with (1.21's; stubs/minecraft-1.21 holds the same record, part 003). */
    record Layer(net.minecraft.resources.ResourceLocation assetName) {
    }
}
