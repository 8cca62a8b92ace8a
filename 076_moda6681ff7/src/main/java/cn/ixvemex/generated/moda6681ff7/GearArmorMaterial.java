/*
 * Holds one armor material's stats, fixed at construction, and hands them back through the
 * material interface's methods. Durability and defense are stored per slot and picked by a switch
 * on the armor type, while every other value is the same for all four slots. The name gets a
 * "monster_gear:" prefix, and the repair item is kept as a supplier that is resolved only when the
 * repair ingredient is asked for.
 */
package cn.ixvemex.generated.moda6681ff7;

import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Armor material for Monster Gear, built from per-slot constructor values.
 */
public final class GearArmorMaterial implements ArmorMaterial {
    private final String name;
    private final int helmetDurability;
    private final int chestDurability;
    private final int legsDurability;
    private final int bootsDurability;
    private final int helmetDefense;
    private final int chestDefense;
    private final int legsDefense;
    private final int bootsDefense;
    private final int enchantmentValue;
    private final SoundEvent equipSound;
    private final float toughness;
    private final float knockbackResistance;
    private final Supplier<Item> repairItem;

    public GearArmorMaterial(String name, int helmetDurability, int chestDurability, int legsDurability,
                        int bootsDurability, int helmetDefense, int chestDefense, int legsDefense,
                        int bootsDefense, int enchantmentValue, SoundEvent equipSound,
                        float toughness, float knockbackResistance, Supplier<Item> repairItem) {
        // The prefix is added here, so callers pass the bare name: "bone" becomes
        // "monster_gear:bone".
        this.name = "monster_gear:" + name;
        this.helmetDurability = helmetDurability;
        this.chestDurability = chestDurability;
        this.legsDurability = legsDurability;
        this.bootsDurability = bootsDurability;
        this.helmetDefense = helmetDefense;
        this.chestDefense = chestDefense;
        this.legsDefense = legsDefense;
        this.bootsDefense = bootsDefense;
        this.enchantmentValue = enchantmentValue;
        this.equipSound = equipSound;
        this.toughness = toughness;
        this.knockbackResistance = knockbackResistance;
        this.repairItem = repairItem;
    }

    /**
     * Returns the durability stored for the given slot. The switch has no default, so it compiles
     * only because its four cases cover every armor type.
     */
    public int m_266425_(ArmorItem.Type type) {
        return switch (type) {
            case HELMET     -> helmetDurability;
            case CHESTPLATE -> chestDurability;
            case LEGGINGS   -> legsDurability;
            case BOOTS      -> bootsDurability;
        };
    }

    /**
     * Does the same per-slot lookup for defense: a LEGGINGS query returns legsDefense.
     */
    public int m_7366_(ArmorItem.Type type) {
        return switch (type) {
            case HELMET     -> helmetDefense;
            case CHESTPLATE -> chestDefense;
            case LEGGINGS   -> legsDefense;
            case BOOTS      -> bootsDefense;
        };
    }

    public int m_6646_() {
        return enchantmentValue;
    }

    public SoundEvent m_7344_() {
        return equipSound;
    }

    /**
     * The supplier is called here on each call, not in the constructor, so the item is looked up
     * only when the ingredient is built.
     */
    public Ingredient m_6230_() {
        return Ingredient.m_43929_(repairItem.get());
    }

    public String m_6082_() {
        return name;
    }

    public float m_6651_() {
        return toughness;
    }

    public float m_6649_() {
        return knockbackResistance;
    }
}
