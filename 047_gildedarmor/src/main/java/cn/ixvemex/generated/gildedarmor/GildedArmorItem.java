/*
 * Armor piece that keeps its GildedArmorMaterial as a tier, returns true from m_5812_ and
 * makesPiglinsNeutral for every stack, and builds its texture path from the tier's m_6082_() name.
 */
package cn.ixvemex.generated.gildedarmor;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class GildedArmorItem extends ArmorItem {

    /**
     * Read by the effect logic in GildedArmorMod; registration passes the same constant here as
     * the material.
     */
    private final GildedArmorMaterial tier;

    public GildedArmorItem(GildedArmorMaterial material, ArmorItem.Type type, Item.Properties properties, GildedArmorMaterial tier) {
        super(material, type, properties);
        this.tier = tier;
    }

    public GildedArmorMaterial getTier() {
        return tier;
    }

    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    public boolean makesPiglinsNeutral(ItemStack stack, LivingEntity wearer) {
        return true;
    }

    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        // Leggings use layer_2 and every other slot layer_1, so a gilded_iron chestplate resolves
        // to gilded_krmor:textures/models/armor/gilded_iron_layer_1.png.
        String layer = (slot == EquipmentSlot.LEGS) ? "layer_2" : "layer_1";
        return GildedArmorMod.MOD_ID + ":textures/models/armor/" + tier.m_6082_() + "_" + layer + ".png";
    }
}
