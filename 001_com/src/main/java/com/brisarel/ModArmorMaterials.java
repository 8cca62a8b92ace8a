/*
 * Each constant supplies the values vanilla armour asks a material for. Durability is the per-type
 * base in HEALTH times the constant's multiplier, defence is looked up per type in the constant's
 * own array, and the repair ingredient comes from a supplier, so the item registry is read only
 * when asked. Every armour type reaches both arrays through index, and the material name is
 * prefixed with the eternity namespace.
 */
package com.brisarel;

import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Armour materials. The set bonuses compare a piece's material by identity
 * (ArmorSetEvents.wornCount), so each set has exactly one constant here. The numbers are chosen
 * to sit above netherite (defence 3/8/6/3, toughness 3, multiplier 37) in the order of the tiers.
 */
public enum ModArmorMaterials implements ArmorMaterial {
    /**
     * The arguments are: name, durability multiplier, defence for boots, leggings, chestplate and
     * helmet, enchantability, toughness, knockback resistance, and the repair supplier.
     */
    COSMIC("cosmic_steel", 45, new int[]{4, 7, 9, 4}, 22, 4.0F, 0.15F,
            () -> Ingredient.m_43929_(ModItems.COSMIC_STEEL.get())),
    VOID("void_steel", 50, new int[]{5, 8, 10, 5}, 25, 5.0F, 0.2F,
            () -> Ingredient.m_43929_(ModItems.VOID_STEEL.get())),
    SPACETIME("spacetime_steel", 60, new int[]{6, 9, 11, 6}, 28, 6.0F, 0.25F,
            () -> Ingredient.m_43929_(ModItems.SPACETIME_STEEL.get())),
    /**
     * UNFULFILLED shares VOID's durability, defence, toughness and knockback values but is its own
     * constant, so the identity-based set checks keep the two apart.
     */
    UNFULFILLED("unfulfilled", 55, new int[]{5, 8, 10, 5}, 30, 5.0F, 0.2F,
            () -> Ingredient.m_43929_(ModItems.ETERNITY_MATTER.get())),
    SCARWEAVE("scarweave", 40, new int[]{4, 7, 9, 4}, 30, 3.5F, 0.1F,
            () -> Ingredient.m_43929_(ModItems.SCAR_CRYSTAL.get()));

    /** Durability per type, as vanilla: boots, leggings, chestplate, helmet. */
    private static final int[] HEALTH = {13, 15, 16, 11};

    private final String name;
    private final int durabilityMultiplier;
    /** Defence by ArmorItem.Type: boots, leggings, chestplate, helmet. */
    private final int[] defense;
    private final int enchantmentValue;
    private final float toughness;
    private final float knockbackResistance;
    /**
     * Held as a supplier, so the repair items' registry objects are resolved only when an
     * ingredient is requested.
     */
    private final Supplier<Ingredient> repair;

    ModArmorMaterials(String name, int durabilityMultiplier, int[] defense, int enchantmentValue,
                      float toughness, float knockbackResistance, Supplier<Ingredient> repair) {
        this.name = name;
        this.durabilityMultiplier = durabilityMultiplier;
        this.defense = defense;
        this.enchantmentValue = enchantmentValue;
        this.toughness = toughness;
        this.knockbackResistance = knockbackResistance;
        this.repair = repair;
    }

    private static int index(ArmorItem.Type type) {
        return switch (type) {
            case BOOTS -> 0;
            case LEGGINGS -> 1;
            case CHESTPLATE -> 2;
            // Any type not matched above, that is HELMET, maps to index 3.
            default -> 3;
        };
    }

    @Override
    public int m_266425_(ArmorItem.Type type) {
        // For example, a COSMIC chestplate gets 16 * 45 = 720 durability and a SPACETIME helmet
        // gets 11 * 60 = 660.
        return HEALTH[index(type)] * durabilityMultiplier;
    }

    @Override
    public int m_7366_(ArmorItem.Type type) {
        return defense[index(type)];
    }

    @Override
    public int m_6646_() {
        return enchantmentValue;
    }

    @Override
    public SoundEvent m_7344_() {
        return SoundEvents.f_11679_;
    }

    @Override
    public Ingredient m_6230_() {
        return repair.get();
    }

    @Override
    public String m_6082_() {
        // Names the material in the eternity namespace rather than the default one.
        return "eternity:" + name;
    }

    @Override
    public float m_6651_() {
        return toughness;
    }

    @Override
    public float m_6649_() {
        return knockbackResistance;
    }
}
