// Stand-in for Minecraft 1.21's ArmorMaterials: the vanilla armor materials that the mods name, with
// vanilla's numbers (each its own holder; a class here, since stubs/minecraft's Items names LEATHER
// as this type).
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.crafting.Ingredient;

public class ArmorMaterials extends ArmorMaterial {
    public static final ArmorMaterials LEATHER = new ArmorMaterials(5, Map.of(ArmorItem.Type.BOOTS, 1, ArmorItem.Type.LEGGINGS, 2,
        ArmorItem.Type.CHESTPLATE, 3, ArmorItem.Type.HELMET, 1), 15, "leather");
    public static final ArmorMaterials GOLD = new ArmorMaterials(7, Map.of(ArmorItem.Type.BOOTS, 1, ArmorItem.Type.LEGGINGS, 3,
        ArmorItem.Type.CHESTPLATE, 5, ArmorItem.Type.HELMET, 2), 25, "gold");

    /** Vanilla's durability multiplier, which 1.21 gives the items' properties (ArmorItem.Type.getDurability). */
    final int durabilityMultiplier;

    private ArmorMaterials(int durabilityMultiplier, Map<ArmorItem.Type, Integer> defense, int enchantmentValue, String name) {
        // Gold shares leather's equip sound and repair item here, unlike Minecraft's gold.
        super(defense, enchantmentValue, SoundEvents.ARMOR_EQUIP_LEATHER, () -> Ingredient.of(Items.LEATHER),
            List.of(new Layer(ResourceLocation.withDefaultNamespace(name))), 0.0F, 0.0F);
        this.durabilityMultiplier = durabilityMultiplier;
    }
}
