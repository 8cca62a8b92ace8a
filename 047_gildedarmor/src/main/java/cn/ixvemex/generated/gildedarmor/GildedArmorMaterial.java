/*
 * Four armor tiers, each holding its stats in fields that the ArmorMaterial overrides return
 * unchanged. Durability and defense are four-entry arrays that m_266425_ and m_7366_ index with
 * type.m_266308_().m_20749_(), while the other overrides return single values. The name doubles as
 * the texture prefix in GildedArmorItem, and the repair ingredient is resolved lazily from
 * GildedArmorMod's registered items.
 */
package cn.ixvemex.generated.gildedarmor;

import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;

public enum GildedArmorMaterial implements ArmorMaterial {
    /**
     * Each constant's lambda defers the RegistryObject.get() call until m_6230_ runs, because a
     * RegistryObject has no value before registration, while the enum may be initialized earlier.
     */
    GILDED_LEATHER(
            "gilded_leather",
            new int[] {265, 275, 280, 255}, // Durability
            new int[] {2, 3, 4, 2},         // Defense
            15,
            0.0F,
            0.0F,
            () -> net.minecraft.world.item.crafting.Ingredient.m_43929_(GildedArmorMod.GILDED_LEATHER.get()),
            SoundEvents.f_11678_ // ARMOR_EQUIP_LEATHER
    ),
    GILDED_IRON(
            "gilded_iron",
            new int[] {495, 525, 540, 465}, // Durability
            new int[] {3, 6, 7, 3},         // Defense
            10,
            0.0F,
            0.0F,
            () -> net.minecraft.world.item.crafting.Ingredient.m_43929_(GildedArmorMod.GILDED_IRON.get()),
            SoundEvents.f_11677_ // ARMOR_EQUIP_IRON
    ),
    GILDED_DIAMOND(
            "gilded_diamond",
            new int[] {829, 895, 928, 763}, // Durability
            new int[] {4, 7, 9, 4},         // Defense
            10,
            2.0F,
            0.0F,
            () -> net.minecraft.world.item.crafting.Ingredient.m_43929_(GildedArmorMod.GILDED_DIAMOND.get()),
            SoundEvents.f_11673_ // ARMOR_EQUIP_DIAMOND
    ),
    /**
     * The only tier with non-zero knockback resistance (0.2) and the highest toughness (4.0); its
     * defense array matches GILDED_DIAMOND.
     */
    GILDED_NETHERITE(
            "gilded_netherite",
            new int[] {981, 1055, 1092, 907}, // Durability
            new int[] {4, 7, 9, 4},           // Defense
            15,
            4.0F,
            0.2F,
            () -> net.minecraft.world.item.crafting.Ingredient.m_43929_(GildedArmorMod.GILDED_NETHERITE.get()),
            SoundEvents.f_11679_ // ARMOR_EQUIP_NETHERITE
    );

    private final String name;
    /**
     * Both arrays are stored as given, not copied, and must hold an entry for every index
     * m_20749_() can return, or the lookups throw ArrayIndexOutOfBoundsException.
     */
    private final int[] durability;
    private final int[] defense;
    private final int enchantmentValue;
    private final float toughness;
    private final float knockbackResistance;
    /**
     * Kept as a Supplier so a new Ingredient is built on each m_6230_ call rather than at enum
     * initialization.
     */
    private final Supplier<Ingredient> repairIngredient;
    private final SoundEvent equipSound;

    GildedArmorMaterial(String name, int[] durability, int[] defense, int enchantmentValue,
                        float toughness, float knockbackResistance,
                        Supplier<Ingredient> repairIngredient, SoundEvent equipSound) {
        this.name = name;
        this.durability = durability;
        this.defense = defense;
        this.enchantmentValue = enchantmentValue;
        this.toughness = toughness;
        this.knockbackResistance = knockbackResistance;
        this.repairIngredient = repairIngredient;
        this.equipSound = equipSound;
    }

    @Override
    public int m_266425_(ArmorItem.Type type) {
        // With an index of 2, GILDED_IRON returns 540 here and 7 from m_7366_.
        return durability[type.m_266308_().m_20749_()];
    }

    @Override
    public int m_7366_(ArmorItem.Type type) {
        return defense[type.m_266308_().m_20749_()];
    }

    @Override
    public int m_6646_() { return enchantmentValue; }

    @Override
    public SoundEvent m_7344_() { return equipSound; }

    @Override
    public Ingredient m_6230_() { return repairIngredient.get(); }

    @Override
    public String m_6082_() { return name; }

    @Override
    public float m_6651_() { return toughness; }

    @Override
    public float m_6649_() { return knockbackResistance; }
}
