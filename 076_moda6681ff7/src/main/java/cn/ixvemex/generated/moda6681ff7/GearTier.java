/*
 * Holds a tool tier's stats, fixed at construction, and returns them through the tier interface;
 * the repair item stays a supplier until the repair ingredient is requested.
 */
package cn.ixvemex.generated.moda6681ff7;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Tool tier for Monster Gear, built from constructor values.
 */
public final class GearTier implements Tier {
    private final int uses;
    private final float speed;
    private final float attackBonus;
    private final int enchantability;
    private final Supplier<Item> repairItem;

    public GearTier(int uses, float speed, float attackBonus, int enchantability,
                        Supplier<Item> repairItem) {
        this.uses = uses;
        this.speed = speed;
        this.attackBonus = attackBonus;
        this.enchantability = enchantability;
        this.repairItem = repairItem;
    }

    public int m_6609_() {
        return uses;
    }

    public float m_6624_() {
        return speed;
    }

    public float m_6631_() {
        return attackBonus;
    }

    /**
     * Returns the constant 4 for every tier; no constructor argument changes it.
     */
    public int m_6604_() {
        return 4;
    }

    public int m_6601_() {
        return enchantability;
    }

    /**
     * Calls the supplier each time this runs, so the repair item is resolved late rather than when
     * the tier is built.
     */
    public Ingredient m_6282_() {
        return Ingredient.m_43929_(repairItem.get());
    }
}
